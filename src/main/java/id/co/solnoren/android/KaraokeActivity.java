/*
 * Runs the karaoke song browser screen: it loads a paged song list over HTTP, sends player
 * commands when buttons are tapped, and mirrors the player's effect, vocal and volume state from
 * UDP datagrams. load() binds the views, installs one shared click listener plus touch and text
 * listeners, and starts the first Songlist request. Each Songlist request reads tab-separated rows
 * on a background thread and adds them to listAdapter on the UI thread. Scrolling the list or
 * changing the search text replaces the running request, and Handler messages delay or merge these
 * restarts and hide the pop-up panels after a timeout. onResume starts the UDP listener task and
 * onPause closes it, under a lock on the activity.
 */
package id.co.solnoren.android;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import id.co.solnoren.android.library.Activity;
import id.co.solnoren.android.library.HTTPRequest;
import id.co.solnoren.android.library.PlayerCommand;
import id.co.solnoren.android.library.SQLHelper;
import id.co.solnoren.android.library.SonglistAdapter;
import id.co.solnoren.android.library.Static;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.util.Arrays;
import java.util.concurrent.CancellationException;

public class KaraokeActivity extends Activity {
    /**
     * Opened on the UDP listener's background thread and closed by onPause, both while holding the
     * activity's lock, so opening and closing cannot interleave.
     */
    private DatagramSocket	datagramSocket;
    /**
     * Created anew in each onResume and cancelled in onPause; an AsyncTask runs only once, so it
     * cannot be reused across resumes.
     */
    private AsyncTask<Void, String, String> keepAliveTask;
    private EditText		editText1;
    private ImageView		imageView11;
    private LinearLayout	linearLayout1;
    private LinearLayout	linearLayout2;
    private LinearLayout	linearLayout3;
    /**
     * Shared between the UI thread, which sets it from the list's touch and click handlers, and
     * the Songlist background thread, which stops publishing rows while it is true.
     */
    private volatile Boolean	listViewTouchedDown = false;
    private SonglistAdapter	listAdapter;
    /**
     * Holds either R.id.textView16 or R.id.textView17; it picks which row field the search text is
     * compared against and which suffix the query gets.
     */
    private int				searchByState;
    private Songlist		songlist;
    private TextView		textView10;
    private TextView		textView11;
    private TextView		textView12;
    private TextView		textView3;
    private TextView		textView9;
    /**
     * Shown in textView3; local taps change it in steps of 5 and UDP "volume" messages overwrite
     * it; the -1 test in the click handler skips the step for that value.
     */
    private int				volume = 70;
    private Drawable		vocalDrawable;
    /**
     * Stores the drawable id now shown on imageView11, so a tap can switch to the other drawable
     * without reading the view back.
     */
    private int				vocalState = R.drawable.button_vocal_2;
    private Drawable		vocal2Drawable;
    /**
     * Effect number 1 to 4; setCurrentEffectButton maps it to textView9 through textView12.
     */
    private int				effect = 2;

    /**
     * One page request for the song list; a fresh instance is built for each load because a
     * started task cannot run again.
     */
    private class Songlist extends HTTPRequest {
	/**
	 * Search text after stripping, set in execute() on the UI thread and read by doInBackground
	 * for the prefix tests.
	 */
	private String textString;

	private Songlist() {
	    super(KaraokeActivity.this);
	}

	@Override
	protected String doInBackground(HttpURLConnection httpUrlConnection) {
	    int contentLength, positionEnd, positionStart;

	    contentLength = httpUrlConnection.getContentLength();
	    // The whole response body is read into one array sized from Content-Length, so every row
	    // stays in memory until the task ends.
	    byte[] buffer = new byte[contentLength];

	    try {
		InputStream inputStream = httpUrlConnection.getInputStream();
		int readLength, readPosition = 0;
		// Reads until the buffer is full, the stream ends or the task is cancelled; readPosition
		// counts the bytes received so far.
		for (positionEnd = positionStart = 0; (isCancelled() == false)
			&& ((readLength = inputStream.read(buffer, readPosition, contentLength
				- readPosition)) > 0); readPosition += readLength) {
		    // Scans from the start of the unfinished row up to the bytes received so far, so a row
		    // split across two reads is finished on the next pass; bytes after the last newline
		    // are never published.
		    for (positionEnd = positionStart; (isCancelled() == false)
			    && (positionEnd < (readPosition + readLength))
			    && (positionEnd < contentLength); positionEnd++) {
			if (buffer[positionEnd] == '\n') {
			    // The -1 limit keeps empty trailing fields, so "a\tb\t" splits into three fields
			    // instead of two and the fixed indexes below stay in place.
			    String[] string = new String(Arrays.copyOfRange(buffer, positionStart,
				    positionEnd), "UTF-8").split("\t", -1);
			    Boolean touchedDown;
			    // wait while the user holds the list down
			    do {
				synchronized (listViewTouchedDown) {
				    touchedDown = listViewTouchedDown;
				}
				// Polls every millisecond; an interrupt ends the task with the exception message
				// instead of publishing more rows.
				try {
				    Thread.sleep(1);
				} catch (InterruptedException e) {
				    return e.getMessage();
				}
			    } while (touchedDown == true);
			    String string1, string2;
			    // Picks the second and fourth published fields: if the tested field (7 by artist,
			    // 3 by title) starts with the search text, ignoring case, fields 1 and 5 are used,
			    // otherwise 4 and 8; for example, by title with text "ab", a row whose field 3 is
			    // "Abba" takes fields 1 and 5.
			    switch (searchByState) {
			    case R.id.textView16:
				if (string[7].regionMatches(true, 0, textString, 0, textString.length())) {
				    string1 = string[1];
				    string2 = string[5];
				} else {
				    string1 = string[4];
				    string2 = string[8];
				}
				break;
			    case R.id.textView17:
				if (string[3].regionMatches(true, 0, textString, 0, textString.length())) {
				    string1 = string[1];
				    string2 = string[5];
				} else {
				    string1 = string[4];
				    string2 = string[8];
				}
				break;
			    default:
				string1 = null;
				string2 = null;
				break;
			    }
			    // Values arrive in the order listAdapter.add expects: field 0, chosen, field 2,
			    // chosen, field 6.
			    publishProgress(string[0], string1, string[2], string2, string[6]);
			    // The next row begins just past this newline.
			    positionStart = positionEnd + 1;
			}
		    }
		}
	    } catch (IOException e) {
		return e.getMessage();
	    }

	    // A null result means the body was read without an I/O error; failures return the
	    // exception message instead.
	    return null;
	}

