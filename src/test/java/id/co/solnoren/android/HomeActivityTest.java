/*
 * Tests the Home screen against the venue: its room-status polling, its tiles and its back-key
 * exit dialog. Polling is counted by filtering the venue log for the get-apa request for room
 * VIP1, and the main looper's clock is moved one second at a time so each poll can be seen
 * arriving. Closing the room is done by rewriting VIP1's status in the rooms.tsv data file from
 * buka to tutup, after which Home must start Welcome and leave the stored code empty.
 */
package id.co.solnoren.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;

public class HomeActivityTest extends VenueTest {
    /**
     * Moves the main looper's clock on by one second, running whatever falls due, and always
     * returns true so it can be chained with && or negated inside a waitUntil condition purely for
     * that side effect.
     */
    private static boolean secondsPass() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return true;
    }

    /**
     * Counts whole log lines that equal the VIP1 status request exactly; a request for another
     * room or with extra query text is not counted.
     */
    private static long asks() {
        return venue.log().stream().filter(line -> line.equals("GET /remote/get-apa.php?room=VIP1")).count();
    }

    @Test
    public void roomWatchSendsGuestBackToWelcomeOnceRoomCloses() throws Exception {
        signIn();
        HomeActivity home = open(HomeActivity.class, R.id.imageView1a);
        // a second ask means the first answer, "buka", has come back and changed nothing
        waitUntil(() -> secondsPass() && asks() >= 2);
        // The poll's answer of buka must leave the stored code 1234 in place and start no other
        // screen.
        assertEquals("1234", setting(R.string.preference_code));
        assertEquals(null, shadowOf(home).peekNextStartedActivity());

        // paused and resumed within the second, as by a short screen-off: still one ask a second
        resumed.pause();
        resumed.resume();
        // Snapshot after the resume: each of the three seconds must add exactly one ask, so a
        // resume that left a second polling loop running would push the count past before + 3.
        long before = asks();
        for (int second = 1; second <= 3; second++) {
            long asked = before + second;
            // the clock moves a second at a time until this ask comes, and no further
            waitUntil(() -> asks() >= asked || !secondsPass());
        }
        // waitUntil only proves at least before + 3 asks; the sleep and idle give any surplus ask
        // time to arrive so the exact equality can catch it.
        Thread.sleep(300);
        idle();
        assertEquals(before + 3, asks());

        String rooms = Files.readString(data.resolve("rooms.tsv"));
        // Only VIP1's row changes, and the loop keeps moving the clock a second per check until
        // Home starts another screen.
        Files.writeString(data.resolve("rooms.tsv"), rooms.replace("VIP1\tbuka", "VIP1\ttutup"));
        waitUntil(() -> secondsPass() && shadowOf(home).peekNextStartedActivity() != null);
        assertStarted(home, WelcomeActivity.class);
        assertEquals("", setting(R.string.preference_code));
    }

    @Test
    public void tilesOpenTheirScreens() {
        signIn();
        HomeActivity home = open(HomeActivity.class, R.id.imageView1a);
        // Each karaoke entry point stores its own list mode: the main tile stores an empty value
        // and textView1, textView2, textView3 store 2, 1 and 3. The setting is reset to x before
        // every click so a value left by the previous click cannot pass the check.
        int[] filters = {R.id.imageView1a, R.id.textView1, R.id.textView2, R.id.textView3};
        String[] values = {"", "2", "1", "3"};
        for (int i = 0; i < filters.length; i++) {
            setting(R.string.preference_karaokeHitNewPopular, "x");
            home.findViewById(filters[i]).performClick();
            assertStarted(home, KaraokeActivity.class);
            assertEquals(values[i], setting(R.string.preference_karaokeHitNewPopular));
        }
        home.findViewById(R.id.imageView2a).performClick();
        assertStarted(home, MovieActivity.class);
        home.findViewById(R.id.imageView3a).performClick();
        assertStarted(home, TelevisionActivity.class);
        home.findViewById(R.id.imageView4a).performClick();
        assertStarted(home, PromoActivity.class);
        home.findViewById(R.id.imageView5a).performClick();
        assertStarted(home, AboutActivity.class);
        home.findViewById(R.id.relativeLayout2).performClick();
        // The My Playlist shortcut starts that screen with a caller extra of 1.
        assertEquals(1, assertStarted(home, KaraokeMyPlaylistActivity.class).getIntExtra("caller", 0));
        home.findViewById(R.id.imageView6a).performClick();
        // The imageView6a tile starts no checked screen; it is checked only by the call command
        // reaching the player.
        awaitCommand("call");
    }

    @Test
    public void backAsksBeforeLeaving() {
        signIn();
        HomeActivity home = open(HomeActivity.class, R.id.imageView1a);
        // The first back press raises a dialog asking Keluar? instead of leaving.
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Keluar?", ((android.widget.TextView) dialog.findViewById(R.id.textView1)).getText().toString());

        // relativeLayout3 closes the dialog and Home starts nothing.
        dialog.findViewById(R.id.relativeLayout3).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(null, shadowOf(home).peekNextStartedActivity());

        // A lone key-up is enough to raise the dialog again; relativeLayout2 then leaves through a
        // MAIN intent with the HOME category, that is, to the launcher.
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        Dialog again = ShadowDialog.getLatestDialog();
        again.findViewById(R.id.relativeLayout2).performClick();
        assertFalse(again.isShowing());
        Intent launcher = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, launcher.getAction());
        assertTrue(launcher.hasCategory(Intent.CATEGORY_HOME));
    }
}
