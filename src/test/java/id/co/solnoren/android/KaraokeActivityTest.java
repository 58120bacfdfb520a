/*
 * Tests the karaoke song list screen against the venue: searching by title or artist, switching
 * between Songlist, Hit and New modes, loading more rows on scroll, the category dialog, the
 * player control buttons and adding songs to My Playlist. Every test signs in and opens the screen
 * through openKaraoke, which keeps it in the karaoke field for the helpers that read its views.
 * Rows are awaited with awaitRows and titles read from each row's textView3 through column, so the
 * expectations follow the venue's song data: the first list holds 20 rows and one scroll brings it
 * to 30.
 */
package id.co.solnoren.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import id.co.solnoren.android.library.SQLHelper;


public class KaraokeActivityTest extends VenueTest {
    /**
     * Set by openKaraoke; list, text and title all read from it, so they only work after
     * openKaraoke has run.
     */
    private KaraokeActivity karaoke;

    private KaraokeActivity openKaraoke() {
        signIn();
        karaoke = open(KaraokeActivity.class, R.id.imageView19a);
        return karaoke;
    }

    private ListView list() {
        return karaoke.findViewById(R.id.listView1);
    }

    /**
     * Reads the shown text of a view on the karaoke screen; the cast throws ClassCastException if
     * the id is not a TextView.
     */
    private String text(int id) {
        return ((TextView) karaoke.findViewById(id)).getText().toString();
    }

    /** Column 3 of the row: the title. */
    private String title(int position) {
        return column(list(), R.id.textView3).get(position);
    }

    @Test
    public void songListFollowsSearchTextSearchFieldListModeAndScroll() throws InterruptedException {
        openKaraoke();
        // Default list in Songlist mode: 20 rows with Bintang Malam first.
        awaitRows(list(), 20);
        assertEquals("Bintang Malam", title(0));

        EditText search = karaoke.findViewById(R.id.editText1);
        // a search that matches nothing ends its load instead of reading on
        search.setText("zzz");
        awaitRows(list(), 0);
        // Scans every live thread's stack for a frame of the nested KaraokeActivity$Songlist
        // class, and passes only once no thread is left running it.
        waitUntil(() -> Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream)
                .noneMatch(frame -> frame.getClassName().equals(KaraokeActivity.class.getName() + "$Songlist")));
        // Search text holding an ampersand and a space must still find its single match.
        search.setText("Sun & M");
        awaitRows(list(), 1);
        assertEquals("Sun & Moon", title(0));
        // a tap below the only row selects nothing, and the next list still comes
        long tap = SystemClock.uptimeMillis();
        touch(list(), MotionEvent.ACTION_DOWN, tap, 10);
        touch(list(), MotionEvent.ACTION_UP, tap, 10);
        search.setText("b");
        // Title search for b gives three rows, and imageView5, which empties the search when
        // clicked below, becomes visible once there is text.
        awaitRows(list(), 3);
        assertEquals("Balonku", title(2));
        assertEquals(View.VISIBLE, karaoke.findViewById(R.id.imageView5).getVisibility());

        // textView16 switches the field to artist search: the hint becomes Artist and the same
        // text b now matches two rows, the first by Budi Santoso.
        karaoke.findViewById(R.id.textView16).performClick();
        assertEquals("Artist", search.getHint().toString());
        awaitRows(list(), 2);
        assertEquals("Budi Santoso", column(list(), R.id.textView1).get(0));

        karaoke.findViewById(R.id.imageView5).performClick();
        assertEquals("", search.getText().toString());
        awaitRows(list(), 20);

        karaoke.findViewById(R.id.textView17).performClick();
        // imageView1a opens the mode menu in linearLayout1; textView6 picks New, stores 2, hides
        // the menu again and lists 9 rows with Mimpi Indah eighth.
        karaoke.findViewById(R.id.imageView1a).performClick();
        assertEquals(View.VISIBLE, karaoke.findViewById(R.id.linearLayout1).getVisibility());
        karaoke.findViewById(R.id.linearLayout1).findViewById(R.id.textView6).performClick();
        assertEquals("New", text(R.id.textView2));
        assertEquals("2", setting(R.string.preference_karaokeHitNewPopular));
        assertEquals(View.INVISIBLE, karaoke.findViewById(R.id.linearLayout1).getVisibility());
        awaitRows(list(), 9);
        assertEquals("Mimpi Indah", title(7));

