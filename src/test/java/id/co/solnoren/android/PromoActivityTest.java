/*
 * Drives the promo screen against the venue server: three pictures laid one display width apart, a
 * short leftward drag sliding them a full width, home reached by its button and by Back, and
 * pictures still loaded when only the second server port answers.
 */
package id.co.solnoren.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;

import java.io.IOException;
import java.time.Duration;

public class PromoActivityTest extends VenueTest {
    private PromoActivity promo;

    /**
     * After the home button is wired, waits until imageView1 has left the view tree, then returns
     * the layout holding the pictures.
     */
    private ViewGroup openPromo() {
        signIn();
        promo = open(PromoActivity.class, R.id.imageView3a);
        waitUntil(() -> promo.findViewById(R.id.imageView1) == null);
        return promo.findViewById(R.id.relativeLayout2);
    }

    @Test
    public void picturesLoadAndSwipeThenHomeOpens() {
        ViewGroup pictures = openPromo();
        assertEquals(3, pictures.getChildCount());
        int width = promo.getWindowManager().getDefaultDisplay().getWidth();
        assertEquals(0f, pictures.getChildAt(0).getX(), 0);
        assertEquals(width, pictures.getChildAt(1).getX(), 0);
        assertTrue(venue.log().contains("GET /promo/promo_3.jpg"));

        long now = SystemClock.uptimeMillis();
        View swipes = promo.findViewById(R.id.imageView2);
        // A 200-pixel leftward drag, x 300 to 100 over one second, is enough to advance one
        // picture once the looper runs on: child 0 ends at -width and child 1 at 0.
        touch(swipes, MotionEvent.ACTION_DOWN, now, 300);
        touch(swipes, MotionEvent.ACTION_MOVE, now + 500, 100);
        touch(swipes, MotionEvent.ACTION_UP, now + 1000, 100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(-width, pictures.getChildAt(0).getX(), 0);
        assertEquals(0f, pictures.getChildAt(1).getX(), 0);

        promo.findViewById(R.id.imageView3a).performClick();
        assertStarted(promo, HomeActivity.class);
        // assertStarted consumes the intent it checks, so this second check needs a fresh start of
        // the home screen from Back.
        promo.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertStarted(promo, HomeActivity.class);
    }

    @Test
    public void picturesComeFromSecondServerWhenFirstIsDown() throws IOException {
        // Only port 18082 listens after this, so the first server address refuses; the pictures
        // must still load without another screen being started.
        restartVenue("serverPorts=18081,18082", "serverPorts=18082");
        ViewGroup pictures = openPromo();
        assertEquals(3, pictures.getChildCount());
        assertNull(shadowOf(promo).getNextStartedActivity());
    }
}
