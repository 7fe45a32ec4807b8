/*
 * The README's start example, not a test: Robolectric hosts the real MainActivity, optionally
 * launched with a URL given on the command line as the intent's data, and the screen is printed.
 */
package com.selbelio.browser;

import android.content.Intent;
import android.net.Uri;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartScreen {
    public static void main(String[] args) {
        if (args.length > 0) System.setProperty("start.url", args[0]);
        System.exit(JUnitCore.runClasses(StartScreen.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void show() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        String url = System.getProperty("start.url");
        if (url != null) intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        System.out.println("address bar: " + activity.addressBar.getText());
        for (int i = 0; i < activity.tabStrip.getChildCount(); i++) {
            LinearLayout chip = (LinearLayout) activity.tabStrip.getChildAt(i);
            System.out.println("tab: " + ((TextView) chip.getChildAt(0)).getText());
        }
    }
}
