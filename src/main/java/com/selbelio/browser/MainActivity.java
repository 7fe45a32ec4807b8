/*
 * Runs a tabbed WebView browser screen in which each tab pairs a WebView with an id from a running
 * counter. All tab WebViews sit in one container, and selectTab makes only the current one
 * visible. openTab builds and configures a WebView, registers it, optionally loads a URL and
 * selects it. closeTab removes and destroys a tab, then picks a neighbour or reopens the home
 * page, so at least one tab remains after a close. The tab strip is rebuilt from the tabs list
 * after changes, the back and forward buttons follow the current tab, and lifecycle hooks flush
 * cookies, destroy WebViews, open launch URIs and return file-chooser results.
 */
package com.selbelio.browser;

import app.state.ProviderRegistry;
import app.state.SavedStateRestarter;

import app.browser.handlers.AddressBarEditorListener;
import app.browser.handlers.AddressFocusListener;
import app.browser.handlers.BrowserTab;
import app.browser.handlers.DownloadStartListener;
import app.browser.handlers.OnBackCallback;
import app.browser.handlers.TabCloseListener;
import app.browser.handlers.ToolbarClickListener;
import app.browser.handlers.WebChromeHandler;
import app.browser.handlers.WebPageClient;

import kotlin.jvm.internal.Intrinsics;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import base.ActivityInitListener;
import base.BaseActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

/**
 * Main browser window.
 *
 * Implements a lightweight tab model: a tab is just a WebView kept in a list.
 * Every tab's webview is added to the page container; only the currently
 * selected one is visible, the others are hidden.
 */
public final class MainActivity extends BaseActivity {

    /**
     * Request codes are matched in onActivityResult and onRequestPermissionsResult; only the
     * REQ_PICK_FILE result is forwarded to fileCallback.
     */
    private static final int REQ_PICK_FILE = 1001;
    private static final int REQ_WRITE_STORAGE = 1002;

    /**
     * Holds BrowserTab entries in strip order; closeTab relies on this index order when it picks
     * the neighbour to select.
     */
    public final ArrayList tabs = new ArrayList();
    public String homeUrl;
    /**
     * Id of the selected tab; -1 before the first selectTab matches no tab, because tab ids start
     * at 1.
     */
    public int currentTabId = -1;
    /**
     * Last id handed out; openTab pre-increments it, so ids run 1, 2, 3 and a closed tab's id is
     * never reused.
     */
    public int tabCounter = 0;

    public LinearLayout tabStrip;
    public FrameLayout webContainer;
    public EditText addressBar;
    public ProgressBar progressBar;
    public ImageButton backButton;
    public ImageButton forwardButton;
    public ImageButton refreshButton;
    public ImageButton menuButton;

    /**
     * Pending file-chooser callback; onActivityResult hands it the parsed result for REQ_PICK_FILE
     * and then nulls it, so it is answered once.
     */
    public ValueCallback fileCallback;

    public MainActivity() {
        // Saved-state provider and context-available hook of the compat base.
        ((ProviderRegistry) savedStateController.registry).registerProvider("androidx:appcompat", new SavedStateRestarter(this));
        addOnContextAvailableListener(new ActivityInitListener(this));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Read before any tab exists, because the first openTab below and closeTab's last-tab
        // fallback both use it.
        homeUrl = getString(R.string.default_home_url);

        tabStrip = findViewById(R.id.tab_strip);
        webContainer = findViewById(R.id.web_container);
        addressBar = findViewById(R.id.address_bar);
        progressBar = findViewById(R.id.progress_bar);
        backButton = findViewById(R.id.btn_back);
        forwardButton = findViewById(R.id.btn_forward);
        refreshButton = findViewById(R.id.btn_refresh);
        menuButton = findViewById(R.id.btn_menu);

        // The five buttons share one listener class; the integer argument given to each is what
        // tells their actions apart.
        backButton.setOnClickListener(new ToolbarClickListener(this, 0));
        forwardButton.setOnClickListener(new ToolbarClickListener(this, 1));
        findViewById(R.id.btn_new_tab).setOnClickListener(new ToolbarClickListener(this, 3));
        refreshButton.setOnClickListener(new ToolbarClickListener(this, 2));
        menuButton.setOnClickListener(new ToolbarClickListener(this, 4));

        addressBar.setOnEditorActionListener(new AddressBarEditorListener(this));
        addressBar.setOnFocusChangeListener(new AddressFocusListener(this));

        // Register the back-press handler.
        onBackPressedDispatcher.addCallback(this, new OnBackCallback(this));

        // Open the first tab with the URL the activity was launched with,
        // or the home page if there is none.
        Intent intent = getIntent();
        // A data URI on the launch intent wins; an intent without data, or no intent, falls back
        // to homeUrl.
        String initialUrl = null;
        if (intent != null) {
            android.net.Uri data = intent.getData();
            if (data != null) initialUrl = data.toString();
        }
        String url = initialUrl != null ? initialUrl : homeUrl;
        openTab(url, true);
    }

