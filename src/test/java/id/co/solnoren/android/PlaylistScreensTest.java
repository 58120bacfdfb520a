/*
 * Runs the same checks on the room playlist screen and the My Playlist screen, which share a
 * control bar and a menu. openScreen signs in, opens the given class with a caller extra and keeps
 * it in screen for the other helpers. The control checks go both ways: buttons send commands and
 * update the volume and vocal picture at once, and messages passed to fromPlayer update the same
 * views. The ways-out checks show where each screen leads, which caller extra it passes on, and
 * that back depends on the caller the screen was opened with.
 */
package id.co.solnoren.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;

/** What the room's playlist and My Playlist screens share: player controls and ways out. */
public class PlaylistScreensTest extends VenueTest {
    private Activity screen;

    private Activity openScreen(Class<? extends Activity> type, int caller) {
        signIn();
        screen = open(type, new Intent().putExtra("caller", caller), R.id.imageView9a);
        return screen;
    }

    /**
     * Scopes the lookup to the container so the click reaches the view inside that panel.
     */
    private void click(int containerId, int id) {
        screen.findViewById(containerId).findViewById(id).performClick();
    }

    private String volume() {
        return ((TextView) screen.findViewById(R.id.textView1)).getText().toString();
    }

    /**
     * Returns the drawable resource the vocal button's picture was created from, as recorded by
     * Robolectric's shadow.
     */
    private int vocalPicture() {
        return shadowOf(((ImageView) screen.findViewById(R.id.imageView2)).getDrawable()).getCreatedFromResId();
    }

    private void controlsSendCommandsAndFollowPlayer(Class<? extends Activity> type) throws Exception {
        openScreen(type, 1);
        // On opening, the screen asks getEffectVocalVolume, and the answer shows volume 70 with
        // the button_vocal picture.
        awaitCommand("getEffectVocalVolume");
        waitUntil(() -> vocalPicture() == R.drawable.button_vocal);
        assertEquals("70", volume());

        screen.findViewById(R.id.imageView2a).performClick();
        awaitCommand("vocal");
        assertEquals(R.drawable.button_vocal_2, vocalPicture());
        // Effect buttons textView7 to textView10 in linearLayout2 send effect=1 to effect=4 by
        // index.
        int[] effects = {R.id.textView7, R.id.textView8, R.id.textView9, R.id.textView10};
        for (int i = 0; i < effects.length; i++) {
            click(R.id.linearLayout2, effects[i]);
            awaitCommand("effect=" + (i + 1));
        }
        // textView11 lowers 70 to 65 and textView12 raises it back; the display changes together
        // with the command.
        click(R.id.linearLayout3, R.id.textView11);
        awaitCommand("volDown");
        assertEquals("65", volume());
        click(R.id.linearLayout3, R.id.textView12);
        awaitCommand("volUp");
        assertEquals("70", volume());
        int[] buttons = {R.id.imageView7a, R.id.imageView11a, R.id.imageView8a};
        String[] commands = {"seekBackward", "seekForward", "pause"};
        clickEach(screen, buttons, commands);

        // vocal=1 from the player brings back button_vocal, volume=40 shows 40, and the combined
        // effectVocalVolume message sets 55 and returns the picture to button_vocal_2.
        fromPlayer("vocal=1");
        waitUntil(() -> vocalPicture() == R.drawable.button_vocal);
        fromPlayer("volume=40");
        waitUntil(() -> volume().equals("40"));
        fromPlayer("effectVocalVolume=1;0;55");
        waitUntil(() -> volume().equals("55"));
        assertEquals(R.drawable.button_vocal_2, vocalPicture());
        // After effect=3 from the player, opening the effect panel with imageView3a must show the
        // third effect, textView9, in white.
        fromPlayer("effect=3");
        screen.findViewById(R.id.imageView3a).performClick();
        TextView effect3 = screen.findViewById(R.id.linearLayout2).findViewById(R.id.textView9);
        waitUntil(() -> effect3.getCurrentTextColor() == Color.WHITE);
    }

    @Test
    public void roomPlaylistControls() throws Exception {
        controlsSendCommandsAndFollowPlayer(KaraokePlaylistActivity.class);
    }

    @Test
    public void myPlaylistControls() throws Exception {
        controlsSendCommandsAndFollowPlayer(KaraokeMyPlaylistActivity.class);
    }

    private void menuOpensKaraokeWithListMode() {
        // Each menu entry opens karaoke with its list mode stored: textView2 stores an empty value
        // and textView3 to textView5 store 1, 2 and 3. x is set first so a value left over from
        // the previous click cannot pass.
        int[] modes = {R.id.textView2, R.id.textView3, R.id.textView4, R.id.textView5};
        String[] values = {"", "1", "2", "3"};
        for (int i = 0; i < modes.length; i++) {
            setting(R.string.preference_karaokeHitNewPopular, "x");
            click(R.id.linearLayout1, modes[i]);
            assertStarted(screen, KaraokeActivity.class);
            assertEquals(values[i], setting(R.string.preference_karaokeHitNewPopular));
        }
        screen.findViewById(R.id.imageView6a).performClick();
        assertStarted(screen, HomeActivity.class);
    }

    private void back() {
        // A lone key-up is enough for these screens to go back.
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void roomPlaylistWaysOut() {
        // The room playlist passes caller 2 to Remote and 3 to My Playlist; opened with caller 1,
        // back leads to Karaoke.
        openScreen(KaraokePlaylistActivity.class, 1);
        menuOpensKaraokeWithListMode();
        screen.findViewById(R.id.imageView5a).performClick();
        assertEquals(2, assertStarted(screen, RemoteActivity.class).getIntExtra("caller", 0));
        screen.findViewById(R.id.textView13).performClick();
        assertEquals(3, assertStarted(screen, KaraokeMyPlaylistActivity.class).getIntExtra("caller", 0));
        back();
        assertStarted(screen, KaraokeActivity.class);
    }

    @Test
    public void myPlaylistWaysOut() {
        // My Playlist passes caller 5 to Remote and 2 to the room playlist; back leads Home when
        // opened with caller 1 and to Karaoke when opened with caller 3.
        openScreen(KaraokeMyPlaylistActivity.class, 1);
        menuOpensKaraokeWithListMode();
        screen.findViewById(R.id.imageView5a).performClick();
        assertEquals(5, assertStarted(screen, RemoteActivity.class).getIntExtra("caller", 0));
        click(R.id.linearLayout1, R.id.textView6);
        assertEquals(2, assertStarted(screen, KaraokePlaylistActivity.class).getIntExtra("caller", 0));
        back();
        assertStarted(screen, HomeActivity.class);
        openScreen(KaraokeMyPlaylistActivity.class, 3);
        back();
        assertStarted(screen, KaraokeActivity.class);
    }
}
