package com.renvedor.surattalak;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.Html;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;

final class AboutDialogs {
    static AlertDialog createAboutDialog(Context context) {
        String title = context.getString(R.string.about_dialog_title, context.getString(R.string.app_name));
        // The themed context is used both to inflate the view and to build the dialog, so the
        // layout and the dialog frame share the AboutDialog style. Strings still come from the
        // plain context.
        Context dialogContext = new ContextThemeWrapper(context, R.style.AboutDialog);
        View dialogView = View.inflate(dialogContext, R.layout.about_dialog, null);

        TextView versionView = (TextView) dialogView.findViewById(R.id.app_version);
        if (versionView != null) {
            String versionName = getAppVersion(context);
            // The formatted string goes through Html.fromHtml, so markup in the string resource is
            // rendered rather than shown as text.
            versionView.setText(Html.fromHtml(context.getString(R.string.about_dialog_app_version, versionName)));
        }
        TextView developerView = (TextView) dialogView.findViewById(R.id.app_developer);
        if (developerView != null) {
            // The developer name is wrapped in bold tags before HTML rendering, and the view is
            // made visible whatever its layout default is.
            developerView.setText(Html.fromHtml(context.getString(R.string.about_dialog_developed_by, "<b>Example Developer</b>")));
            developerView.setVisibility(View.VISIBLE);
        }
        TextView buildView = (TextView) dialogView.findViewById(R.id.build_version);
        if (buildView != null) {
            buildView.setText(context.getString(R.string.about_dialog_build_version, "4.6.0/332"));
        }
        TextView copySubText = (TextView) dialogView.findViewById(R.id.copyright);
        if (copySubText != null) {
            copySubText.setText(context.getString(R.string.about_dialog_copyright, "2016"));
        }
        View separatorView = dialogView.findViewById(R.id.about_separator);
        if (separatorView != null) {
            separatorView.setVisibility(View.VISIBLE);
        }
        View andromoView = dialogView.findViewById(R.id.about_andromo);
        if (andromoView != null) {
            andromoView.setVisibility(View.GONE);
        }
        View logoView = dialogView.findViewById(R.id.andromo_logo);
        if (logoView != null) {
            logoView.setVisibility(View.GONE);
        }
        View bannerContainer = dialogView.findViewById(R.id.andromo_banner);
        if (bannerContainer != null) {
            bannerContainer.setVisibility(View.GONE);
        }
        TextView customText = (TextView) dialogView.findViewById(R.id.custom_text);
        if (customText != null) {
            customText.setVisibility(View.GONE);
        }
        // AnalyticsConsent.check() is called each time the dialog is built, before the notice view
        // is hidden. The notice stays hidden whatever the check does.
        AnalyticsConsent.check();
        View analyticsView = dialogView.findViewById(R.id.analytics_notice);
        if (analyticsView != null) {
            analyticsView.setVisibility(View.GONE);
        }
        // A null listener on the OK button means the button only dismisses the dialog.
        return new AlertDialog.Builder(dialogContext)
                .setTitle(title)
                .setView(dialogView)
                .setPositiveButton(android.R.string.ok, null)
                .setIcon(R.drawable.ic_launcher_icon)
                .create();
    }

    /**
     * Reads this package's own PackageInfo and returns its versionName. If the lookup throws
     * NameNotFoundException, the empty string is returned, and the version line then shows its
     * format text with nothing filled in.
     */
    private static String getAppVersion(Context context) {
        String version = "";
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            version = pi.versionName;
        } catch (PackageManager.NameNotFoundException ex) {
            // ignore
        }
        return version;
    }
}