	@Override
	protected void onProgressUpdate(String... values) {
	    // Rows that arrive after cancel() are dropped, so a replaced request cannot add stale rows
	    // to a list that restartSonglist has just cleared.
	    if (isCancelled() == false) {
		listAdapter.add(values[0], values[1], values[2], values[3], values[4]);
	    }
	}

	/**
	 * Builds the q parameter from the search-by suffix, the hit/new/popular setting and the
	 * category setting; the current adapter count is the row offset and 20 is the page size, so a
	 * repeat call fetches the next page.
	 */
	private void execute() {
	    String queryString = "call%20sp";

	    switch (searchByState) {
	    case R.id.textView16:
		queryString += "Singer";
		break;
	    case R.id.textView17:
		queryString += "Title";
		break;
	    }

	    textString = editText1.getText().toString();
	    // Spaces, single quotes, periods and commas are removed before use, so the single quotes
	    // that wrap the value in the call cannot be closed early by the text.
	    textString = textString.replace(" ", "");
	    textString = textString.replace("'", "");
	    textString = textString.replace(".", "");
	    textString = textString.replace(",", "");
	    // The text goes into the call percent-encoded, so it stays one quoted value.
	    String queryText = Uri.encode(textString);

	    String setting = Static.getSetting(KaraokeActivity.this, R.string.preference_karaokeHitNewPopular);

	    String setting2 = Static.getSetting(KaraokeActivity.this, R.string.preference_karaokeCategory);

	    // Example: title search, both settings empty, text "ab" and 40 rows already listed gives
	    // "call%20spTitle('ab%25',40,20)", which asks for 20 rows starting at row 40.
	    if (setting.compareTo("") == 0) {
		if (setting2.compareTo("") == 0) {
		    queryString += "('" + queryText + "%25'," + listAdapter.getCount() + ",20)";
		} else {
		    queryString += "K('" + queryText + "%25'," + setting2 + "," + listAdapter.getCount() + ",20)";
		}
	    } else if (setting.compareTo("1") == 0) {
		queryString += "Hits";

		if (setting2.compareTo("") == 0) {
		    queryString += "('" + queryText + "%25'," + listAdapter.getCount() + ",20)";
		} else {
		    queryString += "Kategori('" + queryText + "%25'," + setting2 + "," + listAdapter.getCount()
			    + ",20)";
		}
	    } else if (setting.compareTo("2") == 0) {
		queryString += "New";

		if (setting2.compareTo("") == 0) {
		    // With the New and Popular choices, empty text uses the Empty form, which takes no
		    // text argument; otherwise 50 is passed ahead of the text.
		    if (textString.compareTo("") == 0) {
			queryString += "Empty(" + listAdapter.getCount() + ",20)";
		    } else {
			queryString += "(50,'" + queryText + "%25'," + listAdapter.getCount() + ",20)";
		    }
		} else {
		    if (textString.compareTo("") == 0) {
			queryString += "TypeEmpty(" + setting2 + "," + listAdapter.getCount() + ",20)";
		    } else {
			queryString += "Type(" + setting2 + ",50,'" + queryText + "%25'," + listAdapter.getCount()
				+ ",20)";
		    }
		}
	    } else if (setting.compareTo("3") == 0) {
		queryString += "Popular";

		if (setting2.compareTo("") == 0) {
		    if (textString.compareTo("") == 0) {
			queryString += "Empty(" + listAdapter.getCount() + ",20)";
		    } else {
			queryString += "(50,'" + queryText + "%25'," + listAdapter.getCount() + ",20)";
		    }
		} else {
		    if (textString.compareTo("") == 0) {
			queryString += "TypeEmpty(" + setting2 + "," + listAdapter.getCount() + ",20)";
		    } else {
			queryString += "Type(" + setting2 + ",50, '" + queryText + "%25'," + listAdapter.getCount()
				+ ",20)";
		    }
		}
	    }

	    // A "#" left in the string would cut off the rest of the request path, so it is
	    // percent-encoded before the request is sent.
	    super.execute("query.php?q=" + queryString.replace("#", "%23"));
	}
    }

