/*
 * Tests My Playlist against both its list and the my_playlist table: songs added from karaoke rows
 * 5, 0, 2 and 1 appear in that order, moving a row up and removing a row change screen and table
 * alike, and play and stop reach the player.
 */
package id.co.solnoren.android;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ListView;

import org.junit.Test;

import id.co.solnoren.android.library.SQLHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class KaraokeMyPlaylistActivityTest extends VenueTest {
    /**
     * Reads titles in playOrder and asserts that playOrder counts 0, 1, 2 and on without gaps, so
     * every move or remove must renumber the rows it leaves behind.
     */
    private static List<String> storedTitles(android.content.Context context) {
        List<String> titles = new ArrayList<>();
        SQLiteDatabase db = new SQLHelper(context).getReadableDatabase();
        try (Cursor cursor = db.rawQuery("SELECT title1, playOrder FROM my_playlist ORDER BY playOrder", null)) {
            while (cursor.moveToNext()) {
                assertEquals(titles.size(), cursor.getInt(1));
                titles.add(cursor.getString(0));
            }
        }
        db.close();
        return titles;
    }

    @Test
    public void ownPlaylistKeepsTheOrderAddedThroughMovesAndRemoves() {
        pickSongs(R.id.imageView19a, 5, 0, 2, 1);
        KaraokeMyPlaylistActivity mine = open(KaraokeMyPlaylistActivity.class, new Intent().putExtra("caller", 2), R.id.imageView9a);
        ListView list = mine.findViewById(R.id.listView1);
        assertEquals(Arrays.asList("Autumn Rain", "Bintang Malam", "Di Ujung Jalan", "Cinta Pertama"), column(list, R.id.textView3));

        // Move up on row 0 leaves it in place; move up on row 2 puts Di Ujung Jalan above Bintang
        // Malam.
        list.performItemClick(null, 0, 0);
        list.getAdapter().getView(0, null, list).findViewById(R.id.imageView1).performClick();
        list.performItemClick(null, 2, 0);
        list.getAdapter().getView(2, null, list).findViewById(R.id.imageView1).performClick();
        List<String> moved = Arrays.asList("Autumn Rain", "Di Ujung Jalan", "Bintang Malam", "Cinta Pertama");
        assertEquals(moved, column(list, R.id.textView3));
        assertEquals(moved, storedTitles(mine));

        // Removing row 0 drops Autumn Rain, and the rest are renumbered from 0.
        list.performItemClick(null, 0, 0);
        list.getAdapter().getView(0, null, list).findViewById(R.id.imageView2).performClick();
        List<String> removed = Arrays.asList("Di Ujung Jalan", "Bintang Malam", "Cinta Pertama");
        assertEquals(removed, column(list, R.id.textView3));
        assertEquals(removed, storedTitles(mine));

        // Row 1 now holds Bintang Malam, id 101, so play sends playPlaylist=101:1; after stop the
        // adapter's selectedPosition is back at 0.
        list.performItemClick(null, 1, 0);
        mine.findViewById(R.id.imageView9a).performClick();
        awaitCommand("playPlaylist=101:1");
        mine.findViewById(R.id.imageView10a).performClick();
        awaitCommand("stop");
        assertEquals(0, ((id.co.solnoren.android.library.SonglistAdapter) list.getAdapter()).selectedPosition);
    }
}