    /**
     * Linear scan by id; returns null while currentTabId is -1 or after that tab is gone, and
     * callers such as updateNavButtons then return early.
     */
    public final BrowserTab currentTab() {
        Iterator it = tabs.iterator();
        while (it.hasNext()) {
            BrowserTab tab = (BrowserTab) it.next();

            if (tab.id == currentTabId) {
                return tab;
            }
        }
        return null;
    }

    /** URL of the current tab, or null when it is empty or an about: page. */
    public final String currentUrl() {
        BrowserTab tab = currentTab();
        String url = tab != null ? tab.webView.getUrl() : null;
        // Null, empty and about: URLs, such as about:blank, all count as having no address.
        if (url == null || url.length() == 0 || url.startsWith("about:")) {
            return null;
        }
        return url;
    }

    /**
     * Even with selectAndLoad false the new tab is still selected and shown; the flag only skips
     * loadUrl.
     */
    public final BrowserTab openTab(String startUrl, boolean selectAndLoad) {
        // 1. Create and configure WebView
        WebView wv = new WebView(this);
        wv.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        // Starts hidden so it does not cover the visible tab; selectTab is what makes it visible.
        wv.setVisibility(View.GONE);
        wv.setBackgroundColor(getColor(R.color.xs_surface));

        WebSettings settings = wv.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setMediaPlaybackRequiresUserGesture(false);
        // Mixed HTTP content on HTTPS pages is blocked, and file and content URIs are refused
        // further down.
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        // Together with the next line, this lets page scripts ask for new windows, which reach the
        // chrome client set below.
        settings.setSupportMultipleWindows(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setAllowFileAccess(false);
        settings.setAllowContentAccess(false);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);

        // Strip the WebView marker from the user agent.
        String ua = wv.getSettings().getUserAgentString();
        ua = kotlin.text.StringsKt.replace(ua, "; wv", "", false);
        wv.getSettings().setUserAgentString(ua);

        // 2. Set cookie policy
        CookieManager cookieManager = CookieManager.getInstance();
        // CookieManager is a process-wide singleton, so accepting cookies applies to every tab;
        // third-party cookies are enabled per WebView.
        cookieManager.setAcceptCookie(true);
        cookieManager.setAcceptThirdPartyCookies(wv, true);

        // 3. Append to tab list
        int newId = ++tabCounter;
        BrowserTab tab = new BrowserTab(wv, newId);
        tabs.add(tab);

        // 4. Add webview to the container but initially hidden
        FrameLayout wc = webContainer;
        if (wc == null) {
            // This runtime helper always throws, so the throw null after it is never reached; the
            // same pattern guards each field below.
            Intrinsics.throwUninitializedPropertyAccessException("webContainer");
            throw null;
        }
        wc.addView(wv);

        // 5. Configure event callback bridging
        wv.setWebViewClient(new WebPageClient(tab, this));
        wv.setWebChromeClient(new WebChromeHandler(tab, this));

        // 6. Handle file downloads
        wv.setDownloadListener(new DownloadStartListener(this));

        // With selectAndLoad false, the WebView stays blank until something else loads a URL into
        // it.
        if (selectAndLoad) {
            wv.loadUrl(startUrl);
        }

        selectTab(newId); // selects and updates the tab strip
        refreshTabStrip();
        return tab;
    }

    /**
     * An id that matches no tab returns before anything changes, so currentTabId keeps its old
     * value.
     */
    public final void selectTab(int tabId) {
        BrowserTab tab = null;
        Iterator it = tabs.iterator();
        while (it.hasNext()) {
            BrowserTab t = (BrowserTab) it.next();
            if (t.id == tabId) {
                tab = t;
                break;
            }
        }

        if (tab == null) return;

        currentTabId = tabId;

        // Show active WebView only, hide the rest
        Iterator it2 = tabs.iterator();
        while (it2.hasNext()) {
            Object next = it2.next();

            BrowserTab b = (BrowserTab) next;
            // Every tab is visited, so the previously visible WebView is hidden in the same pass.
            b.webView.setVisibility(b.id == tabId ? View.VISIBLE : View.GONE);
        }

        // Update address bar text if not focused
        if (addressBar.hasFocus()) {
            // Don't change address bar text while user is typing it
        } else {
            // The address bar is refreshed only when unfocused; a tab with no URL yet shows an
            // empty field.
            EditText editText = addressBar;
            String url = tab.webView.getUrl();
            editText.setText(url != null ? url : "");
        }

        // Button state and strip colours read currentTabId, so they run after it is updated.
        updateNavButtons();
        refreshTabStrip();
        tab.webView.requestFocus();
    }

