/*
 * Selects all of the address-bar text when the bar gains focus, so typing replaces the current
 * URL; losing focus does nothing.
 */
package app.browser.handlers;

import android.view.View;
import android.widget.EditText;

import com.selbelio.browser.MainActivity;

import kotlin.jvm.internal.Intrinsics;

public final class AddressFocusListener implements View.OnFocusChangeListener {
    public final MainActivity activity;

    public AddressFocusListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override // android.view.View.OnFocusChangeListener
    public final void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            // The bar is read from the activity on each event and must already be initialized, or
            // an uninitialized-property exception is thrown.
            EditText editText = this.activity.addressBar;
            if (editText != null) {
                editText.selectAll();
                return;
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("addressBar");
                throw null;
            }
        }
    }
}
