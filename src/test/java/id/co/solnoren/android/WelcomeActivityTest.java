/*
 * Checks the welcome screen: it compares its version with the server's Software-Version header and
 * asks for an update only when the server's is newer, signs in by room code through the Room-Name
 * header and stores code, room and player address, falls back to the second server port, and
 * clears the stored list filters on start.
 */
package id.co.solnoren.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;

public class WelcomeActivityTest extends VenueTest {
    private static String alertMessage() {
        return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void versionCheckAsksForUpdateOnlyWhenServerIsNewer() throws IOException {
        WelcomeActivity welcome = open(WelcomeActivity.class, R.id.textView1);
        View cover = welcome.findViewById(R.id.relativeLayout2);
        // Each open waits for the cover relativeLayout2 to turn invisible before looking for an
        // alert.
        waitUntil(() -> cover.getVisibility() == View.INVISIBLE);
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());

        // versions compare number by number: 1.9 is older than 1.12
        restartVenue("softwareVersion=1.12", "softwareVersion=1.9");
        WelcomeActivity newer = open(WelcomeActivity.class, R.id.textView1);
        View newerCover = newer.findViewById(R.id.relativeLayout2);
        waitUntil(() -> newerCover.getVisibility() == View.INVISIBLE);
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());

        // Each restart replaces the text the one before wrote, so 1.9 must be in place before it
        // becomes 1.12.1; a third number after 1.12 makes the server's version newer and brings
        // the alert.
        restartVenue("softwareVersion=1.9", "softwareVersion=1.12.1");
        WelcomeActivity outdated = open(WelcomeActivity.class, R.id.textView1);
        View outdatedCover = outdated.findViewById(R.id.relativeLayout2);
        waitUntil(() -> outdatedCover.getVisibility() == View.INVISIBLE);
        assertEquals("Silahkan update aplikasi terlebih dahulu!", alertMessage());
        // Besides the alert, the screen starts a VIEW intent for the app's market details page.
        Intent store = shadowOf(outdated).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=id.co.solnoren.android", store.getDataString());
    }

    @Test
    public void signInWithRoomCodeOpensHomeAndWrongCodeIsRefused() {
        WelcomeActivity welcome = open(WelcomeActivity.class, R.id.textView1);
        EditText code = welcome.findViewById(R.id.editText1);

        // A code the rooms file lacks gets an empty Room-Name header; the screen must then alert,
        // clear the field and leave no room name stored.
        code.setText("0000");
        welcome.findViewById(R.id.textView1).performClick();
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Code yang Anda masukkan salah. Silahkan coba lagi!", alertMessage());
        assertEquals("", code.getText().toString());
        assertEquals("", setting(R.string.preference_roomName));

        code.setText("99");
        // textView2 empties the field at once, so no wait comes before the check.
        welcome.findViewById(R.id.textView2).performClick();
        assertEquals("", code.getText().toString());

        code.setText("1234");
        welcome.findViewById(R.id.textView1).performClick();
        // peekNextStartedActivity looks without consuming the intent, leaving it for assertStarted
        // to pop.
        waitUntil(() -> shadowOf(welcome).peekNextStartedActivity() != null);
        assertStarted(welcome, HomeActivity.class);
        assertEquals("1234", setting(R.string.preference_code));
        assertEquals("VIP1", setting(R.string.preference_roomName));
        assertEquals("127.0.0.1", setting(R.string.preference_playerIP));
        // The sign-in also reports the code and screen width to log-android.php.
        assertTrue(venue.log().stream().anyMatch(line -> line.startsWith("GET /remote/log-android.php?code=1234&width=")));

        HomeActivity home = open(HomeActivity.class, R.id.imageView1a);
        assertEquals(".:: VIP1 ::.", ((android.widget.TextView) home.findViewById(R.id.textView4)).getText().toString());
    }

    @Test
    public void signInFallsBackToSecondServerWhenFirstIsDown() throws IOException {
        // Only port 18082 listens, so sign-in must succeed through the second address with no
        // alert.
        restartVenue("serverPorts=18081,18082", "serverPorts=18082");
        WelcomeActivity welcome = open(WelcomeActivity.class, R.id.textView1);
        ((EditText) welcome.findViewById(R.id.editText1)).setText("1234");
        welcome.findViewById(R.id.textView1).performClick();
        waitUntil(() -> shadowOf(welcome).peekNextStartedActivity() != null);
        assertStarted(welcome, HomeActivity.class);
        assertEquals("VIP1", setting(R.string.preference_roomName));
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void startClearsEveryListFilter() {
        int[] filters = {R.string.preference_karaokeHitNewPopular, R.string.preference_karaokeCategory,
                R.string.preference_movieHitNewPopular, R.string.preference_movieCountry, R.string.preference_movieGenre};
        // Each filter is set to 3 first so that clearing shows; setting returns an empty string
        // for a missing key, so removal and an empty value both pass.
        for (int filter : filters) {
            setting(filter, "3");
        }
        open(WelcomeActivity.class, R.id.textView1);
        for (int filter : filters) {
            waitUntil(() -> setting(filter).isEmpty());
        }
    }
}