    /**
     * Finds the tab's list index first, because the neighbour choice below depends on position,
     * not id.
     */
    public final void closeTab(int tabId) {
        int index = -1;
        Iterator it = tabs.iterator();
        int i = 0;
        while (it.hasNext()) {
            if (((BrowserTab) it.next()).id == tabId) {
                index = i;
                break;
            }
            i++;
        }
        if (index < 0) return;

        BrowserTab tab = (BrowserTab) tabs.remove(index);
        FrameLayout wc = webContainer;
        if (wc == null) {
            Intrinsics.throwUninitializedPropertyAccessException("webContainer");
            throw null;
        }
        // The view is detached from the container before destroy, so no destroyed WebView stays in
        // the layout.
        wc.removeView(tab.webView);
        tab.webView.destroy();

        // Closing the last tab opens a fresh home tab, so the list is never empty after a close.
        if (tabs.isEmpty()) {
            String home = homeUrl;
            if (home == null) {
                Intrinsics.throwUninitializedPropertyAccessException("homeUrl");
                throw null;
            }
            openTab(home, true);
            return;
        }

        if (currentTabId == tabId) {
            // Pick a neighbor: next index, or previous if we deleted the last
            int next = Math.min(index, tabs.size() - 1);
            selectTab(((BrowserTab) tabs.get(next)).id);
        } else {
            // Closing a background tab keeps the selection, so only the strip needs rebuilding.
            refreshTabStrip();
        }
    }

    public final int dp(int v) {
        // Truncates toward zero; at density 2.75, dp(10) is 27.5, which becomes 27 pixels.
        return (int) (v * getResources().getDisplayMetrics().density);
    }

    /**
     * Does nothing when no tab is selected; back and forward are dimmed to 0.35 alpha when
     * disabled, and refresh is always enabled.
     */
    public final void updateNavButtons() {
        BrowserTab tab = currentTab();
        if (tab == null) return;
        WebView wv = tab.webView;
        boolean canBack = wv.canGoBack();
        boolean canFwd = wv.canGoForward();
        View viewById = backButton;
        if (viewById == null) {
            Intrinsics.throwUninitializedPropertyAccessException("btnBack");
            throw null;
        }
        viewById.setEnabled(canBack);
        View viewById2 = backButton;
        if (viewById2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("btnBack");
            throw null;
        }
        viewById2.setAlpha(canBack ? 1.0f : 0.35f);
        View viewById3 = forwardButton;
        if (viewById3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("btnForward");
            throw null;
        }
        viewById3.setEnabled(canFwd);
        View viewById4 = forwardButton;
        if (viewById4 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("btnForward");
            throw null;
        }
        viewById4.setAlpha(canFwd ? 1.0f : 0.35f);
        View viewById5 = refreshButton;
        if (viewById5 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("btnRefresh");
            throw null;
        }
        viewById5.setEnabled(true);
    }

