package app.browser.handlers

import android.content.Context
import android.net.Uri
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import com.selbelio.browser.MainActivity
import java.util.regex.Pattern

class AddressBarEditorListener(private val activity: MainActivity) : TextView.OnEditorActionListener {

    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        if (actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_ACTION_DONE) {
            val raw = activity.addressBar.text.toString()
            // isSpaceChar also strips Unicode space separators such as no-break spaces, which
            // isWhitespace alone leaves in place.
            val input = raw.trim { ch -> Character.isWhitespace(ch) || Character.isSpaceChar(ch) }
            val url: String
            if (input.isEmpty()) {
                url = ""
            } else if (input.startsWith("http://") || input.startsWith("https://") || input.startsWith("about:")) {
                url = input
            } else if (Pattern.compile("^[\\w-]+(\\.[\\w-]+)+(/.*)?$").matcher(input).matches()) {
                url = "https://" + input
            } else {
                url = "https://www.bing.com/search?q=" + Uri.encode(input)
            }
            // Empty input consumes the action but leaves focus and keyboard as they are.
            if (url.isEmpty()) return true
            // With no open tab, openTab supplies one before the load.
            val tab = activity.currentTab() ?: activity.openTab(url, true)
            tab.webView.loadUrl(url)
            activity.addressBar.clearFocus()
            val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(activity.addressBar.windowToken, 0)
            return true
        }
        // Other editor actions are not consumed, so their default handling still runs.
        return false
    }
}