    /**
     * Looks up every view, installs the listeners, then starts the first title search from row 0.
     */
    @Override
    protected void load() {
	ImageView imageView18, imageView19, imageView19a, imageView3a, imageView2a, imageView1a, imageView1, imageView5;
	TextView textView2, textView4, textView5, textView6, textView7;
	ImageView imageView7a, imageView8a, imageView7, imageView8;
	TextView textView8, textView13, textView14, textView16, textView17;
	ListView listView1;
	ImageView imageView10a, imageView10;
	ImageView imageView11a;
	TextView textView15;
	ImageView imageView12a, imageView12;
	ImageView imageView13a, imageView13;
	ImageView imageView14a, imageView14;
	ImageView imageView15a, imageView15;
	ImageView imageView16a, imageView16;
	ImageView imageView17a, imageView17;
	ImageView imageView18a;

	imageView1 = (ImageView) findViewById(R.id.imageView1);

	imageView1a = (ImageView) findViewById(R.id.imageView1a);
	imageView2a = (ImageView) findViewById(R.id.imageView2a);
	imageView3a = (ImageView) findViewById(R.id.imageView3a);
	imageView5 = (ImageView) findViewById(R.id.imageView5);

	imageView7 = (ImageView) findViewById(R.id.imageView7);

	imageView7a = (ImageView) findViewById(R.id.imageView7a);
	imageView8 = (ImageView) findViewById(R.id.imageView8);

	imageView8a = (ImageView) findViewById(R.id.imageView8a);
	imageView10 = (ImageView) findViewById(R.id.imageView10);

	imageView10a = (ImageView) findViewById(R.id.imageView10a);
	imageView11 = (ImageView) findViewById(R.id.imageView11);
	imageView11a = (ImageView) findViewById(R.id.imageView11a);
	imageView12 = (ImageView) findViewById(R.id.imageView12);

	imageView12a = (ImageView) findViewById(R.id.imageView12a);
	imageView13 = (ImageView) findViewById(R.id.imageView13);

	imageView13a = (ImageView) findViewById(R.id.imageView13a);
	imageView14 = (ImageView) findViewById(R.id.imageView14);

	imageView14a = (ImageView) findViewById(R.id.imageView14a);
	imageView15 = (ImageView) findViewById(R.id.imageView15);

	imageView15a = (ImageView) findViewById(R.id.imageView15a);
	imageView16 = (ImageView) findViewById(R.id.imageView16);

	imageView16a = (ImageView) findViewById(R.id.imageView16a);
	imageView17 = (ImageView) findViewById(R.id.imageView17);

	imageView17a = (ImageView) findViewById(R.id.imageView17a);
	imageView18 = (ImageView) findViewById(R.id.imageView18);

	imageView18a = (ImageView) findViewById(R.id.imageView18a);
	imageView19 = (ImageView) findViewById(R.id.imageView19);

	imageView19a = (ImageView) findViewById(R.id.imageView19a);

	textView4 = (TextView) findViewById(R.id.textView4);
	textView5 = (TextView) findViewById(R.id.textView5);
	textView6 = (TextView) findViewById(R.id.textView6);

	textView7 = (TextView) findViewById(R.id.textView7);

	textView8 = (TextView) findViewById(R.id.textView8);

	textView9 = (TextView) findViewById(R.id.textView9);

	textView10 = (TextView) findViewById(R.id.textView10);

	textView11 = (TextView) findViewById(R.id.textView11);

	textView12 = (TextView) findViewById(R.id.textView12);

	textView13 = (TextView) findViewById(R.id.textView13);
	textView14 = (TextView) findViewById(R.id.textView14);

	textView15 = (TextView) findViewById(R.id.textView15);
	textView16 = (TextView) findViewById(R.id.textView16);

	textView17 = (TextView) findViewById(R.id.textView17);

	editText1 = (EditText) findViewById(R.id.editText1);

	listView1 = (ListView) findViewById(R.id.listView1);

	linearLayout1 = (LinearLayout) findViewById(R.id.linearLayout1);
	linearLayout2 = (LinearLayout) findViewById(R.id.linearLayout2);
	linearLayout3 = (LinearLayout) findViewById(R.id.linearLayout3);

	textView2 = (TextView) findViewById(R.id.textView2);

	Resources r = getResources();

	vocalDrawable = r.getDrawable(R.drawable.button_vocal);

	vocal2Drawable = r.getDrawable(R.drawable.button_vocal_2);

	// One listener serves every button; it switches on the view id, so any new button must be
	// added both to this switch and to the setOnClickListener list below.
	View.OnClickListener l = new View.OnClickListener() {
	    @Override
	    public void onClick(View view) {
		int viewId = view.getId();
		// Cancels any pending auto-hide timers first, so a timer started by an earlier tap cannot
		// hide a panel that this tap reopens.
		handler.removeMessages(Handler.TYPE_KARAOKE_TIMER_LINEARLAYOUT1);
		handler.removeMessages(Handler.TYPE_KARAOKE_TIMER_LINEARLAYOUT2);
		handler.removeMessages(Handler.TYPE_KARAOKE_TIMER_LINEARLAYOUT3);

		linearLayout1.setVisibility(View.INVISIBLE);
		linearLayout2.setVisibility(View.INVISIBLE);

		// The volume buttons sit in panel 3, which stays open so repeated taps keep working; those
		// cases re-arm its timer.
		if ((viewId != R.id.textView13) && (viewId != R.id.textView14)) {
		    linearLayout3.setVisibility(View.INVISIBLE);
		}

		((InputMethodManager) KaraokeActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE))
			.hideSoftInputFromWindow(editText1.getWindowToken(), 0);

		switch (viewId) {
		case R.id.imageView10a:
		    (new KaraokeCategoryDialog(KaraokeActivity.this)).show();
		    break;
		case R.id.imageView11a:
		    (new PlayerCommand(KaraokeActivity.this)).vocal();

		    // Switches between the two vocal drawables; an id other than these two leaves the icon
		    // unchanged.
		    switch (vocalState) {
		    case R.drawable.button_vocal:
			imageView11.setImageDrawable(vocal2Drawable);
			vocalState = R.drawable.button_vocal_2;
			break;
		    case R.drawable.button_vocal_2:
			imageView11.setImageDrawable(vocalDrawable);
			vocalState = R.drawable.button_vocal;
			break;
		    }
		    break;
		case R.id.imageView12a:
		    Intent intent11 = new Intent(KaraokeActivity.this, RemoteActivity.class);

		    intent11.putExtra("caller", 1);

		    startActivity(intent11);
		    break;
		case R.id.imageView13a:
		    KaraokeActivity.this.startActivity(HomeActivity.class);
		    break;
		case R.id.imageView14a:
		    // Sends play for the selected id, then clears the selection so the next action needs a
		    // new pick.
		    int id14 = listAdapter.getSelectedMusicId();

		    (new PlayerCommand(KaraokeActivity.this)).play(id14);

		    listAdapter.setSelectedPosition(-1);
		    break;
		case R.id.imageView15a:
		    int id15 = listAdapter.getSelectedMusicId();

		    // A result of -1 means no row is selected, so nothing is reserved.
		    if (id15 != -1) {
			(new PlayerCommand(KaraokeActivity.this)).reserve(id15);
		    }

		    listAdapter.setSelectedPosition(-1);
		    break;
		case R.id.imageView16a:
		    (new PlayerCommand(KaraokeActivity.this)).seekForward();
		    break;
		case R.id.imageView17a:
		    (new PlayerCommand(KaraokeActivity.this)).stop();
		    break;
		case R.id.imageView18a:
		    (new PlayerCommand(KaraokeActivity.this)).call();
		    break;
		case R.id.imageView19a:
		    int id19 = listAdapter.getSelectedMusicId();

		    if (id19 != -1) {
			SQLHelper sqlHelper = new SQLHelper(KaraokeActivity.this);
			SQLiteDatabase sqLiteDatabase = sqlHelper.getReadableDatabase();

			// Counts rows with this idMusic in my_playlist; only when there are none is the song
			// inserted, so a song is added at most once.
			Cursor cursor = sqLiteDatabase.query("my_playlist", new String[] { "idMusic" }, "idMusic = ?",
				new String[] { Integer.toString(id19) }, null, null, null);

			int playOrder = cursor.getCount();

			cursor.close();
			sqLiteDatabase.close();

			if (playOrder == 0) {
			    sqLiteDatabase = sqlHelper.getWritableDatabase();

			    ContentValues contentValues = new ContentValues();

			    contentValues.put("idMusic", id19);
			    contentValues.put("singer1", listAdapter.getSelectedSinger1());
			    contentValues.put("singer2", listAdapter.getSelectedSinger2());
			    contentValues.put("title1", listAdapter.getSelectedTitle1());
			    contentValues.put("title2", listAdapter.getSelectedTitle2());
			    // playOrder is the row count before the insert, so the song goes last: with 3 rows
			    // it gets playOrder 3.
			    contentValues.put("playOrder", DatabaseUtils.queryNumEntries(sqLiteDatabase, "my_playlist"));

			    sqLiteDatabase.insert("my_playlist", null, contentValues);
			    sqLiteDatabase.close();
			}

			sqlHelper.close();
		    }
		    break;
		case R.id.imageView1a:
		    int black = Color.argb(255, 0, 0, 0);
		    int white = Color.argb(255, 255, 255, 255);

		    String setting = Static.getSetting(KaraokeActivity.this,
			    R.string.preference_karaokeHitNewPopular);

		    // Marks the stored hit/new/popular choice in white and the others in black; any other
		    // setting value leaves the colors as they were.
		    if (setting.compareTo("") == 0) {
			textView4.setTextColor(white);
			textView5.setTextColor(black);
			textView6.setTextColor(black);
			textView7.setTextColor(black);
		    } else if (setting.compareTo("1") == 0) {
			textView5.setTextColor(white);
			textView4.setTextColor(black);
			textView6.setTextColor(black);
			textView7.setTextColor(black);
		    } else if (setting.compareTo("2") == 0) {
			textView6.setTextColor(white);
			textView4.setTextColor(black);
			textView5.setTextColor(black);
			textView7.setTextColor(black);
		    } else if (setting.compareTo("3") == 0) {
			textView7.setTextColor(white);
			textView4.setTextColor(black);
			textView5.setTextColor(black);
			textView6.setTextColor(black);
		    }

		    linearLayout1.setVisibility(View.VISIBLE);

		    // The panel hides itself after 3000 ms unless a later tap removes this message first.
		    handler.sendEmptyMessageDelayed(Handler.TYPE_KARAOKE_TIMER_LINEARLAYOUT1, 3000L);
		    break;
		case R.id.imageView2a:
		    setCurrentEffectButton();

		    linearLayout2.setVisibility(View.VISIBLE);

		    handler.sendEmptyMessageDelayed(Handler.TYPE_KARAOKE_TIMER_LINEARLAYOUT2, 3000L);
		    break;
		case R.id.imageView3a:
		    linearLayout3.setVisibility(View.VISIBLE);

		    handler.sendEmptyMessageDelayed(Handler.TYPE_KARAOKE_TIMER_LINEARLAYOUT3, 3000L);
		    break;
		case R.id.imageView5:
		    editText1.setText("");
		    break;
		case R.id.imageView7a:
		    (new PlayerCommand(KaraokeActivity.this)).seekBackward();
		    break;
		case R.id.imageView8a:
		    (new PlayerCommand(KaraokeActivity.this)).pause();

		    listAdapter.setSelectedPosition(-1);
		    break;
		case R.id.textView10:
		    (new PlayerCommand(KaraokeActivity.this)).effect(2);

		    effect = 2;

		    linearLayout2.setVisibility(View.INVISIBLE);
		    break;
		case R.id.textView11:
		    (new PlayerCommand(KaraokeActivity.this)).effect(3);

		    effect = 3;

		    linearLayout2.setVisibility(View.INVISIBLE);
		    break;
		case R.id.textView12:
		    (new PlayerCommand(KaraokeActivity.this)).effect(4);

		    effect = 4;

		    linearLayout2.setVisibility(View.INVISIBLE);
		    break;
		case R.id.textView13:
		    (new PlayerCommand(KaraokeActivity.this)).volumeDown();

		    // Steps the displayed volume down by 5 only while it is above 0, for example 70 to 65,
		    // and 5 to 0 and then no further.
		    if ((volume != -1) && (volume > 0)) {
			volume -= 5;

			textView3.setText(Integer.toString(volume));
		    }

		    handler.sendEmptyMessageDelayed(Handler.TYPE_KARAOKE_TIMER_LINEARLAYOUT3, 3000L);
		    break;
		case R.id.textView14:
		    (new PlayerCommand(KaraokeActivity.this)).volumeUp();

		    // Steps up by 5 only while below 100, for example 95 to 100.
		    if ((volume != -1) && (volume < 100)) {
			volume += 5;

			textView3.setText(Integer.toString(volume));
		    }

		    handler.sendEmptyMessageDelayed(Handler.TYPE_KARAOKE_TIMER_LINEARLAYOUT3, 3000L);
		    break;
		case R.id.textView15:
		    Intent intent15 = new Intent(KaraokeActivity.this, KaraokeMyPlaylistActivity.class);

		    intent15.putExtra("caller", 2);

		    KaraokeActivity.this.startActivity(intent15);
		    break;
		// Changing the search field restarts the list from row 0 with the matching hint.
		case R.id.textView16:
		    searchByState = R.id.textView16;

		    editText1.setHint("Artist");

		    handleSonglistMessage();
		    break;
		case R.id.textView17:
		    searchByState = R.id.textView17;

		    editText1.setHint("Title");

		    handleSonglistMessage();
		    break;
		// Each choice is saved as a setting that execute() reads, then the list is reloaded from
		// row 0 under the new header text.
		case R.id.textView4:
		    Static.setSetting(KaraokeActivity.this, R.string.preference_karaokeHitNewPopular, "");

		    textView2.setText("Songlist");

		    handleSonglistMessage();

		    linearLayout1.setVisibility(View.INVISIBLE);
		    break;
		case R.id.textView5:
		    Static.setSetting(KaraokeActivity.this, R.string.preference_karaokeHitNewPopular, "1");

		    textView2.setText("Hit");

		    handleSonglistMessage();

		    linearLayout1.setVisibility(View.INVISIBLE);
		    break;
		case R.id.textView6:
		    Static.setSetting(KaraokeActivity.this, R.string.preference_karaokeHitNewPopular, "2");

		    textView2.setText("New");

		    handleSonglistMessage();

		    linearLayout1.setVisibility(View.INVISIBLE);
		    break;
		case R.id.textView7:
		    Static.setSetting(KaraokeActivity.this, R.string.preference_karaokeHitNewPopular, "3");

		    textView2.setText("Popular");

		    handleSonglistMessage();

		    linearLayout1.setVisibility(View.INVISIBLE);
		    break;
		case R.id.textView8:
		    Intent intent8 = new Intent(KaraokeActivity.this, KaraokePlaylistActivity.class);

		    intent8.putExtra("caller", 1);

		    KaraokeActivity.this.startActivity(intent8);
		    break;
		case R.id.textView9:
		    (new PlayerCommand(KaraokeActivity.this)).effect(1);

		    effect = 1;

		    linearLayout2.setVisibility(View.INVISIBLE);
		    break;
		}
	    }
	};

