/*
 * Handles clicks from the browser's popup menu by mapping each numeric item id to an action on the
 * host MainActivity. The actions are loading a home page into the current tab, sharing, copying or
 * opening the current URL in another app, and showing an about dialog. The three URL actions all
 * read activity.currentUrl() first. When it is null they show the toast_no_url message instead, so
 * none of them runs with a missing address.
 */
package app.browser.handlers

import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.MenuItem
import android.widget.PopupMenu
import android.app.AlertDialog
import com.selbelio.browser.MainActivity
import com.selbelio.browser.R

class BrowserMenuListener(private val activity: MainActivity) : PopupMenu.OnMenuItemClickListener {

    // Item ids are the ones the popup menu items were added with.
    override fun onMenuItemClick(item: MenuItem): Boolean {
        // Ids not listed here fall through with no action, yet the method still returns true, so
        // every click counts as handled.
        when (item.itemId) {
            // Id 1 loads activity.homeUrl, while id 5 loads the default_home_url string resource;
            // with no current tab, the safe calls make both of them do nothing.
            1 -> activity.currentTab()?.webView?.loadUrl(activity.homeUrl)
            2 -> {
                val url = activity.currentUrl()
                if (url == null) {
                    activity.showToast(activity.getString(R.string.toast_no_url))
                } else {
                    // The chooser asks the user for a target app each time, and the URL travels as
                    // plain text in EXTRA_TEXT.
                    val intent = Intent(Intent.ACTION_SEND)
                    intent.type = "text/plain"
                    intent.putExtra(Intent.EXTRA_TEXT, url)
                    activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.action_share)))
                }
            }
            3 -> {
                val url = activity.currentUrl()
                if (url == null) {
                    activity.showToast(activity.getString(R.string.toast_no_url))
                } else {
                    val cm = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    cm.setPrimaryClip(ClipData.newPlainText("url", url))
                    activity.showToast(activity.getString(R.string.toast_copied))
                }
            }
            4 -> {
                val url = activity.currentUrl()
                if (url == null) {
                    activity.showToast(activity.getString(R.string.toast_no_url))
                } else {
                    // Hands the URL to whichever app resolves ACTION_VIEW for it, leaving this
                    // browser; when no app resolves it, nothing happens.
                    try {
                        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                    } catch (e: ActivityNotFoundException) {
                    }
                }
            }
            5 -> {
                activity.currentTab()?.webView?.loadUrl(activity.getString(R.string.default_home_url))
            }
            6 -> {
                AlertDialog.Builder(activity)
                    .setTitle(activity.getString(R.string.action_about))
                    .setMessage(activity.getString(R.string.notice_browser_policy))
                    .setPositiveButton("知道了", null)
                    .create()
                    .show()
            }
        }
        return true
    }
}
