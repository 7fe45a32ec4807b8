/*
 * One click-handler class serves five toolbar buttons, and the kind passed at construction chooses
 * the action: back, forward, reload, home, or the overflow menu. Each action reads the activity's
 * current tab or views at click time, so a listener created early still acts on whatever tab is
 * current later. Menu item choices are handed to BrowserMenuListener.
 */
package app.browser.handlers;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.PopupMenu;

import com.selbelio.browser.MainActivity;
import com.selbelio.browser.R;

import kotlin.jvm.internal.Intrinsics;

public final class ToolbarClickListener implements View.OnClickListener {
    public final MainActivity activity;

    /**
     * 0 is back, 1 forward, 2 reload and 3 home; every other value opens the menu.
     */
    public final int kind;

    public ToolbarClickListener(MainActivity mainActivity, int kind) {
        this.kind = kind;
        this.activity = mainActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        WebView webView;
        MainActivity mainActivity = this.activity;
        switch (this.kind) {
            case 0:
                BrowserTab tab = mainActivity.currentTab();
                // Back first navigates within the page history. Only when there is none and more
                // than one tab is open does it close the current tab, so the last tab is never
                // closed from here. If there is no current tab, -1 is passed as the id.
                if (tab != null && (webView = tab.webView).canGoBack()) {
                    webView.goBack();
                    break;
                } else if (mainActivity.tabs.size() > 1) {
                    mainActivity.closeTab(tab != null ? tab.id : -1);
                    break;
                }
                break;
            case 1:
                BrowserTab tab2 = mainActivity.currentTab();
                if (tab2 != null) {
                    WebView webView2 = tab2.webView;
                    if (webView2.canGoForward()) {
                        webView2.goForward();
                        break;
                    }
                }
                break;
            case 2:
                BrowserTab tab3 = mainActivity.currentTab();
                if (tab3 != null && (webView = tab3.webView) != null) {
                    webView.reload();
                    break;
                }
                break;
            case 3:
                // homeUrl must be set before a home click; otherwise the null check throws an
                // uninitialized-property exception that names it.
                String homeUrl = mainActivity.homeUrl;
                if (homeUrl == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("homeUrl");
                    throw null;
                }
                mainActivity.openTab(homeUrl, true);
                break;
            default:
                mainActivity.getClass();
                ImageButton imageButton = mainActivity.menuButton;
                if (imageButton == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("btnMenu");
                    throw null;
                }
                PopupMenu popupMenu = new PopupMenu(mainActivity, imageButton);
                // Item ids 1 to 6 identify the choice to BrowserMenuListener, and the order values
                // 0 to 5 fix the display sequence.
                popupMenu.getMenu().add(0, 1, 0, mainActivity.getString(R.string.menu_home));
                popupMenu.getMenu().add(0, 2, 1, mainActivity.getString(R.string.action_share));
                popupMenu.getMenu().add(0, 3, 2, mainActivity.getString(R.string.menu_copy_url));
                popupMenu.getMenu().add(0, 4, 3, mainActivity.getString(R.string.menu_open_in_app));
                popupMenu.getMenu().add(0, 5, 4, mainActivity.getString(R.string.menu_default_home));
                popupMenu.getMenu().add(0, 6, 5, mainActivity.getString(R.string.action_about));
                popupMenu.setOnMenuItemClickListener(new BrowserMenuListener(mainActivity));
                popupMenu.show();
                break;
        }
    }
}