	imageView1a.setOnClickListener(l);
	imageView2a.setOnClickListener(l);
	imageView3a.setOnClickListener(l);
	textView16.setOnClickListener(l);
	imageView5.setOnClickListener(l);
	imageView7a.setOnClickListener(l);
	imageView8a.setOnClickListener(l);
	textView17.setOnClickListener(l);
	imageView10a.setOnClickListener(l);
	imageView11a.setOnClickListener(l);
	imageView12a.setOnClickListener(l);
	imageView13a.setOnClickListener(l);
	imageView14a.setOnClickListener(l);
	imageView15a.setOnClickListener(l);
	imageView16a.setOnClickListener(l);
	imageView17a.setOnClickListener(l);
	imageView18a.setOnClickListener(l);
	imageView19a.setOnClickListener(l);
	textView4.setOnClickListener(l);
	textView5.setOnClickListener(l);
	textView6.setOnClickListener(l);
	textView7.setOnClickListener(l);
	textView8.setOnClickListener(l);
	textView9.setOnClickListener(l);
	textView10.setOnClickListener(l);
	textView11.setOnClickListener(l);
	textView12.setOnClickListener(l);
	textView13.setOnClickListener(l);
	textView14.setOnClickListener(l);
	textView15.setOnClickListener(l);

	TextWatcher textWatcher = new TextWatcher() {
	    @Override
	    public void afterTextChanged(Editable s) {
		// Removing the pending message before posting a new one leaves at most one restart queued,
		// so quick edits lead to a single reload.
		handler.removeMessages(Handler.TYPE_KARAOKE_SONGLIST);
		handler.sendEmptyMessageDelayed(Handler.TYPE_KARAOKE_SONGLIST, 0L);

		// The clear button (imageView5) is shown only while there is text to clear.
		if (s.length() == 0) {
		    imageView5.setVisibility(View.INVISIBLE);
		} else {
		    imageView5.setVisibility(View.VISIBLE);
		}
	    }

	    @Override
	    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	    }

