/*
 * Checks the remote screen against the room's player over UDP: each button sends its command, the
 * lamp and score labels follow both the screen's own toggles and the player's reports, the back
 * button and Back return to the screen the caller extra names, and the record dialogs send only
 * when confirmed.
 */
package id.co.solnoren.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

public class RemoteActivityTest extends VenueTest {
    private RemoteActivity remote;

    private RemoteActivity openRemote(int caller) {
        signIn();
        remote = open(RemoteActivity.class, new Intent().putExtra("caller", caller), R.id.relativeLayout10);
        return remote;
    }

    private String label(int id) {
        return ((TextView) remote.findViewById(id)).getText().toString();
    }

    @Test
    public void buttonsSendCommandsAndLampScoreFollowPlayer() throws Exception {
        // Turning the lamp on before the screen opens makes getLampScore answer lampScore=1;0,
        // hence labels On and Off.
        toPlayer("lampOn");
        openRemote(1);
        awaitCommand("getLampScore");
        waitUntil(() -> label(R.id.textView1).equals("On") && label(R.id.textView2).equals("Off"));

        // buttons and commands pair by index, and clickEach waits for each command in turn; the
        // effect buttons do not follow layout order, so relativeLayout3 sends effect=1 and
        // relativeLayout2 effect=2.
        int[] buttons = {R.id.imageView4, R.id.imageView5, R.id.imageView6, R.id.imageView7, R.id.imageView8, R.id.imageView9,
                R.id.relativeLayout2, R.id.relativeLayout3, R.id.relativeLayout4, R.id.relativeLayout5,
                R.id.relativeLayout11, R.id.relativeLayout12, R.id.relativeLayout13};
        String[] commands = {"tempoUp", "tempoDown", "keyUp", "keyDown", "volUp", "volDown",
                "effect=2", "effect=1", "effect=3", "effect=4", "volMic1", "volMic2", "volMic3"};
        clickEach(remote, buttons, commands);

        // a label that reads On turns the player's lamp or score off, any other text turns it on
        remote.findViewById(R.id.relativeLayout6).performClick();
        awaitCommand("lampOff");
        assertEquals("Off", label(R.id.textView1));
        remote.findViewById(R.id.relativeLayout6).performClick();
        // the first lampOn in the log is the one that set the player up
        waitUntil(() -> Collections.frequency(venue.log(), "player 1234=lampOn") == 2);
        assertEquals("On", label(R.id.textView1));
        remote.findViewById(R.id.relativeLayout7).performClick();
        awaitCommand("scoreOn");
        assertEquals("On", label(R.id.textView2));
        remote.findViewById(R.id.relativeLayout7).performClick();
        awaitCommand("scoreOff");
        assertEquals("Off", label(R.id.textView2));

        // These datagrams go to the screen's own port as if the player reported a change with no
        // command from the screen, and the labels must follow.
        fromPlayer("lamp=0");
        waitUntil(() -> label(R.id.textView1).equals("Off"));
        fromPlayer("score=1");
        waitUntil(() -> label(R.id.textView2).equals("On"));
    }

    @Test
    public void backAndItsButtonReturnToTheCaller() {
        Class<?>[] callers = {KaraokeActivity.class, KaraokePlaylistActivity.class, MovieActivity.class, TelevisionActivity.class, KaraokeMyPlaylistActivity.class};
        // caller runs from 1, so caller n must return to callers[n - 1]; each openRemote pauses
        // the screen opened before it.
        for (int caller = 1; caller <= callers.length; caller++) {
            openRemote(caller);
            remote.findViewById(R.id.relativeLayout10).performClick();
            assertStarted(remote, callers[caller - 1]);
        }
        // Back on the last screen opened, caller 5, returns to KaraokeMyPlaylistActivity just as
        // its button did.
        remote.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertStarted(remote, KaraokeMyPlaylistActivity.class);
    }

    /**
     * Taps a record button and checks the title of the dialog it opened; in these dialogs
     * relativeLayout2 confirms and relativeLayout3 declines.
     */
    private Dialog record(int button, String title) {
        remote.findViewById(button).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(title, ((TextView) dialog.findViewById(R.id.textView1)).getText().toString());
        return dialog;
    }

    @Test
    public void recordDialogSendsOnlyOnYes() {
        openRemote(1);
        Dialog audio = record(R.id.relativeLayout8, "Record Audio");
        audio.findViewById(R.id.relativeLayout2).performClick();
        assertFalse(audio.isShowing());
        awaitCommand("recAudio");

        Dialog video = record(R.id.relativeLayout9, "Record Video");
        video.findViewById(R.id.relativeLayout3).performClick();
        assertFalse(video.isShowing());
        video = record(R.id.relativeLayout9, "Record Video");
        video.findViewById(R.id.relativeLayout2).performClick();
        awaitCommand("recVideo");
        // Exactly one recVideo in the log shows the declined dialog sent none and only the
        // confirmed one did.
        assertEquals(1, venue.log().stream().filter(line -> line.equals("player 1234=recVideo")).count());
    }
}
