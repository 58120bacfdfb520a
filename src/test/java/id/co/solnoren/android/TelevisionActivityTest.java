/*
 * Checks the television screen: six channels load even with slow response tails, a selected
 * channel plays by its id, the volume label starts from the player's value and steps by 5, and its
 * buttons open the remote as caller 4 and the home screen.
 */
package id.co.solnoren.android;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import java.util.Arrays;

public class TelevisionActivityTest extends VenueTest {
    @Test
    public void channelsPlayAndVolumeFollowPlayer() throws Exception {
        // Each HTTP response now holds back its last 5 bytes for 3 seconds, so the channel list
        // arrives in two parts.
        restartVenue("tailDelay=30", "tailDelay=3000");
        // The room's volume goes from 70 to 75 before the screen asks for it with getVolume.
        toPlayer("volUp");
        signIn();
        TelevisionActivity television = open(TelevisionActivity.class, R.id.imageView4a);
        TextView volume = television.findViewById(R.id.textView1);
        ListView list = television.findViewById(R.id.listView1);
        // a tap below the rows while the last channel is on its way selects nothing, and it still comes
        long tap = SystemClock.uptimeMillis();
        touch(list, MotionEvent.ACTION_DOWN, tap, 10, list.getHeight() - 1);
        touch(list, MotionEvent.ACTION_UP, tap, 10, list.getHeight() - 1);
        awaitRows(list, 6);
        assertEquals(Arrays.asList("Berita Satu", "Sport Channel"), column(list, R.id.textView1).subList(0, 2));
        awaitCommand("getVolume");
        waitUntil(() -> volume.getText().toString().equals("75"));

        // Row 1 is Sport Channel; the play button then sends that row's id.
        list.performItemClick(null, 1, 0);
        television.findViewById(R.id.imageView4a).performClick();
        awaitCommand("playTelevision=479");
        television.findViewById(R.id.imageView2a).performClick();
        television.findViewById(R.id.textView2).performClick();
        awaitCommand("volDown");
        assertEquals("70", volume.getText().toString());
        television.findViewById(R.id.textView3).performClick();
        awaitCommand("volUp");
        assertEquals("75", volume.getText().toString());

        television.findViewById(R.id.imageView1a).performClick();
        assertEquals(4, assertStarted(television, RemoteActivity.class).getIntExtra("caller", 0));
        television.findViewById(R.id.imageView3a).performClick();
        assertStarted(television, HomeActivity.class);
    }
}
