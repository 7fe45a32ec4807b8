/*
 * Per-tab WebViewClient that keeps the activity's toolbar in step with page loading. Start and
 * finish events update the address bar and progress bar only when this client's tab is the
 * selected one, but they refresh the navigation buttons for every tab. Finishing also flushes
 * cookies and redraws the tab strip. A main-frame load error or any SSL error ends in a toast, and
 * the activity's external-intent check decides each URL override.
 */
package app.browser.handlers;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.selbelio.browser.MainActivity;
import com.selbelio.browser.R;

import kotlin.jvm.internal.Intrinsics;

public final class WebPageClient extends WebViewClient {
    public final MainActivity activity;

    /**
     * The tab this client is attached to; its id is compared with the activity's current tab id to
     * decide whether UI updates apply.
     */
    public final BrowserTab tab;

    public WebPageClient(BrowserTab browserTab, MainActivity mainActivity) {
        this.activity = mainActivity;
        this.tab = browserTab;
    }

    @Override // android.webkit.WebViewClient
    public final void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
        Intrinsics.checkNotNullParameter(view, "view");
        MainActivity mainActivity = this.activity;
        // Refreshes the back/forward state whenever the page history changes, not only when a load
        // starts or ends.
        mainActivity.updateNavButtons();
    }

    @Override // android.webkit.WebViewClient
    public final void onPageFinished(WebView webView, String url) {
        Intrinsics.checkNotNullParameter(webView, "view");
        BrowserTab browserTab = this.tab;
        int i = browserTab.id;
        MainActivity mainActivity = this.activity;
        if (i == mainActivity.currentTabId) {
            EditText editText = mainActivity.addressBar;
            if (editText == null) {
                Intrinsics.throwUninitializedPropertyAccessException("addressBar");
                throw null;
            }
            // The URL is written only while the user is not editing the bar and only when it is
            // non-empty, so a page event never overwrites text being typed.
            if (!editText.hasFocus() && url != null && url.length() != 0) {
                EditText editText2 = mainActivity.addressBar;
                if (editText2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("addressBar");
                    throw null;
                }
                editText2.setText(url);
            }
            ProgressBar progressBar = mainActivity.progressBar;
            if (progressBar == null) {
                Intrinsics.throwUninitializedPropertyAccessException("progressBar");
                throw null;
            }
            // The bar hides once loading finishes.
            progressBar.setVisibility(View.GONE);
        }
        // Flushing after each finished load writes the cookie store to persistent storage, so
        // cookies outlast the process.
        CookieManager.getInstance().flush();
        mainActivity.updateNavButtons();
        mainActivity.refreshTabStrip();
    }

    @Override // android.webkit.WebViewClient
    public final void onPageStarted(WebView webView, String url, Bitmap bitmap) {
        Intrinsics.checkNotNullParameter(webView, "view");
        BrowserTab browserTab = this.tab;
        int i = browserTab.id;
        MainActivity mainActivity = this.activity;
        if (i == mainActivity.currentTabId) {
            EditText editText = mainActivity.addressBar;
            if (editText == null) {
                Intrinsics.throwUninitializedPropertyAccessException("addressBar");
                throw null;
            }
            if (!editText.hasFocus() && url != null && url.length() != 0) {
                EditText editText2 = mainActivity.addressBar;
                if (editText2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("addressBar");
                    throw null;
                }
                editText2.setText(url);
            }
            ProgressBar progressBar = mainActivity.progressBar;
            if (progressBar == null) {
                Intrinsics.throwUninitializedPropertyAccessException("progressBar");
                throw null;
            }
            // The bar appears for the selected tab as soon as a load starts.
            progressBar.setVisibility(View.VISIBLE);
        }
        mainActivity.updateNavButtons();
    }

    @Override // android.webkit.WebViewClient
    public final void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
        Intrinsics.checkNotNullParameter(webView, "view");
        Intrinsics.checkNotNullParameter(webResourceRequest, "request");
        Intrinsics.checkNotNullParameter(webResourceError, "error");
        // Only main-frame failures are reported. Errors on subresources such as images are
        // ignored, so one broken asset neither hides the progress bar nor shows a toast.
        if (webResourceRequest.isForMainFrame()) {
            MainActivity mainActivity = this.activity;
            ProgressBar progressBar = mainActivity.progressBar;
            if (progressBar == null) {
                Intrinsics.throwUninitializedPropertyAccessException("progressBar");
                throw null;
            }
            progressBar.setVisibility(View.GONE);
            String string = mainActivity.getString(R.string.error_page);
            Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
            mainActivity.showToast(string);
        }
    }

    @Override // android.webkit.WebViewClient
    public final void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
        Intrinsics.checkNotNullParameter(webView, "view");
        Intrinsics.checkNotNullParameter(sslErrorHandler, "handler");
        Intrinsics.checkNotNullParameter(sslError, "error");
        // Cancelling stops the load instead of proceeding past the certificate problem; the user
        // sees only the generic error toast.
        sslErrorHandler.cancel();
        MainActivity mainActivity = this.activity;
        String string = mainActivity.getString(R.string.error_page);
        Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
        mainActivity.showToast(string);
    }

    @Override // android.webkit.WebViewClient
    public final boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
        Intrinsics.checkNotNullParameter(webView, "view");
        Intrinsics.checkNotNullParameter(webResourceRequest, "request");
        String string = webResourceRequest.getUrl().toString();
        Intrinsics.checkNotNullExpressionValue(string, "toString(...)");
        // Returning true means the activity handled the URL and the WebView must not load it;
        // false lets the WebView load it itself.
        return MainActivity.launchExternalIntent(this.activity, string);
    }

    @Override // android.webkit.WebViewClient
    public final boolean shouldOverrideUrlLoading(WebView webView, String url) {
        Intrinsics.checkNotNullParameter(webView, "view");
        Intrinsics.checkNotNullParameter(url, "url");
        // String overload that applies the same external-intent decision as the request overload
        // above.
        return MainActivity.launchExternalIntent(this.activity, url);
    }
}
