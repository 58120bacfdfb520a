/*
 * Tests the movie screen: title search with more rows on scroll, the genre and country filter
 * dialogs, and the player buttons. The pick helper opens a filter dialog, checks its size and that
 * the stored choice is highlighted, picks a position and expects the screen to restart itself, so
 * each test reopens the screen to read the filtered result. Volume is fetched from the player with
 * getVolume and moves in steps of five.
 */
package id.co.solnoren.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

public class MovieActivityTest extends VenueTest {
    /**
     * Set by openMovies and read by text and pick, so both need openMovies to have run.
     */
    private MovieActivity movie;

    private ListView openMovies() {
        signIn();
        movie = open(MovieActivity.class, R.id.imageView13a);
        return movie.findViewById(R.id.listView1);
    }

    private String text(int id) {
        return ((TextView) movie.findViewById(id)).getText().toString();
    }

    @Test
    public void movieListFollowsSearchTextAndScroll() throws InterruptedException {
        ListView list = openMovies();
        // First list: 20 movies, with Air Mata Ibu first by title in textView1.
        awaitRows(list, 20);
        assertEquals("Air Mata Ibu", column(list, R.id.textView1).get(0));

        EditText search = movie.findViewById(R.id.editText1);
        // An unmatched search empties the list, Love & W checks text holding an ampersand, and b
        // matches only Bayangan Malam while showing imageView7, which empties the search.
        search.setText("zzz");
        awaitRows(list, 0);
        search.setText("Love & W");
        awaitRows(list, 1);
        assertEquals(Arrays.asList("Love & War"), column(list, R.id.textView1));
        search.setText("b");
        awaitRows(list, 1);
        assertEquals(Arrays.asList("Bayangan Malam"), column(list, R.id.textView1));
        assertEquals(View.VISIBLE, movie.findViewById(R.id.imageView7).getVisibility());
        // a tap below the only row selects nothing, and the next list still comes
        long tap = SystemClock.uptimeMillis();
        touch(list, MotionEvent.ACTION_DOWN, tap, 10);
        touch(list, MotionEvent.ACTION_UP, tap, 10);
        movie.findViewById(R.id.imageView7).performClick();
        assertEquals("", search.getText().toString());
        awaitRows(list, 20);

        // The first drag brings the list from 20 to 23 rows, so the further load adds only three;
        // the second drag starts while it is loading.
        long now = SystemClock.uptimeMillis();
        touch(list, MotionEvent.ACTION_DOWN, now, 10);
        touch(list, MotionEvent.ACTION_MOVE, now, 10);
        touch(list, MotionEvent.ACTION_MOVE, now, 10);
        // a second scroll while that page loads asks for it again instead of listing it twice
        touch(list, MotionEvent.ACTION_UP, now, 10);
        touch(list, MotionEvent.ACTION_DOWN, now, 10);
        touch(list, MotionEvent.ACTION_MOVE, now, 10);
        awaitRows(list, 23);
        // The pause and idle give a duplicate load time to land, so exactly 23 proves the rows
        // were listed once.
        Thread.sleep(300);
        idle();
        assertEquals(23, list.getAdapter().getCount());
        assertEquals("Warung Kopi", column(list, R.id.textView1).get(22));
    }

    /**
     * count is the expected number of choices, storedPosition the row that must be highlighted as
     * the stored setting, and position the row to pick. The row compared against is 1 when
     * storedPosition is 0 and 0 otherwise, so the two rows always differ.
     */
    private void pick(int button, int count, int storedPosition, int position) {
        movie.findViewById(button).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView choices = dialog.findViewById(R.id.listView1);
        assertEquals(count, choices.getAdapter().getCount());
        int stored = ((ColorDrawable) choices.getAdapter().getView(storedPosition, null, choices).getBackground()).getColor();
        int other = ((ColorDrawable) choices.getAdapter().getView(storedPosition == 0 ? 1 : 0, null, choices).getBackground()).getColor();
        assertNotEquals(other, stored);
        choices.performItemClick(null, position, position);
        assertFalse(dialog.isShowing());
        assertStarted(movie, MovieActivity.class);
    }

    @Test
    public void genreAndCountryDialogsFilterTheList() {
        openMovies();
        // Genre dialog: 6 choices with row 0 highlighted while nothing is stored; picking row 3
        // stores 3, and the reopened screen shows Action with 6 movies.
        pick(R.id.imageView1a, 6, 0, 3);
        assertEquals("3", setting(R.string.preference_movieGenre));
        ListView list = openMovies();
        assertEquals("Action", text(R.id.textView1));
        awaitRows(list, 6);
        // Country dialog: 9 choices; row 4 stores 4, and with the genre kept only Iron Fist and
        // Tiger Mountain remain.
        pick(R.id.imageView2a, 9, 0, 4);
        assertEquals("4", setting(R.string.preference_movieCountry));

        list = openMovies();
        assertEquals("Action", text(R.id.textView1));
        assertEquals("Mandarin", text(R.id.textView2));
        awaitRows(list, 2);
        assertEquals(Arrays.asList("Iron Fist", "Tiger Mountain"), column(list, R.id.textView1));
        // With row 3 now highlighted, picking row 0 stores an empty genre.
        pick(R.id.imageView1a, 6, 3, 0);
        assertEquals("", setting(R.string.preference_movieGenre));
    }

    @Test
    public void movieControlsSendTheirCommands() throws Exception {
        // volDown is given to toPlayer before the screen opens, so the volume fetched with
        // getVolume reads 65.
        toPlayer("volDown");
        ListView list = openMovies();
        awaitCommand("getVolume");
        waitUntil(() -> text(R.id.textView3).equals("65"));
        awaitRows(list, 20);
        // Row 2's movie id, 503, is what playMovie sends.
        list.performItemClick(null, 2, 0);
        movie.findViewById(R.id.imageView11a).performClick();
        awaitCommand("playMovie=503");

        int[] buttons = {R.id.imageView10a, R.id.imageView12a, R.id.imageView9a, R.id.imageView13a, R.id.imageView8a};
        String[] commands = {"pauseMovie", "stopMovie", "seekMovieBackward", "seekMovieForward", "call"};
        clickEach(movie, buttons, commands);
        // imageView4a shows the volume panel in linearLayout1; textView5 raises 65 to 70 and
        // textView4 lowers it back to 65.
        movie.findViewById(R.id.imageView4a).performClick();
        assertEquals(View.VISIBLE, movie.findViewById(R.id.linearLayout1).getVisibility());
        movie.findViewById(R.id.textView5).performClick();
        awaitCommand("volUp");
        assertEquals("70", text(R.id.textView3));
        movie.findViewById(R.id.textView4).performClick();
        awaitCommand("volDown");
        assertEquals("65", text(R.id.textView3));

        // Remote gets caller 3, and both imageView5a and back lead Home.
        movie.findViewById(R.id.imageView3a).performClick();
        assertEquals(3, assertStarted(movie, RemoteActivity.class).getIntExtra("caller", 0));
        movie.findViewById(R.id.imageView5a).performClick();
        assertStarted(movie, HomeActivity.class);
        movie.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertStarted(movie, HomeActivity.class);
    }
}
