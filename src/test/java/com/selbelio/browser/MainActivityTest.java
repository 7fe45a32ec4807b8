/*
 * Drives the real MainActivity under Robolectric and checks what the user sees: the address bar,
 * the strip of tab chips, the toolbar, the popup menu, back-press handling, page and chrome client
 * events, downloads, permission and activity results, and saved state. Input goes in the way a
 * user or the WebView would send it: clicks, editor actions, client callbacks and controller
 * lifecycle calls. Results are read back from views, toasts, started intents and Robolectric's
 * shadow of the current tab's WebView, which the helpers reach through currentTab(). JUnit makes a
 * new instance for each test, so each test starts from a freshly set-up activity with one home
 * tab.
 */
package com.selbelio.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.webkit.WebViewFactory;
import android.webkit.WebViewFactoryProvider;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import app.browser.handlers.OnBackCallback;
import app.state.SavedStateRestarter;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final String HOME = "https://www.bing.com/";

    /**
     * setup() takes the activity through create, start and resume, so back callbacks tied to the
     * started lifecycle are already on the dispatcher's stack when a test begins.
     */
    private final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
    private final MainActivity activity = controller.get();

    private WebView page() {
        // Read again on every call, because opening, selecting or closing a tab changes which
        // WebView is current.
        return activity.currentTab().webView;
    }

    private String loaded() {
        // The shadow records the last loadUrl argument, so this shows what the activity asked the
        // page to load, not what a real engine would show.
        return shadowOf(page()).getLastLoadedUrl();
    }

    private void history(String... urls) {
        // Pushing entries gives the shadow a back history, so the activity's back handling has
        // something to go back to.
        for (String url : urls) shadowOf(page()).pushEntryToHistory(url);
    }

    private void type(String text) {
        activity.addressBar.setText(text);
        // Sends the GO action the way the keyboard would, so the listener on the address bar runs
        // just as it would for a user.
        activity.addressBar.onEditorAction(EditorInfo.IME_ACTION_GO);
    }

    private void menu(int id) {
        // The click has to come first: the id is looked up in the latest popup Robolectric
        // recorded, which is the one this click showed.
        activity.menuButton.performClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(id, 0);
    }

    private LinearLayout chip(int index) {
        // A chip holds the tab's title TextView at child 0 and its close control at child 1, as
        // the tab-strip test uses them.
        return (LinearLayout) activity.tabStrip.getChildAt(index);
    }

    private static WebResourceRequest request(boolean mainFrame) {
        // A minimal request whose only varying answer is isForMainFrame; the error test uses it to
        // tell subframe errors from main-frame errors.
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse("https://example.com/"); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return null; }
        };
    }

    @Test
    public void launchOpensHome() {
        assertEquals(HOME, activity.addressBar.getText().toString());
        // One chip in the strip means the launch opened exactly one tab.
        assertEquals(1, activity.tabStrip.getChildCount());
    }

    @Test
    public void launchOpensTheIntentUri() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com/a"));
        // A VIEW intent's data replaces the home page as the first tab's URL, and still only one
        // tab opens.
        MainActivity launched = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        assertEquals("https://example.com/a", launched.addressBar.getText().toString());
        assertEquals(1, launched.tabs.size());
    }

    @Test
    public void addressBarLoadsUrlsDomainsAndSearches() {
        type("http://example.com/x");
        assertEquals("http://example.com/x", loaded());
        // Surrounding spaces are trimmed, and text without a scheme but with a dot is loaded as
        // https.
        type("  example.com/path ");
        assertEquals("https://example.com/path", loaded());
        type("cats and dogs");
        // Text that is not a URL becomes a search on the home host, with each space encoded as
        // %20.
        assertEquals("https://www.bing.com/search?q=cats%20and%20dogs", loaded());
        type("   ");
        // Blank input loads nothing, so the last loaded URL stays the search from the previous
        // step.
        assertEquals("https://www.bing.com/search?q=cats%20and%20dogs", loaded());
        assertEquals(1, activity.tabs.size());

        activity.addressBar.setText("https://example.com/");
        activity.addressBar.requestFocus();
        // Focusing the address bar selects all of its text, from 0 to its length.
        assertEquals(0, activity.addressBar.getSelectionStart());
        assertEquals(activity.addressBar.length(), activity.addressBar.getSelectionEnd());
    }

    @Test
    public void toolbarButtons() {
        history(HOME, "https://example.com/2");
        activity.backButton.performClick();
        // With the two pushed entries the back button goes back once in the page history.
        assertEquals(1, shadowOf(page()).getGoBackInvocations());
        activity.forwardButton.performClick();
        assertEquals(1, shadowOf(page()).getGoForwardInvocations());
        activity.refreshButton.performClick();
        assertEquals(1, shadowOf(page()).getReloadInvocations());

        activity.findViewById(R.id.btn_new_tab).performClick();
        // The new-tab button opens a second tab, which loads the home page.
        assertEquals(2, activity.tabs.size());
        assertEquals(HOME, loaded());
        activity.backButton.performClick();
        // In the fresh tab the back button closes the tab, leaving the first one.
        assertEquals(1, activity.tabs.size());
        activity.backButton.performClick();
        // A further back click leaves the single remaining tab open.
        assertEquals(1, activity.tabs.size());

        activity.menuButton.performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The popup has six items; id 3 is the copy-URL item.
        assertEquals(6, popup.getMenu().size());
        assertEquals(activity.getString(R.string.menu_copy_url), popup.getMenu().findItem(3).getTitle());
    }

    @Test
    public void menuItemsActOnTheCurrentUrl() {
        activity.homeUrl = "https://example.com/home";
        // Item 1 loads homeUrl, read at click time, so the field set just above is used.
        menu(1);
        assertEquals("https://example.com/home", loaded());
        // Item 5 loads HOME even though homeUrl was changed.
        menu(5);
        assertEquals(HOME, loaded());

        menu(2);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Item 2 starts a chooser whose wrapped intent carries the current URL as EXTRA_TEXT.
        assertEquals(HOME, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        menu(3);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(HOME, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // Item 3 puts the URL on the clipboard and confirms it with a toast.
        assertEquals(activity.getString(R.string.toast_copied), ShadowToast.getTextOfLatestToast());

        menu(4);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(HOME, view.getDataString());
        page().loadUrl("file:///sdcard/a.html");
        // checkActivities(true) makes Robolectric refuse to start intents that no installed
        // activity handles, so the file URL's VIEW intent is not started.
        shadowOf(activity.getApplication()).checkActivities(true);
        menu(4);
        assertNull(shadowOf(activity).getNextStartedActivity());

        menu(6);
        // Item 6 opens an alert dialog.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void urlMenuItemsOnABlankTabShowNoUrl() {
        page().loadUrl("about:blank");
        for (int id = 2; id <= 4; id++) {
            ShadowToast.reset();
            menu(id);
            // Items 2, 3 and 4 all answer about:blank with the no-URL toast; the toast is reset
            // each round so each item's own toast is checked.
            assertEquals(activity.getString(R.string.toast_no_url), ShadowToast.getTextOfLatestToast());
        }
        // None of the three items started an activity for the blank page.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void tabStripSelectsClosesAndNamesTabs() {
        WebView first = page();
        // The second argument true makes the new tab current, so page() now returns the second
        // WebView.
        activity.openTab("https://example.com/", true);
        WebView second = page();
        chip(0).performClick();
        assertEquals(View.VISIBLE, first.getVisibility());
        // Selecting a chip shows that tab's WebView, hides the others and puts its URL in the
        // address bar.
        assertEquals(View.GONE, second.getVisibility());
        assertEquals(HOME, activity.addressBar.getText().toString());

        chip(0).getChildAt(1).performClick();
        // Closing the current first tab makes the remaining second tab current and visible.
        assertSame(second, page());
        assertEquals(View.VISIBLE, second.getVisibility());
        chip(0).getChildAt(1).performClick();
        assertEquals(1, activity.tabs.size());
        // Closing the only tab opens a new home tab instead of leaving the strip empty; it is the
        // third tab made in this test and carries id 3.
        assertEquals(3, activity.currentTabId);
        assertEquals(HOME, loaded());

        WebChromeClient chrome = shadowOf(page()).getWebChromeClient();
        chrome.onReceivedTitle(page(), "Example");
        assertEquals("Example", ((TextView) chip(0).getChildAt(0)).getText().toString());
        chrome.onReceivedTitle(page(), " \u00a0");
        // A title of a space and a no-break space counts as blank, so the chip falls back to the
        // placeholder title.
        assertEquals("新标签页", ((TextView) chip(0).getChildAt(0)).getText().toString());
    }

    @Test
    public void backPressGoesBackClosesTabsThenFinishes() {
        history(HOME, "https://example.com/2");
        activity.onBackPressed();
        // With history, a back press goes back in the page instead of closing anything.
        assertEquals(1, shadowOf(page()).getGoBackInvocations());

        activity.openTab("https://example.com/", true);
        activity.onBackPressed();
        // A back press in the second tab closes that tab and does not finish the activity.
        assertEquals(1, activity.tabs.size());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        // With one tab and no back step taken, the press reaches the dispatcher's fallback, which
        // finishes the activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void disabledBackCallbackIsSkipped() {
        history(HOME, "https://example.com/2");
        ((OnBackCallback) activity.onBackPressedDispatcher.onBackPressedCallbacks.last()).enabled = false;
        // The last callback on the dispatcher's stack is the activity's; once it is disabled the
        // press skips it, so the page does not go back despite its history and the fallback
        // finishes.
        activity.onBackPressed();
        assertEquals(0, shadowOf(page()).getGoBackInvocations());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pageEventsUpdateTheScreen() {
        WebView wv = page();
        WebViewClient client = shadowOf(wv).getWebViewClient();
        client.onPageStarted(wv, "https://example.com/p", null);
        // onPageStarted puts the starting URL in the address bar and shows the progress bar.
        assertEquals("https://example.com/p", activity.addressBar.getText().toString());
        assertEquals(View.VISIBLE, activity.progressBar.getVisibility());
        client.onPageFinished(wv, "https://example.com/q");
        // onPageFinished puts the finished URL in the bar, which may differ from the started one,
        // and hides the progress bar.
        assertEquals("https://example.com/q", activity.addressBar.getText().toString());
        assertEquals(View.GONE, activity.progressBar.getVisibility());

        WebResourceError down = new WebResourceError() {
            public int getErrorCode() { return WebViewClient.ERROR_CONNECT; }
            public CharSequence getDescription() { return "down"; }
        };
        client.onReceivedError(wv, request(false), down);
        // An error from a subframe request shows no toast.
        assertNull(ShadowToast.getTextOfLatestToast());
        client.onReceivedError(wv, request(true), down);
        // The same error for the main frame shows the error-page toast.
        assertEquals(activity.getString(R.string.error_page), ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        boolean[] cancelled = {false};
        client.onReceivedSslError(wv, new SslErrorHandler() {
            public void cancel() { cancelled[0] = true; }
        }, new SslError(SslError.SSL_UNTRUSTED, (SslCertificate) null, "https://example.com/"));
        // An SSL error is never let through: the handler is cancelled, and the error-page toast is
        // shown.
        assertTrue(cancelled[0]);
        assertEquals(activity.getString(R.string.error_page), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void externalSchemesGoToAnotherApp() {
        WebViewClient client = shadowOf(page()).getWebViewClient();
        // The http(s) scheme check ignores case, so the page loads the URL itself and no other app
        // is started.
        assertFalse(client.shouldOverrideUrlLoading(page(), "HTTPS://example.com/"));
        assertNull(shadowOf(activity).getNextStartedActivity());
        // The request overload gives the same answer for an https request.
        assertFalse(client.shouldOverrideUrlLoading(page(), request(true)));
        assertTrue(client.shouldOverrideUrlLoading(page(), "mailto:a@example.com"));
        // A mailto URL is taken from the WebView and handed to another app through an intent with
        // that URL as data.
        assertEquals("mailto:a@example.com", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void newWindowRequestOpensATab() {
        WebView opener = page();
        // The message gets a handler on the main looper, and its obj carries the transport through
        // which the new window's WebView is handed back.
        Message message = Message.obtain(new Handler(Looper.getMainLooper()));
        WebView.WebViewTransport transport = opener.new WebViewTransport();
        message.obj = transport;
        assertTrue(shadowOf(opener).getWebChromeClient().onCreateWindow(opener, false, true, message));
        assertEquals(2, activity.tabs.size());
        // The tab opened for the window is current, and its WebView is the one placed in the
        // transport.
        assertSame(page(), transport.getWebView());
    }

    @Test
    public void fileChooserResultIsDeliveredOnce() {
        ArrayList<Uri[]> results = new ArrayList<>();
        WebChromeClient.FileChooserParams params = new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[0]; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT); }
        };
        assertTrue(shadowOf(page()).getWebChromeClient().onShowFileChooser(page(), results::add, params));
        // The file chooser is started for result with request code 1001, which onActivityResult is
        // given below.
        assertEquals(1001, shadowOf(activity).getNextStartedActivityForResult().requestCode);

        Uri file = Uri.parse("content://files/1");
        // The page engine's parser of the picker's result; Robolectric has no WebView engine.
        Object statics = Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {WebViewFactoryProvider.Statics.class},
                (proxy, method, args) -> new Uri[] {((Intent) args[1]).getData()});
        // Each method of the provider proxy returns the statics proxy, so the parser reached
        // through WebViewFactory's provider answers as above.
        ReflectionHelpers.setStaticField(WebViewFactory.class, "sProviderInstance", Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] {WebViewFactoryProvider.class}, (proxy, method, args) -> statics));
        try {
            activity.onActivityResult(1001, Activity.RESULT_OK, new Intent().setData(file));
            // The same result is delivered twice to show that the callback is dropped after its
            // first use.
            activity.onActivityResult(1001, Activity.RESULT_OK, new Intent().setData(file));
        } finally {
            // Cleared in finally so the proxy provider cannot leak into other tests, even when a
            // call above throws.
            ReflectionHelpers.setStaticField(WebViewFactory.class, "sProviderInstance", null);
        }
        assertEquals(1, results.size());
        // The single delivery holds exactly the picked file's Uri.
        assertEquals(Arrays.asList(file), Arrays.asList(results.get(0)));
    }

    @Test
    public void downloadIsQueuedAndPermissionResultsToast() {
        shadowOf(page()).getDownloadListener().onDownloadStart("https://example.com/f.pdf", "UA", "", "application/pdf", 10);
        DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        // A started download queues one DownloadManager request and shows the download-started
        // toast.
        assertEquals(1, shadowOf(manager).getRequestCount());
        assertEquals(activity.getString(R.string.toast_download_started), ShadowToast.getTextOfLatestToast());

        activity.onRequestPermissionsResult(1002, new String[0], new int[0]);
        // Request code 1002 with no grant results counts as denied and toasts the storage
        // rationale.
        assertEquals(activity.getString(R.string.permission_write_storage_rationale), ShadowToast.getTextOfLatestToast());
        activity.onRequestPermissionsResult(1002, new String[0], new int[] {0});
        // A grant result of 0 is PERMISSION_GRANTED, and the toast asks for the download to be
        // tapped again.
        assertEquals("已授权，请重新点击下载", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void newIntentPauseAndDestroy() {
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com/n")));
        // A VIEW intent arriving through onNewIntent opens a second tab for its URL instead of
        // reusing the first.
        assertEquals(2, activity.tabs.size());
        assertEquals("https://example.com/n", loaded());

        WebView wv = page();
        activity.addressBar.requestFocus();
        controller.pause();
        // Pausing takes focus away from the address bar.
        assertFalse(activity.addressBar.hasFocus());
        controller.stop().destroy();
        assertTrue(activity.tabs.isEmpty());
        // Destroying the activity empties the tab list and destroys each WebView; wv was saved
        // beforehand because page() has no tab left to read.
        assertTrue(shadowOf(wv).wasDestroyCalled());
    }

    @Test
    public void savedStateCarriesEachProvider() {
        // Constructing the restarter registers it on the activity's registry under its key, so the
        // save below includes it.
        SavedStateRestarter restarter = new SavedStateRestarter(activity.savedStateController.registry);
        ((LinkedHashSet<String>) restarter.target).add("com.example.Restart");
        Bundle out = new Bundle();
        controller.saveInstanceState(out);
        // The appcompat provider registered during setup writes a bundle under its own key.
        assertNotNull(out.getBundle("androidx:appcompat"));
        assertEquals(Arrays.asList("com.example.Restart"),
                out.getBundle("androidx.savedstate.Restarter").getStringArrayList("classes_to_restore"));

        try {
            // A second restarter on the same registry uses the same key, which registerProvider
            // rejects with IllegalArgumentException.
            new SavedStateRestarter(activity.savedStateController.registry);
            throw new AssertionError("a key registered twice was accepted");
        } catch (IllegalArgumentException expected) {
        }
    }
}
