/*
 * Checks the active network and builds the language and package query that page URLs carry. The
 * constructor fixes both values once, so a later change to the stored language doesn't reach a
 * helper that already exists.
 */
package com.ixnonor.crafts;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Tells whether the device is online, and gives the query that a page's URL carries: the
 * language and the package.
 */
public class ConnectivityHelper {
    String language;
    String packageName;

    /**
     * A null language means the stored "languageset" ("en" when missing), a null package the
     * app's own.
     */
    public ConnectivityHelper(Activity activity, String language, String packageName) {
        this.language = language != null ? language
                : activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en");
        this.packageName = packageName != null ? packageName : activity.getPackageName();
    }

    /**
     * Whether the active network is connected; with connectedOnly false, a connecting one counts
     * too.
     */
    public static boolean isNetworkAvailable(Context context, boolean connectedOnly) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo gives null when there is no default network, and the null check
        // turns that into offline in both modes.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && (connectedOnly ? info.isConnected() : info.isConnectedOrConnecting());
    }

    /** "?lang=...&package=...", for a URL that has no query yet. */
    public String getNewQueryParams(Activity activity) {
        return "?" + query();
    }

    /** "&lang=...&package=...", for a URL that has a query already. */
    public String getAppendedParams(Activity activity) {
        return "&" + query();
    }

    private String query() {
        try {
            // Both values are form-encoded, so a stored "pt BR" becomes "lang=pt+BR". The package
            // name's dots pass through unchanged.
            return "lang=" + URLEncoder.encode(language, "UTF-8") + "&package=" + URLEncoder.encode(packageName, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this branch is not expected to run.
            throw new AssertionError(e);
        }
    }
}
