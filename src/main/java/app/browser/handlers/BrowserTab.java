/*
 * One browser tab: the WebView that shows it, the id handed out by MainActivity's running counter,
 * and the page title for the tab strip. The title starts empty, which the strip shows as the
 * placeholder, and is never null.
 */
package app.browser.handlers;

import android.webkit.WebView;

public final class BrowserTab {
    public final WebView webView;

    public final int id;

    public String title = "";

    public BrowserTab(WebView webView, int id) {
        this.webView = webView;
        this.id = id;
    }
}