	    @Override
	    public void onTextChanged(CharSequence s, int start, int before, int count) {
	    }
	};

	editText1.addTextChangedListener(textWatcher);

	// Touching the list hides the panels and keyboard and pauses row publishing; the first move of
	// each gesture fetches the next page.
	listView1.setOnTouchListener(new View.OnTouchListener() {
	    private boolean firstMove;

	    @Override
	    public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		    handler.removeMessages(Handler.TYPE_KARAOKE_TIMER_LINEARLAYOUT1);
		    handler.removeMessages(Handler.TYPE_KARAOKE_TIMER_LINEARLAYOUT2);
		    handler.removeMessages(Handler.TYPE_KARAOKE_TIMER_LINEARLAYOUT3);

		    linearLayout1.setVisibility(View.INVISIBLE);
		    linearLayout2.setVisibility(View.INVISIBLE);
		    linearLayout3.setVisibility(View.INVISIBLE);

		    ((InputMethodManager) KaraokeActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE))
			    .hideSoftInputFromWindow(editText1.getWindowToken(), 0);

		    // While this flag is set, the background reader holds its next row, so rows are not
		    // added under the user's finger.
		    synchronized (listViewTouchedDown) {
			listViewTouchedDown = true;
		    }

		    firstMove = true;
		    break;
		case MotionEvent.ACTION_MOVE:
		    synchronized (listViewTouchedDown) {
			listViewTouchedDown = false;
		    }

		    // A drag cancels any row selection, so play or reserve cannot act on a row the user
		    // scrolled past.
		    listAdapter.setSelectedPosition(-1);

		    if (firstMove == true) {
			// the page still loading stops, so the next one starts after the rows it listed
			songlist.cancel();
			songlist = new Songlist();

			songlist.execute();
		    }
		    firstMove = false;
		    break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
		    // a tap off the rows, or a cancelled touch, releases the list too
		    synchronized (listViewTouchedDown) {
			listViewTouchedDown = false;
		    }
		    break;
		}

		// Returning false lets the ListView still scroll and deliver item clicks.
		return false;
	    }
	});

	listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	    @Override
	    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Records the tapped row for the play, reserve and playlist buttons and releases the hold
		// on row publishing.
		listAdapter.setSelectedPosition(position);

		synchronized (listViewTouchedDown) {
		    listViewTouchedDown = false;
		}
	    }
	});

	final Animation animation = AnimationUtils.loadAnimation(KaraokeActivity.this, R.anim.scale_in_out);

	// Plays the press animation on the icon paired with each touch area; returning false lets the
	// shared click listener still fire.
	View.OnTouchListener onTouchListener = new View.OnTouchListener() {
	    @Override
	    public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		    switch (v.getId()) {
		    case R.id.imageView10a:
			imageView10.startAnimation(animation);
			break;
		    case R.id.imageView12a:
			imageView12.startAnimation(animation);
			break;
		    case R.id.imageView13a:
			imageView13.startAnimation(animation);
			break;
		    case R.id.imageView14a:
			imageView14.startAnimation(animation);
			break;
		    case R.id.imageView15a:
			imageView15.startAnimation(animation);
			break;
		    case R.id.imageView16a:
			imageView16.startAnimation(animation);
			break;
		    case R.id.imageView17a:
			imageView17.startAnimation(animation);
			break;
		    case R.id.imageView18a:
			imageView18.startAnimation(animation);
			break;
		    case R.id.imageView19a:
			imageView19.startAnimation(animation);
			break;
		    case R.id.imageView1a:
			imageView1.startAnimation(animation);
			break;
		    case R.id.imageView7a:
			imageView7.startAnimation(animation);
			break;
		    case R.id.imageView8a:
			imageView8.startAnimation(animation);
			break;
		    }
		    break;
		}

		return false;
	    }
	};

	imageView1a.setOnTouchListener(onTouchListener);
	imageView7a.setOnTouchListener(onTouchListener);
	imageView8a.setOnTouchListener(onTouchListener);
	imageView10a.setOnTouchListener(onTouchListener);
	imageView12a.setOnTouchListener(onTouchListener);
	imageView13a.setOnTouchListener(onTouchListener);
	imageView14a.setOnTouchListener(onTouchListener);
	imageView15a.setOnTouchListener(onTouchListener);
	imageView16a.setOnTouchListener(onTouchListener);
	imageView17a.setOnTouchListener(onTouchListener);
	imageView18a.setOnTouchListener(onTouchListener);
	imageView19a.setOnTouchListener(onTouchListener);

	// The first load searches by title from row 0 before any tap.
	searchByState = R.id.textView17;

	songlist = new Songlist();

	songlist.execute();

	(new PlayerCommand(KaraokeActivity.this)).getEffectVocalVolume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	// The header labels are filled in from the saved settings before the base class runs.
	setContentView(R.layout.activity_karaoke);

	TextView textView1 = (TextView) findViewById(R.id.textView1);

	TextView textView2 = (TextView) findViewById(R.id.textView2);
	textView3 = (TextView) findViewById(R.id.textView3);

	ListView listView1 = (ListView) findViewById(R.id.listView1);

	String setting = Static.getSetting(KaraokeActivity.this, R.string.preference_karaokeHitNewPopular);

	// An empty setting keeps the layout's own header text.
	if (setting.compareTo("") != 0) {
	    if (setting.compareTo("1") == 0) {
		textView2.setText("Hit");
	    } else if (setting.compareTo("2") == 0) {
		textView2.setText("New");
	    } else if (setting.compareTo("3") == 0) {
		textView2.setText("Popular");
	    }
	}

	String setting2 = Static.getSetting(KaraokeActivity.this, R.string.preference_karaokeCategory);

	// Category values "1" to "13" each set a label; any other value keeps the layout's text.
	if (setting2.compareTo("1") == 0) {
	    textView1.setText("Indonesia");
	} else if (setting2.compareTo("2") == 0) {
	    textView1.setText("Barat");
	} else if (setting2.compareTo("3") == 0) {
	    textView1.setText("Mandarin");
	} else if (setting2.compareTo("4") == 0) {
	    textView1.setText("Anak-Anak");
	} else if (setting2.compareTo("5") == 0) {
	    textView1.setText("Malaysia");
	} else if (setting2.compareTo("6") == 0) {
	    textView1.setText("India");
	} else if (setting2.compareTo("7") == 0) {
	    textView1.setText("Daerah");
	} else if (setting2.compareTo("8") == 0) {
	    textView1.setText("Jepang");
	} else if (setting2.compareTo("9") == 0) {
	    textView1.setText("Korea");
	} else if (setting2.compareTo("10") == 0) {
	    textView1.setText("Rohani");
	} else if (setting2.compareTo("11") == 0) {
	    textView1.setText("House Music");
	} else if (setting2.compareTo("12") == 0) {
	    textView1.setText("Cantonese");
	} else if (setting2.compareTo("13") == 0) {
	    textView1.setText("Hokkian");
	}

	// handler and listAdapter are assigned before super.onCreate runs.
	handler = new Handler(this);

	listAdapter = new SonglistAdapter(this, 64);

	listView1.setAdapter(listAdapter);

	super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPause() {
	super.onPause();

	// a listener that has not bound yet is cancelled, so it binds nothing
	synchronized (this) {
	    // cancel(false) does not interrupt the thread; closing the socket is what wakes a receive
	    // that is blocked.
	    keepAliveTask.cancel(false);
	    if (datagramSocket != null) {
		datagramSocket.close();
	    }
	}

	// Stops the song list request so no more rows are added while the screen is paused.
	if (songlist != null) {
	    songlist.cancel();
	}
    }

    @Override
    protected void onResume() {
	super.onResume();

	// Listens for UDP status datagrams from the player for as long as the screen is resumed and
	// applies them to the controls on the UI thread.
	keepAliveTask = (new AsyncTask<Void, String, String>() {
	    @Override
	    protected String doInBackground(Void... params) {
		try {
		    synchronized (KaraokeActivity.this) {
			if (isCancelled()) {
			    return null;
			}
			// Binds UDP port 65533; if this fails, the exception message goes to onPostExecute.
			datagramSocket = new DatagramSocket(65533);
		    }
		} catch (SocketException e1) {
		    return e1.getMessage();
		}

		while (true) {
		    // A new 1500-byte buffer is used for each datagram; a longer datagram is cut to that
		    // size by the socket.
		    byte[] buffer = new byte[1500];

		    DatagramPacket datagramPacket = new DatagramPacket(buffer, buffer.length);

		    try {
			datagramSocket.receive(datagramPacket);
		    } catch (IOException e) {
			// closed by onPause
			if (datagramSocket.isClosed()) {
			    return null;
			} else {
			    return e.getMessage();
			}
		    }

		    String string = null;

		    try {
			// Only the received length is decoded, so unused buffer bytes do not end up in the
			// message.
			string = new String(datagramPacket.getData(), 0, datagramPacket.getLength(), "UTF-8");
		    } catch (UnsupportedEncodingException e) {
			return e.getMessage();
		    }

		    publishProgress(string);
		}
	    }

	    @Override
	    protected void onProgressUpdate(String... values) {
		if (values[0] != null) {
		    // Messages have the form key=value, for example "volume=60"; keys that are not
		    // recognized are ignored.
		    String[] argv = values[0].split("=", -1);

		    if (argv[0].compareTo("effect") == 0) {
			effect = Integer.parseInt(argv[1]);

			// The effect buttons are recolored only while their panel is open; opening the panel
			// recolors them from effect anyway.
			if (linearLayout2.getVisibility() == View.VISIBLE) {
			    setCurrentEffectButton();
			}
		    } else if (argv[0].compareTo("vocal") == 0) {
			if (argv[1].compareTo("1") == 0) {
			    vocalState = R.drawable.button_vocal;
			    imageView11.setImageDrawable(vocalDrawable);
			} else {
			    vocalState = R.drawable.button_vocal_2;
			    imageView11.setImageDrawable(vocal2Drawable);
			}
		    } else if (argv[0].compareTo("volume") == 0) {
			volume = Integer.parseInt(argv[1]);
			textView3.setText(argv[1]);
		    } else if (argv[0].compareTo("effectVocalVolume") == 0) {
			// Example: "effectVocalVolume=3;1;60" sets effect 3, the button_vocal drawable and
			// volume 60.
			String[] argv2 = argv[1].split(";", -1);

			effect = Integer.parseInt(argv2[0]);

			if (argv2[1].compareTo("1") == 0) {
			    vocalState = R.drawable.button_vocal;
			    imageView11.setImageDrawable(vocalDrawable);
			} else {
			    vocalState = R.drawable.button_vocal_2;
			    imageView11.setImageDrawable(vocal2Drawable);
			}

			volume = Integer.parseInt(argv2[2]);
			textView3.setText(argv2[2]);
		    }
		}
	    }

	    @Override
	    protected void onPostExecute(String result) {
		super.onPostExecute(result);

		// Only failures are reported; the listener returns null after a closed socket or a cancel
		// made before the socket was opened.
		if (result != null) {
		    Static.handleError(KaraokeActivity.this, result);
		}
	    }
	}).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[] { null });
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
	// The Back key always goes to HomeActivity on release, and both its down and up events return
	// false without reaching the base class.
	if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
	    if (event.getAction() == KeyEvent.ACTION_UP) {
		this.startActivity(HomeActivity.class);
	    }

	    return false;
	} else {
	    return super.dispatchKeyEvent(event);
	}
    }

    /**
     * Shows the current effect by turning its button white and the other three black; any value
     * outside 1 to 4 leaves the colors unchanged.
     */
    private void setCurrentEffectButton() {
	int black = Color.argb(255, 0, 0, 0);
	int white = Color.argb(255, 255, 255, 255);

	switch (effect) {
	case 1:
	    textView9.setTextColor(white);
	    textView10.setTextColor(black);
	    textView11.setTextColor(black);
	    textView12.setTextColor(black);
	    break;
	case 2:
	    textView10.setTextColor(white);
	    textView9.setTextColor(black);
	    textView11.setTextColor(black);
	    textView12.setTextColor(black);
	    break;
	case 3:
	    textView11.setTextColor(white);
	    textView9.setTextColor(black);
	    textView10.setTextColor(black);
	    textView12.setTextColor(black);
	    break;
	case 4:
	    textView12.setTextColor(white);
	    textView9.setTextColor(black);
	    textView10.setTextColor(black);
	    textView11.setTextColor(black);
	    break;
	}
    }

    /**
     * Restarts the song list from row 0 and reports an error if waiting for the old request
     * failed.
     */
    public void handleSonglistMessage() {
	String result = restartSonglist();

	if (result != null) {
	    Static.handleError(KaraokeActivity.this, result);
	}
    }

    /**
     * Order matters: the old request is cancelled and waited for, the adapter is cleared so the
     * new offset is 0, and only then does the new request start.
     */
    private String restartSonglist() {
	songlist.cancel();

	try {
	    // get() blocks the calling thread until the cancelled request has ended, so the old task
	    // cannot add rows after the clear.
	    songlist.get();
	} catch (CancellationException e) {
	    // expected after cancel()
	} catch (Exception e) {
	    // On this failure the adapter is not cleared and no new request is started.
	    return e.getMessage();
	}

	listAdapter.clear();

	songlist = new Songlist();

	songlist.execute();

	return null;
    }

    @Override
    public void handleMessage(Message msg) {
	// Restarts the list after the debounced text change and hides the matching panel when its 3000
	// ms timer fires; other message types go to the base class.
	switch (msg.what) {
	case Handler.TYPE_KARAOKE_SONGLIST:
	    // search text changed
	    handleSonglistMessage();
	    break;
	case Handler.TYPE_KARAOKE_TIMER_LINEARLAYOUT1:
	    linearLayout1.setVisibility(View.INVISIBLE);
	    break;
	case Handler.TYPE_KARAOKE_TIMER_LINEARLAYOUT2:
	    linearLayout2.setVisibility(View.INVISIBLE);
	    break;
	case Handler.TYPE_KARAOKE_TIMER_LINEARLAYOUT3:
	    linearLayout3.setVisibility(View.INVISIBLE);
	    break;
	default:
	    super.handleMessage(msg);
	    break;
	}
    }
}