    public final void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    public final void refreshTabStrip() {
        LinearLayout ll = tabStrip;
        if (ll == null) {
            Intrinsics.throwUninitializedPropertyAccessException("tabStrip");
            throw null;
        }
        // Every chip is rebuilt from scratch on each call, so chip views never outlive a change to
        // the tabs list.
        ll.removeAllViews();

        Iterator it = tabs.iterator();
        while (it.hasNext()) {
            final BrowserTab tab = (BrowserTab) it.next();

            final LinearLayout chip = new LinearLayout(this);
            chip.setOrientation(LinearLayout.HORIZONTAL);
            chip.setGravity(Gravity.CENTER_VERTICAL);
            chip.setPadding(dp(10), 0, dp(6), 0);

            boolean isActive = tab.id == currentTabId;
            GradientDrawable bg = new GradientDrawable();
            bg.setCornerRadius(dp(9));
            // The active chip gets the active fill and a 1dp orange outline; the others get the
            // soft fill and no stroke.
            bg.setColor(isActive ? getColor(R.color.xs_tab_active) : getColor(R.color.xs_item_border_soft));
            if (isActive) {
                bg.setStroke(dp(1), getColor(R.color.xs_orange));
            }
            chip.setBackground(bg);

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    dp(30));
            lp.setMarginEnd(dp(6));
            chip.setLayoutParams(lp);

            final TextView label = new TextView(this);
            String title = tab.title;
            // Blank titles show a placeholder
            String clean = "新标签页";
            for (int i = 0; i < title.length(); i++) {
                char c = title.charAt(i);
                if (!Character.isWhitespace(c) && !Character.isSpaceChar(c)) {
                    clean = title;
                    break;
                }
            }
            label.setText(clean);
            label.setTextColor(getColor(tab.id == currentTabId ? R.color.xs_text : R.color.xs_item_text));
            label.setTextSize(12f);
            label.setMaxWidth(dp(128));
            label.setMaxLines(1);
            label.setEllipsize(android.text.TextUtils.TruncateAt.END);

            // Close "x" affordance
            final TextView closeX = new TextView(this);
            closeX.setText("×");
            closeX.setTextSize(15f);
            closeX.setTextColor(getColor(R.color.xs_item_text));
            closeX.setPadding(dp(8), 0, 0, 0);
            // The close mark and the chip body use the same listener class, and only the trailing
            // integer differs between them.
            closeX.setOnClickListener(new TabCloseListener(this, tab, 0));

            chip.addView(label);
            chip.addView(closeX);
            chip.setOnClickListener(new TabCloseListener(this, tab, 1));

            LinearLayout ll2 = tabStrip;
            if (ll2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("tabStrip");
                throw null;
            }
            ll2.addView(chip);
        }
    }

    /**
     * Returns false for http and https so the WebView keeps them. A scheme that matches
     * case-insensitively, such as HTTPS, also returns false. Other schemes, or none, go to an
     * ACTION_VIEW intent, which returns true if started and false if it throws, for example when
     * no app can handle it.
     */
    public static final boolean launchExternalIntent(MainActivity mainActivity, String url) {
        // Throws NullPointerException on a null activity before any parsing.
        mainActivity.getClass();
        Uri parse = Uri.parse(url);
        String scheme = parse.getScheme();
        String scheme2 = scheme != null ? scheme.toLowerCase(Locale.ROOT) : null;
        if (Intrinsics.areEqual(scheme2, "http") || Intrinsics.areEqual(scheme2, "https")) {
            return false;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            mainActivity.startActivity(intent);
            return true;
        } catch (Exception unused) {
            return false;
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Writes in-memory cookies to persistent storage whenever the screen leaves the
        // foreground.
        CookieManager.getInstance().flush();
        EditText editText = addressBar;
        if (editText != null) {
            // Clearing focus lets selectTab update the address bar text again later, because it
            // skips the update while the field is focused.
            editText.clearFocus();
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("addressBar");
            throw null;
        }
    }

    @Override
    public final void onDestroy() {
        // Each WebView is detached and destroyed before super.onDestroy, and the list is cleared
        // afterward.
        Iterator it = tabs.iterator();
        while (it.hasNext()) {
            BrowserTab tab = (BrowserTab) it.next();
            FrameLayout frameLayout = webContainer;
            if (frameLayout != null) {
                frameLayout.removeView(tab.webView);
                tab.webView.destroy();
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("webContainer");
                throw null;
            }
        }
        tabs.clear();
        super.onDestroy();
    }

    @Override
    public final void onNewIntent(Intent intent) {
        Intrinsics.checkNotNullParameter(intent, "intent");
        super.onNewIntent(intent);
        // Replacing the intent makes getIntent return the latest one; every new intent with a data
        // URI opens a new tab rather than reusing the current one.
        setIntent(intent);
        android.net.Uri data = intent.getData();
        if (data != null) {
            String uri = data.toString();
            if (uri != null) {
                openTab(uri, true);
            }
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Intrinsics.checkNotNullParameter(permissions, "permissions");
        Intrinsics.checkNotNullParameter(grantResults, "grantResults");
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQ_WRITE_STORAGE) {
            // A 0 in grantResults[0] means the permission was granted; an empty array, as when the
            // request is interrupted, is treated as denied and shows the rationale.
            Integer num = grantResults.length == 0 ? null : grantResults[0];
            String granted = (num == null || num.intValue() != PackageManager.PERMISSION_GRANTED) ? getString(R.string.permission_write_storage_rationale) : "已授权，请重新点击下载";
            showToast(granted);
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // parseResult turns the result code and intent into a Uri array, or null on cancel. The
        // callback is cleared either way, and other request codes go to super.
        if (requestCode == REQ_PICK_FILE) {
            ValueCallback<Uri[]> valueCallback = this.fileCallback;
            if (valueCallback != null) {
                valueCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, intent));
            }
            this.fileCallback = null;
            return;
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }
}
