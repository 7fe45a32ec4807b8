/*
 * Click handler bound to one tab that either closes that tab or makes it the selected tab,
 * depending on the kind given at construction, by passing the tab's id to the activity.
 */
package app.browser.handlers;

import android.view.View;

import com.selbelio.browser.MainActivity;

public final class TabCloseListener implements View.OnClickListener {
    public final MainActivity activity;

    public final BrowserTab tab;
    /**
     * Kind 0 closes the tab; any other value selects it.
     */
    public final int kind;

    public TabCloseListener(MainActivity mainActivity, BrowserTab browserTab, int kind) {
        this.kind = kind;
        this.activity = mainActivity;
        this.tab = browserTab;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        MainActivity mainActivity = this.activity;
        BrowserTab browserTab = this.tab;
        switch (this.kind) {
            case 0:
                mainActivity.closeTab(browserTab.id);
                break;
            default:
                mainActivity.selectTab(browserTab.id);
                break;
        }
    }
}
