/*
 * Per-tab WebChromeClient linking page events to the activity. A page's window request is served
 * by a new blank tab. Progress and title changes update the progress bar and tab strip when this
 * tab is selected. File-input requests launch a system chooser, whose result is delivered later
 * through the callback stored on the activity.
 */
package app.browser.handlers;

import android.net.Uri;
import android.os.Message;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.selbelio.browser.MainActivity;

import kotlin.jvm.internal.Intrinsics;

public final class WebChromeHandler extends WebChromeClient {
    public final BrowserTab tab;

    public final MainActivity activity;

    public WebChromeHandler(BrowserTab browserTab, MainActivity mainActivity) {
        this.tab = browserTab;
        this.activity = mainActivity;
    }

    @Override // android.webkit.WebChromeClient
    public final boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        WebView.WebViewTransport webViewTransport;
        Intrinsics.checkNotNullParameter(view, "view");
        Intrinsics.checkNotNullParameter(resultMsg, "resultMsg");
        MainActivity mainActivity = this.activity;
        // The new tab starts at about:blank. Its WebView is handed back through the transport, and
        // sendToTarget lets WebView load the popup's content into it.
        BrowserTab newTab = mainActivity.openTab("about:blank", false);
        Object obj = resultMsg.obj;
        if (obj instanceof WebView.WebViewTransport) {
            webViewTransport = (WebView.WebViewTransport) obj;
        } else {
            webViewTransport = null;
        }
        if (webViewTransport == null) {
            return false;
        }
        webViewTransport.setWebView(newTab.webView);
        resultMsg.sendToTarget();
        return true;
    }

    @Override // android.webkit.WebChromeClient
    public final void onProgressChanged(WebView view, int newProgress) {
        Intrinsics.checkNotNullParameter(view, "view");
        BrowserTab browserTab = this.tab;
        int i2 = browserTab.id;
        MainActivity mainActivity = this.activity;
        if (i2 == mainActivity.currentTabId) {
            ProgressBar progressBar = mainActivity.progressBar;
            if (progressBar == null) {
                Intrinsics.throwUninitializedPropertyAccessException("progressBar");
                throw null;
            }
            progressBar.setProgress(newProgress);
            // Progress runs from 0 to 100. At 100 the bar hides, the same hide as in
            // onPageFinished, so whichever event arrives first clears it.
            if (newProgress >= 100) {
                ProgressBar progressBar2 = mainActivity.progressBar;
                if (progressBar2 != null) {
                    progressBar2.setVisibility(View.GONE);
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("progressBar");
                    throw null;
                }
            }
        }
    }

    @Override // android.webkit.WebChromeClient
    public final void onReceivedTitle(WebView view, String title) {
        Intrinsics.checkNotNullParameter(view, "view");
        // A missing or blank title falls back to the default tab title.
        boolean blank = true;
        if (title != null) {
            int length = title.length();
            int i = 0;
            while (true) {
                if (i < length) {
                    char ch = title.charAt(i);
                    if (Character.isWhitespace(ch) || Character.isSpaceChar(ch)) {
                        i++;
                    } else {
                        blank = false;
                        break;
                    }
                } else {
                    break;
                }
            }
        }
        if (blank) {
            title = "新标签页";
        }
        BrowserTab browserTab = this.tab;
        // The title is stored on the tab for every tab, but the strip is redrawn here only for the
        // selected one.
        browserTab.title = title;
        MainActivity mainActivity = this.activity;
        if (browserTab.id == mainActivity.currentTabId) {
            mainActivity.refreshTabStrip();
        }
    }

    @Override // android.webkit.WebChromeClient
    public final boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> valueCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        Intrinsics.checkNotNullParameter(webView, "webView");
        Intrinsics.checkNotNullParameter(valueCallback, "callback");
        Intrinsics.checkNotNullParameter(fileChooserParams, "params");
        MainActivity mainActivity = this.activity;
        // Only one chooser request is kept pending, so an earlier callback is first answered with
        // null, since WebView expects each file-chooser callback to receive a value.
        ValueCallback previousCallback = mainActivity.fileCallback;
        if (previousCallback != null) {
            previousCallback.onReceiveValue(null);
        }
        mainActivity.fileCallback = valueCallback;
        try {
            // Request code 1001 identifies this chooser when the result returns to the activity.
            // If launching throws, for example when no activity can handle the intent, the stored
            // callback is cleared and false tells WebView that no chooser was shown.
            mainActivity.startActivityForResult(fileChooserParams.createIntent(), 1001);
            return true;
        } catch (Exception unused) {
            mainActivity.fileCallback = null;
            return false;
        }
    }
}
