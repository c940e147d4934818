package com.renvedor.surattalak;

/**
 * Stand-in for the analytics service, which is not rebuilt: the About dialog asks for the user's
 * consent here, and nothing is asked or stored.
 */
final class AnalyticsConsent {
    private AnalyticsConsent() {
    }

    static void check() {
    }
}
