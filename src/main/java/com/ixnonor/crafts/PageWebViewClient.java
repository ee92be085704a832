/*
 * Shows and spins the progress wheel whenever the WebView starts a load, and stops and hides it
 * when the load finishes. A later start brings the wheel back, so each navigation in the page
 * shows it again.
 */
package com.ixnonor.crafts;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pnikosis.materialishprogress.ProgressWheel;

/**
 * The page's WebViewClient: the progress wheel shows while a page loads.
 */
public class PageWebViewClient extends WebViewClient {
    ProgressWheel progressWheel;

    public PageWebViewClient(Activity activity, String url, WebView webView, ProgressWheel progressWheel,
                             boolean offlineMode, ConnectivityHelper connectivityHelper) {
        this.progressWheel = progressWheel;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // Visibility is restored first, because the previous load's onPageFinished left the wheel
        // GONE.
        progressWheel.setVisibility(View.VISIBLE);
        progressWheel.spin();
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        progressWheel.stopSpinning();
        progressWheel.setVisibility(View.GONE);
    }
}
