/*
 * Tests the room's queue screen, which lists what the venue returns for get-playlist and loads it
 * again when the player reports a change. Edits are sent as player commands (prior, remove,
 * playPlaylist, stop), shown at once, and then confirmed by a reload counted in the venue log. The
 * second test pauses and resumes the screen many times in quick succession, then checks that
 * player messages still arrive and that two getPlaylist messages together list each song once.
 */
package id.co.solnoren.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

public class KaraokePlaylistActivityTest extends VenueTest {
    /**
     * Counts every get-playlist request for VIP1, with or without further query text.
     */
    private static long reloads() {
        return venue.log().stream().filter(line -> line.startsWith("GET /remote/get-playlist.php?room=VIP1")).count();
    }

    /** Waits until the player's getPlaylist has made the list load again, with these titles. */
    private static void awaitReload(ListView list, long before, String... titles) {
        // Both conditions are needed, since the local edit can already show the expected titles
        // before any reload happens.
        waitUntil(() -> reloads() > before && column(list, R.id.textView3).equals(Arrays.asList(titles)));
    }
    @Test
    public void roomQueueIsListedEditedAndReloaded() throws Exception {
        // Reserves karaoke rows 0 to 3; waiting for reserve=104 makes sure all four are queued
        // before the screen opens.
        pickSongs(R.id.imageView15a, 0, 1, 2, 3);
        awaitCommand("reserve=104");
        KaraokePlaylistActivity playlist = open(KaraokePlaylistActivity.class, new Intent().putExtra("caller", 1), R.id.imageView9a);
        ListView list = playlist.findViewById(R.id.listView1);
        awaitRows(list, 4);
        assertEquals(Arrays.asList("Bintang Malam", "Cinta Pertama", "Di Ujung Jalan", "Embun Pagi"), column(list, R.id.textView3));

        // move up on the first row does nothing
        list.performItemClick(null, 0, 0);
        list.getAdapter().getView(0, null, list).findViewById(R.id.imageView1).performClick();
        assertEquals("Bintang Malam", column(list, R.id.textView3).get(0));

        // Moving row 2 up shows the swap at once, sends prior=2 and is confirmed by a reload; the
        // earlier first-row attempt must have sent no prior=0.
        long before = reloads();
        list.performItemClick(null, 2, 0);
        list.getAdapter().getView(2, null, list).findViewById(R.id.imageView1).performClick();
        assertEquals(Arrays.asList("Bintang Malam", "Di Ujung Jalan", "Cinta Pertama", "Embun Pagi"), column(list, R.id.textView3));
        awaitCommand("prior=2");
        awaitReload(list, before, "Bintang Malam", "Di Ujung Jalan", "Cinta Pertama", "Embun Pagi");
        assertFalse(venue.log().contains("player 1234=prior=0"));

        before = reloads();
        // Removing row 3 sends remove=3, the row's position.
        list.performItemClick(null, 3, 0);
        list.getAdapter().getView(3, null, list).findViewById(R.id.imageView2).performClick();
        awaitCommand("remove=3");
        awaitReload(list, before, "Bintang Malam", "Di Ujung Jalan", "Cinta Pertama");

        before = reloads();
        // Play on row 1 takes Di Ujung Jalan, id 103, out of the list at once and sends
        // playPlaylist=103:1; stop then takes the first row out.
        list.performItemClick(null, 1, 0);
        playlist.findViewById(R.id.imageView9a).performClick();
        assertEquals(Arrays.asList("Bintang Malam", "Cinta Pertama"), column(list, R.id.textView3));
        awaitCommand("playPlaylist=103:1");
        awaitReload(list, before, "Bintang Malam", "Cinta Pertama");

        before = reloads();
        playlist.findViewById(R.id.imageView10a).performClick();
        assertEquals(Arrays.asList("Cinta Pertama"), column(list, R.id.textView3));
        awaitCommand("stop");
        awaitReload(list, before, "Cinta Pertama");

        // a song reserved elsewhere shows once the player says the queue changed
        before = reloads();
        toPlayer("reserve=111");
        awaitReload(list, before, "Cinta Pertama", "Yue Liang");
    }

    @Test
    public void quickPauseKeepsListeningAndOverlappingReloadsListEachSongOnce() throws Exception {
        // Two songs are queued before the pause and resume loop.
        pickSongs(R.id.imageView15a, 0, 1);
        awaitCommand("reserve=102");
        KaraokePlaylistActivity playlist = open(KaraokePlaylistActivity.class, new Intent().putExtra("caller", 1), R.id.imageView9a);
        ListView list = playlist.findViewById(R.id.listView1);
        awaitRows(list, 2);
        // each resume paused again at once, before its listener has bound, as by a short screen-off
        for (int i = 0; i < 20; i++) {
            resumed.pause();
            Thread.sleep(20);
            resumed.resume();
        }
        TextView volume = playlist.findViewById(R.id.textView1);
        // The message is sent again on every check until the screen shows 55, which proves the
        // screen is listening once more after the last resume.
        waitUntil(() -> {
            fromPlayer("volume=55");
            return volume.getText().toString().equals("55");
        });
        long before = reloads();
        // Two getPlaylist messages back to back start overlapping reloads; after the pause and
        // idle no alert dialog may show and each song must still be listed once.
        fromPlayer("getPlaylist");
        fromPlayer("getPlaylist");
        awaitReload(list, before, "Bintang Malam", "Cinta Pertama");
        Thread.sleep(300);
        idle();
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(Arrays.asList("Bintang Malam", "Cinta Pertama"), column(list, R.id.textView3));
    }
}
