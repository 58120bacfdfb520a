/*
 * Checks that the About screen, once signed in, sends the guest back to Home both on a full back
 * key press (down then up) and on a tap of its imageView1a tile.
 */
package id.co.solnoren.android;

import android.view.KeyEvent;

import org.junit.Test;

public class AboutActivityTest extends VenueTest {
    @Test
    public void backKeyAndTapOpenHome() {
        signIn();
        AboutActivity about = open(AboutActivity.class, R.id.imageView1a);

        about.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        about.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertStarted(about, HomeActivity.class);

        about.findViewById(R.id.imageView1a).performClick();
        assertStarted(about, HomeActivity.class);
    }
}