        karaoke.findViewById(R.id.imageView1a).performClick();
        karaoke.findViewById(R.id.linearLayout1).findViewById(R.id.textView5).performClick();
        // Hit stores 1 and must list exactly these ten titles in this order, so any change in how
        // hits are ordered fails here.
        assertEquals("Hit", text(R.id.textView2));
        assertEquals("1", setting(R.string.preference_karaokeHitNewPopular));
        awaitRows(list(), 10);
        assertEquals(Arrays.asList("Bintang Malam", "Cinta Pertama", "Autumn Rain", "Call Me Tonight", "Yue Liang",
                "Dil Se Dil", "Saranghae", "Ai Pia Chia E Ya", "Kembali Padamu", "Just Like You"), column(list(), R.id.textView3));

        karaoke.findViewById(R.id.imageView1a).performClick();
        karaoke.findViewById(R.id.linearLayout1).findViewById(R.id.textView4).performClick();
        // Songlist brings back the default 20 rows before the scroll check.
        assertEquals("Songlist", text(R.id.textView2));
        awaitRows(list(), 20);
        // Each gesture is a down followed by moves; the first brings the list from 20 to 30 rows,
        // and the second starts while that page is still loading.
        long now = SystemClock.uptimeMillis();
        touch(list(), MotionEvent.ACTION_DOWN, now, 10);
        touch(list(), MotionEvent.ACTION_MOVE, now, 10);
        touch(list(), MotionEvent.ACTION_MOVE, now, 10);
        // a second scroll while that page loads asks for it again instead of listing it twice
        touch(list(), MotionEvent.ACTION_UP, now, 10);
        touch(list(), MotionEvent.ACTION_DOWN, now, 10);
        touch(list(), MotionEvent.ACTION_MOVE, now, 10);
        awaitRows(list(), 30);
        // The pause and idle give a duplicate page time to land, so a count of exactly 30 proves
        // the page was listed once.
        Thread.sleep(300);
        idle();
        assertEquals(30, list().getAdapter().getCount());
        assertEquals("Just Like You", title(29));
    }

    @Test
    public void categoryDialogStoresPickAndReopensKaraokeFiltered() {
        // Stored before opening, so the screen starts with category 2 and shows Barat.
        setting(R.string.preference_karaokeCategory, "2");
        openKaraoke();
        assertEquals("Barat", text(R.id.textView1));
        karaoke.findViewById(R.id.imageView10a).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView categories = dialog.findViewById(R.id.listView1);
        // The dialog offers 14 categories, and the stored one at position 2 must be drawn with a
        // different background color from position 0.
        assertEquals(14, categories.getAdapter().getCount());
        View barat = categories.getAdapter().getView(2, null, categories);
        View all = categories.getAdapter().getView(0, null, categories);
        assertNotEquals(((ColorDrawable) all.getBackground()).getColor(), ((ColorDrawable) barat.getBackground()).getColor());

        // Picking position 3 closes the dialog, stores 3 and restarts KaraokeActivity, which on
        // reopening shows Mandarin and only its two songs.
        categories.performItemClick(null, 3, 3);
        assertFalse(dialog.isShowing());
        assertEquals("3", setting(R.string.preference_karaokeCategory));
        assertStarted(karaoke, KaraokeActivity.class);

        openKaraoke();
        assertEquals("Mandarin", text(R.id.textView1));
        awaitRows(list(), 2);
        assertEquals("Yue Liang", title(0));
        assertEquals("Hai Kuo Tian Kong", title(1));
    }

    @Test
    public void playerControlsSendTheirCommands() throws Exception {
        // volDown is given to toPlayer before the screen opens, so the volume the screen fetches
        // with getEffectVocalVolume reads 65, one step of five below the 70 seen in the playlist
        // screens.
        toPlayer("volDown");
        openKaraoke();
        awaitCommand("getEffectVocalVolume");
        waitUntil(() -> text(R.id.textView3).equals("65"));
        ImageView vocal = karaoke.findViewById(R.id.imageView11);
        assertEquals(R.drawable.button_vocal, shadowOf(vocal.getDrawable()).getCreatedFromResId());
        awaitRows(list(), 20);

        // With no row selected, imageView15a sends no reserve; only the pause from imageView8a
        // reaches the player.
        karaoke.findViewById(R.id.imageView15a).performClick();
        karaoke.findViewById(R.id.imageView8a).performClick();
        awaitCommand("pause");
        assertFalse(venue.log().stream().anyMatch(line -> line.startsWith("player 1234=reserve")));

        // Reserve and play use the selected row's song id: row 1 carries 102 and row 0 carries
        // 101.
        list().performItemClick(null, 1, 0);
        karaoke.findViewById(R.id.imageView15a).performClick();
        awaitCommand("reserve=102");
        list().performItemClick(null, 0, 0);
        karaoke.findViewById(R.id.imageView14a).performClick();
        awaitCommand("play=101");

        int[] buttons = {R.id.imageView17a, R.id.imageView7a, R.id.imageView16a, R.id.imageView18a, R.id.textView9, R.id.textView10, R.id.textView11, R.id.textView12};
        String[] commands = {"stop", "seekBackward", "seekForward", "call", "effect=1", "effect=2", "effect=3", "effect=4"};
        // The two arrays are paired by index, each button with the command it must send.
        clickEach(karaoke, buttons, commands);

        // The vocal toggle also swaps the button picture to button_vocal_2.
        karaoke.findViewById(R.id.imageView11a).performClick();
        awaitCommand("vocal");
        assertEquals(R.drawable.button_vocal_2, shadowOf(vocal.getDrawable()).getCreatedFromResId());
        // imageView3a opens the volume panel: textView14 raises 65 to 70, and two clicks on
        // textView13 lower it to 60, five per step, with linearLayout3 still showing.
        karaoke.findViewById(R.id.imageView3a).performClick();
        karaoke.findViewById(R.id.textView14).performClick();
        awaitCommand("volUp");
        assertEquals("70", text(R.id.textView3));
        karaoke.findViewById(R.id.textView13).performClick();
        karaoke.findViewById(R.id.textView13).performClick();
        assertEquals("60", text(R.id.textView3));
        assertEquals(View.VISIBLE, karaoke.findViewById(R.id.linearLayout3).getVisibility());
    }

    @Test
    public void buttonsAndBackOpenTheOtherScreens() {
        openKaraoke();
        // Each button's target is checked along with its caller extra: Remote and the room
        // playlist get 1, My Playlist gets 2, and both imageView13a and back lead Home.
        karaoke.findViewById(R.id.imageView12a).performClick();
        assertEquals(1, assertStarted(karaoke, RemoteActivity.class).getIntExtra("caller", 0));
        karaoke.findViewById(R.id.imageView13a).performClick();
        assertStarted(karaoke, HomeActivity.class);
        karaoke.findViewById(R.id.textView8).performClick();
        assertEquals(1, assertStarted(karaoke, KaraokePlaylistActivity.class).getIntExtra("caller", 0));
        karaoke.findViewById(R.id.textView15).performClick();
        assertEquals(2, assertStarted(karaoke, KaraokeMyPlaylistActivity.class).getIntExtra("caller", 0));
        karaoke.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertStarted(karaoke, HomeActivity.class);
    }

    @Test
    public void addToMyPlaylistStoresEachSongOnceInTheOrderAdded() {
        openKaraoke();
        awaitRows(list(), 20);
        // Row 5 is picked twice but stored once: the table ends with two songs, 106 (Autumn Rain)
        // at playOrder 0 and 101 at playOrder 1, in the order first added.
        int[] picks = {5, 0, 5};
        for (int pick : picks) {
            list().performItemClick(null, pick, 0);
            karaoke.findViewById(R.id.imageView19a).performClick();
        }
        // Reads my_playlist directly through SQLHelper rather than the screen, closing the cursor
        // before the database.
        SQLiteDatabase db = new SQLHelper(karaoke).getReadableDatabase();
        try (Cursor cursor = db.rawQuery("SELECT idMusic, title1, playOrder FROM my_playlist ORDER BY playOrder", null)) {
            assertEquals(2, cursor.getCount());
            assertTrue(cursor.moveToNext());
            assertEquals(106, cursor.getInt(0));
            assertEquals("Autumn Rain", cursor.getString(1));
            assertEquals(0, cursor.getInt(2));
            assertTrue(cursor.moveToNext());
            assertEquals(101, cursor.getInt(0));
            assertEquals(1, cursor.getInt(2));
        }
        db.close();
    }
}
