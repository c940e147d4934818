package com.renvedor.surattalak;

/**
 * The model that ranks a {@link WeightedResolveInfo}: each one keeps a reference to the
 * {@link ActivityChooserHistory} whose activity list holds it.
 */
interface ResolveInfoRanker {
}
