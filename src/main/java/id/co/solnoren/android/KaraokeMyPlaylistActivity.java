/*
 * Shows the saved karaoke playlist, sends playback, vocal, effect and volume commands to the
 * player, and keeps its controls in step with state updates the player sends back. onCreate fills
 * PlaylistAdapter from the my_playlist table in playOrder order, and load wires every button to
 * one shared click listener. onResume starts a UDP listener whose messages update the effect,
 * vocal and volume fields on the UI thread, and onPause stops it under the same lock. Three pop-up
 * panels hide themselves three seconds after they are shown, through handler messages handled in
 * handleMessage. The adapter's move-up and delete buttons change both its in-memory arrays and the
 * playOrder column, so row position and playOrder stay equal.
 */
package id.co.solnoren.android;

import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import id.co.solnoren.android.library.Activity;
import id.co.solnoren.android.library.PlayerCommand;
import id.co.solnoren.android.library.SQLHelper;
import id.co.solnoren.android.library.SonglistAdapter;
import id.co.solnoren.android.library.Static;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;

public class KaraokeMyPlaylistActivity extends Activity {
	private PlaylistAdapter playlistAdapter;
	private LinearLayout linearLayout1;
	private LinearLayout linearLayout2;
	private LinearLayout linearLayout3;
	private ImageView imageView2;
	private TextView textView1;
	private TextView textView10;
	private TextView textView7;
	private TextView textView8;
	private TextView textView9;
	private Drawable vocalDrawable;
	private Drawable vocal2Drawable;
	/**
	 * Holds a drawable resource id as the vocal state: button_vocal means vocalDrawable is shown
	 * and button_vocal_2 means vocal2Drawable is shown.
	 */
	private int vocalState = R.drawable.button_vocal_2;
	/**
	 * Selected effect, 1 to 4, matching textView7 to textView10; any other value leaves the
	 * highlight colors as they were.
	 */
	private int effect = 2;
	/**
	 * Last known volume, changed in steps of 5 by the volume buttons; the value -1 turns off local
	 * stepping.
	 */
	private int volume = 70;
	/**
	 * Shared between the listener thread, which creates it, and onPause on the UI thread, which
	 * closes it; both do so while holding this activity's lock.
	 */
	private DatagramSocket datagramSocket;
	private AsyncTask<Void, String, String> keepAliveTask;
	/**
	 * Set from the "caller" intent extra, defaulting to 1, and read only by dispatchKeyEvent to
	 * choose where Back goes.
	 */
	private int caller;

	@Override
	protected void load() {
		Intent intent = getIntent();
		caller = intent.getIntExtra("caller", 1);
		
		ListView listView = (ListView)findViewById(R.id.listView1);
		final ImageView imageView1 = (ImageView)findViewById(R.id.imageView1);
		final ImageView imageView1a = (ImageView)findViewById(R.id.imageView1a);
		imageView2 = (ImageView)findViewById(R.id.imageView2);
		final ImageView imageView2a = (ImageView)findViewById(R.id.imageView2a);
		final ImageView imageView3 = (ImageView)findViewById(R.id.imageView3);
		final ImageView imageView3a = (ImageView)findViewById(R.id.imageView3a);
		final ImageView imageView4a = (ImageView)findViewById(R.id.imageView4a);
		final ImageView imageView5 = (ImageView)findViewById(R.id.imageView5);
		final ImageView imageView5a = (ImageView)findViewById(R.id.imageView5a);
		final ImageView imageView6 = (ImageView)findViewById(R.id.imageView6);
		final ImageView imageView6a = (ImageView)findViewById(R.id.imageView6a);
		final ImageView imageView7 = (ImageView)findViewById(R.id.imageView7);
		final ImageView imageView7a = (ImageView)findViewById(R.id.imageView7a);
		final ImageView imageView8 = (ImageView)findViewById(R.id.imageView8);
		final ImageView imageView8a = (ImageView)findViewById(R.id.imageView8a);
		final ImageView imageView9 = (ImageView)findViewById(R.id.imageView9);
		final ImageView imageView9a = (ImageView)findViewById(R.id.imageView9a);
		final ImageView imageView10 = (ImageView)findViewById(R.id.imageView10);
		final ImageView imageView10a = (ImageView)findViewById(R.id.imageView10a);
		final ImageView imageView11 = (ImageView)findViewById(R.id.imageView11);
		final ImageView imageView11a = (ImageView)findViewById(R.id.imageView11a);
		linearLayout1 = (LinearLayout)findViewById(R.id.linearLayout1);
		linearLayout2 = (LinearLayout)findViewById(R.id.linearLayout2);
		linearLayout3 = (LinearLayout)findViewById(R.id.linearLayout3);
		TextView textView2 = (TextView)findViewById(R.id.textView2);
		TextView textView3 = (TextView)findViewById(R.id.textView3);
		TextView textView4 = (TextView)findViewById(R.id.textView4);
		TextView textView5 = (TextView)findViewById(R.id.textView5);
		TextView textView6 = (TextView)findViewById(R.id.textView6);
		textView7 = (TextView)findViewById(R.id.textView7);
		textView8 = (TextView)findViewById(R.id.textView8);
		textView9 = (TextView)findViewById(R.id.textView9);
		textView10 = (TextView)findViewById(R.id.textView10);
		TextView textView11 = (TextView)findViewById(R.id.textView11);
		TextView textView12 = (TextView)findViewById(R.id.textView12);
		
		Resources resources = getResources();
        vocalDrawable = resources.getDrawable(R.drawable.button_vocal);
        vocal2Drawable = resources.getDrawable(R.drawable.button_vocal_2);
        
		// One listener serves all the clickable views and branches on the view id.
		View.OnClickListener onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int id = v.getId();
				
				// Pending hide timers are cancelled first, so an old timer cannot hide a panel
				// that is shown again below before its full three seconds.
				handler.removeMessages(Handler.TYPE_KARAOKEPLAYLIST_TIMER_LINEARLAYOUT1);
				handler.removeMessages(Handler.TYPE_KARAOKEPLAYLIST_TIMER_LINEARLAYOUT2);
				handler.removeMessages(Handler.TYPE_KARAOKEPLAYLIST_TIMER_LINEARLAYOUT3);
				linearLayout1.setVisibility(View.INVISIBLE);
				linearLayout2.setVisibility(View.INVISIBLE);
				// The volume buttons sit on linearLayout3, so it stays visible for them and
				// repeated presses keep the panel open.
				if(id != R.id.textView11 && id != R.id.textView12)
					linearLayout3.setVisibility(View.INVISIBLE);
				
				switch(id) {
					case R.id.imageView1a:
						linearLayout1.setVisibility(View.VISIBLE);
						handler.sendEmptyMessageDelayed(Handler.TYPE_KARAOKEPLAYLIST_TIMER_LINEARLAYOUT1, 3000);
						break;
					case R.id.imageView2a:
						// The command is sent to the player first, and the icon then flips between
						// the two drawables; for example, from the starting button_vocal_2 one tap
						// shows vocalDrawable.
						new PlayerCommand(KaraokeMyPlaylistActivity.this).vocal();
						switch(vocalState) {
							case R.drawable.button_vocal:
								imageView2.setImageDrawable(vocal2Drawable);
								vocalState = R.drawable.button_vocal_2;
								break;
							case R.drawable.button_vocal_2:
								imageView2.setImageDrawable(vocalDrawable);
								vocalState = R.drawable.button_vocal;
								break;
						}
						break;
					case R.id.imageView3a:
						// Highlights the current effect before the effect panel becomes visible.
						setCurrentEffectButton();
						linearLayout2.setVisibility(View.VISIBLE);
						handler.sendEmptyMessageDelayed(Handler.TYPE_KARAOKEPLAYLIST_TIMER_LINEARLAYOUT2, 3000);
						break;
					case R.id.imageView4a:
						linearLayout3.setVisibility(View.VISIBLE);
						handler.sendEmptyMessageDelayed(Handler.TYPE_KARAOKEPLAYLIST_TIMER_LINEARLAYOUT3, 3000);
						break;
					case R.id.imageView5a:
						Intent intent = new Intent(KaraokeMyPlaylistActivity.this, RemoteActivity.class);
						intent.putExtra("caller", 5);
						startActivity(intent);
						break;
					case R.id.imageView6a:
						startActivity(HomeActivity.class);
						break;
					case R.id.imageView7a:
						new PlayerCommand(KaraokeMyPlaylistActivity.this).seekBackward();
						break;
					case R.id.imageView8a:
						new PlayerCommand(KaraokeMyPlaylistActivity.this).pause();
						break;
					case R.id.imageView9a:
						// Plays from the selected row and then clears the selection; -1 means no
						// row is selected.
						new PlayerCommand(KaraokeMyPlaylistActivity.this).playPlaylist(playlistAdapter.getSelectedMusicId(), playlistAdapter.selectedPosition);
						playlistAdapter.setSelectedPosition(-1);
						break;
					case R.id.imageView10a:
						new PlayerCommand(KaraokeMyPlaylistActivity.this).stop();
						// After a stop the first row is selected again, but only when the list has
						// rows.
						if(playlistAdapter.getCount() > 0)
							playlistAdapter.setSelectedPosition(0);
						break;
					case R.id.imageView11a:
						new PlayerCommand(KaraokeMyPlaylistActivity.this).seekForward();
						break;
					case R.id.textView12:
						new PlayerCommand(KaraokeMyPlaylistActivity.this).volumeUp();
						// The command is always sent; only the shown number is guarded, for
						// example 95 becomes 100 and further presses leave it there.
						if(volume != -1 && volume < 100) {
							volume += 5;
							textView1.setText(Integer.toString(volume));
						}
						// The timer was removed at the top of onClick, so posting it again keeps
						// the panel up for three seconds after the last press.
						handler.sendEmptyMessageDelayed(Handler.TYPE_KARAOKEPLAYLIST_TIMER_LINEARLAYOUT3, 3000);
						break;
					case R.id.textView11:
						new PlayerCommand(KaraokeMyPlaylistActivity.this).volumeDown();
						// Mirrors volume up: at 0 the number stays 0, although the command is
						// still sent.
						if(volume != -1 && volume > 0) {
							volume -= 5;
							textView1.setText(Integer.toString(volume));
						}
						handler.sendEmptyMessageDelayed(Handler.TYPE_KARAOKEPLAYLIST_TIMER_LINEARLAYOUT3, 3000);
						break;
					case R.id.textView10:
						// Each effect button sends its number, stores it in effect for later
						// highlighting, and closes the effect panel at once.
						new PlayerCommand(KaraokeMyPlaylistActivity.this).effect(4);
						effect = 4;
						linearLayout2.setVisibility(View.INVISIBLE);
						break;
					case R.id.textView9:
						new PlayerCommand(KaraokeMyPlaylistActivity.this).effect(3);
						effect = 3;
						linearLayout2.setVisibility(View.INVISIBLE);
						break;
					case R.id.textView8:
						new PlayerCommand(KaraokeMyPlaylistActivity.this).effect(2);
						effect = 2;
						linearLayout2.setVisibility(View.INVISIBLE);
						break;
					case R.id.textView7:
						new PlayerCommand(KaraokeMyPlaylistActivity.this).effect(1);
						effect = 1;
						linearLayout2.setVisibility(View.INVISIBLE);
						break;
					case R.id.textView6:
						Intent intent1 = new Intent(KaraokeMyPlaylistActivity.this, KaraokePlaylistActivity.class);
						intent1.putExtra("caller", 2);
						startActivity(intent1);
						break;
					case R.id.textView5:
						// Stores which list KaraokeActivity should open, as "3", "2", "1" or an
						// empty string, before starting it.
						Static.setSetting(KaraokeMyPlaylistActivity.this, R.string.preference_karaokeHitNewPopular, "3");
						startActivity(KaraokeActivity.class);
						break;
					case R.id.textView4:
						Static.setSetting(KaraokeMyPlaylistActivity.this, R.string.preference_karaokeHitNewPopular, "2");
						startActivity(KaraokeActivity.class);
						break;
					case R.id.textView3:
						Static.setSetting(KaraokeMyPlaylistActivity.this, R.string.preference_karaokeHitNewPopular, "1");
						startActivity(KaraokeActivity.class);
						break;
					case R.id.textView2:
						Static.setSetting(KaraokeMyPlaylistActivity.this, R.string.preference_karaokeHitNewPopular, "");
						startActivity(KaraokeActivity.class);
						break;
				}
			}
		};
		imageView1a.setOnClickListener(onClickListener);
		imageView2a.setOnClickListener(onClickListener);
		imageView3a.setOnClickListener(onClickListener);
		imageView4a.setOnClickListener(onClickListener);
		imageView5a.setOnClickListener(onClickListener);
		imageView6a.setOnClickListener(onClickListener);
		imageView7a.setOnClickListener(onClickListener);
		imageView8a.setOnClickListener(onClickListener);
		imageView9a.setOnClickListener(onClickListener);
		imageView10a.setOnClickListener(onClickListener);
		imageView11a.setOnClickListener(onClickListener);
		textView2.setOnClickListener(onClickListener);
		textView3.setOnClickListener(onClickListener);
		textView4.setOnClickListener(onClickListener);
		textView5.setOnClickListener(onClickListener);
		textView6.setOnClickListener(onClickListener);
		textView7.setOnClickListener(onClickListener);
		textView8.setOnClickListener(onClickListener);
		textView9.setOnClickListener(onClickListener);
		textView10.setOnClickListener(onClickListener);
		textView11.setOnClickListener(onClickListener);
		textView12.setOnClickListener(onClickListener);
		
		// Any touch on the list hides all three panels and cancels their timers; returning false
		// lets the list still scroll and report item clicks.
		listView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN) {
					handler.removeMessages(Handler.TYPE_KARAOKEPLAYLIST_TIMER_LINEARLAYOUT1);
					handler.removeMessages(Handler.TYPE_KARAOKEPLAYLIST_TIMER_LINEARLAYOUT2);
					handler.removeMessages(Handler.TYPE_KARAOKEPLAYLIST_TIMER_LINEARLAYOUT3);
					linearLayout1.setVisibility(View.INVISIBLE);
					linearLayout2.setVisibility(View.INVISIBLE);
					linearLayout3.setVisibility(View.INVISIBLE);
				}
				return false;
			}
		});
		// Selecting a row shows its move-up and delete buttons through getView.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				playlistAdapter.setSelectedPosition(position);
			}
		});
		
		final Animation scaleInOut = AnimationUtils.loadAnimation(this, R.anim.scale_in_out);
		// Each touch-receiving "a" view animates its paired icon on ACTION_DOWN; imageView2a and
		// imageView4a have no animation here, and returning false lets the click listener still
		// fire.
		View.OnTouchListener onTouchListener = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN) {
					switch(v.getId()) {
						case R.id.imageView1a:
							imageView1.startAnimation(scaleInOut);
							break;
						case R.id.imageView3a:
							imageView3.startAnimation(scaleInOut);
							break;
						case R.id.imageView5a:
							imageView5.startAnimation(scaleInOut);
							break;
						case R.id.imageView6a:
							imageView6.startAnimation(scaleInOut);
							break;
						case R.id.imageView7a:
							imageView7.startAnimation(scaleInOut);
							break;
						case R.id.imageView8a:
							imageView8.startAnimation(scaleInOut);
							break;
						case R.id.imageView9a:
							imageView9.startAnimation(scaleInOut);
							break;
						case R.id.imageView10a:
							imageView10.startAnimation(scaleInOut);
							break;
						case R.id.imageView11a:
							imageView11.startAnimation(scaleInOut);
							break;
					}
				}
				return false;
			}
		};
		imageView1a.setOnTouchListener(onTouchListener);
		imageView3a.setOnTouchListener(onTouchListener);
		imageView5a.setOnTouchListener(onTouchListener);
		imageView6a.setOnTouchListener(onTouchListener);
		imageView7a.setOnTouchListener(onTouchListener);
		imageView8a.setOnTouchListener(onTouchListener);
		imageView9a.setOnTouchListener(onTouchListener);
		imageView10a.setOnTouchListener(onTouchListener);
		imageView11a.setOnTouchListener(onTouchListener);
		
		// The fields start from fixed defaults; the listener's effectVocalVolume message replaces
		// effect, vocal state and volume together.
		new PlayerCommand(KaraokeMyPlaylistActivity.this).getEffectVocalVolume();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_karaoke_myplaylist);
		super.onCreate(savedInstanceState);
		
		textView1 = (TextView)findViewById(R.id.textView1);
		ListView listView = (ListView)findViewById(R.id.listView1);
		
		listView.setAdapter(playlistAdapter = new PlaylistAdapter(this));
		
		// The query is sorted by playOrder ascending, so each row's adapter position equals its
		// playOrder, which the adapter's move and delete code relies on.
		SQLHelper sqlHelper = new SQLHelper(this);
		SQLiteDatabase sqLiteDatabase = sqlHelper.getReadableDatabase();
		Cursor cursor = sqLiteDatabase.query("my_playlist", new String[]{"idMusic", "singer1", "singer2", "title1", "title2", "playOrder"}, null, null, null, null, "playOrder ASC");
		int rowCount = cursor.getCount();
		for(int i = 0; rowCount > 0 && i < rowCount; i++) {
			cursor.moveToPosition(i);
			playlistAdapter.add(
					cursor.getString(cursor.getColumnIndex("idMusic")), 
					cursor.getString(cursor.getColumnIndex("singer1")), 
					cursor.getString(cursor.getColumnIndex("title1")), 
					cursor.getString(cursor.getColumnIndex("singer2")), 
					cursor.getString(cursor.getColumnIndex("title2")));
		}
		// The cursor, database and helper are closed in that order once every row has been copied
		// into the adapter.
		cursor.close();
		sqLiteDatabase.close();
		sqlHelper.close();
	}

	@Override
    protected void onPause() {
    	// Closing the socket makes the blocked receive() in the listener throw. The listener then
    	// sees isClosed() and ends quietly. It also frees port 65533 so the next onResume can bind
    	// again. A listener that has not bound yet is cancelled, so it binds nothing.
    	super.onPause();
    	// Cancelling and closing happen under the same lock that doInBackground holds while it
    	// checks isCancelled and binds, so the socket cannot be created after this block has run.
    	synchronized(this) {
    		keepAliveTask.cancel(false);
    		if(datagramSocket != null)
    			datagramSocket.close();
    	}
    }

	@Override
    protected void onResume() {
    	super.onResume();
    	// Listens for player state updates (effect, vocal, volume) sent over UDP
    	keepAliveTask = new AsyncTask<Void, String, String>() {
    		// Binds the socket, then loops on receive, turning each datagram into a string that is
    		// handed to onProgressUpdate on the UI thread.
    		@Override
    		protected String doInBackground(Void... params) {
    			try {
    				synchronized(KaraokeMyPlaylistActivity.this) {
    					if(isCancelled())
    						return null;
    					KaraokeMyPlaylistActivity.this.datagramSocket = new DatagramSocket(65533);
    				}
    			} catch(SocketException e) {
    				// A failed bind, for example when the port is still taken, ends the task, and
    				// the message is shown through onPostExecute.
    				return e.getMessage();
    			}
    			
    			byte[] datagramBuffer;
    			DatagramPacket datagramPacket;
    			while(true) {
	    			// A fresh 1500-byte buffer is used for each packet; longer datagrams are cut
	    			// to 1500 bytes by DatagramPacket.
	    			datagramBuffer = new byte[1500];
	    			datagramPacket = new DatagramPacket(datagramBuffer, 1500);
	    			try {
	    				KaraokeMyPlaylistActivity.this.datagramSocket.receive(datagramPacket);
	    			} catch(IOException e) {
	    				// A closed socket means onPause ended the listener, so null is returned
	    				// and no error is reported; any other receive failure returns its message.
	    				if(KaraokeMyPlaylistActivity.this.datagramSocket.isClosed())
	    					return null;
	    				return e.getMessage();
	    			}
	    			byte[] data = datagramPacket.getData();
	    			String string = null;
					try {
						// Only the received length is decoded, so leftover buffer bytes never
						// reach the parser.
						string = new String(data, 0, datagramPacket.getLength(), "UTF-8");
					} catch(UnsupportedEncodingException e) {
						return e.getMessage();
					}
	    			publishProgress(string);
    			}
    		}
    		
    		// Parses "key=value" messages, for example "effect=3" sets effect to 3 and "volume=70"
    		// shows 70.
    		@Override
    		protected void onProgressUpdate(String... values) {
    			String string = values[0];
    			if(string == null)
    				return;
    			
    			// The -1 limit keeps empty trailing parts, so "volume=" gives two parts and then
    			// fails in parseInt rather than being dropped.
    			String[] parts = string.split("=", -1);
    			// Messages without '=' are ignored, and any text after a second '=' is never read.
    			if(parts.length < 2)
    				return;
    			try {
    				if(parts[0].compareTo("effect") == 0) {
    					effect = Integer.parseInt(parts[1]);
    					// The highlight is redrawn only when the effect panel is open; otherwise
    					// it is refreshed the next time the panel is shown.
    					if(linearLayout2.getVisibility() == View.VISIBLE)
    						KaraokeMyPlaylistActivity.this.setCurrentEffectButton();
    				} else if(parts[0].compareTo("vocal") == 0) {
    					// Only the exact value "1" selects vocalDrawable; any other value selects
    					// vocal2Drawable.
    					if(parts[1].compareTo("1") == 0) {
    						vocalState = R.drawable.button_vocal;
    						imageView2.setImageDrawable(vocalDrawable);
    					} else {
    						vocalState = R.drawable.button_vocal_2;
    						imageView2.setImageDrawable(vocal2Drawable);
    					}
    				} else if(parts[0].compareTo("volume") == 0) {
    					volume = Integer.parseInt(parts[1]);
    					textView1.setText(parts[1]);
    				} else if(parts[0].compareTo("effectVocalVolume") == 0) {
    					// The value holds effect, vocal and volume separated by ';', for example
    					// "2;1;70" sets effect 2, shows vocalDrawable and shows volume 70.
    					String[] subParts = parts[1].split(";", -1);
    					if(subParts.length < 3)
    						return;
    					// Both numbers are parsed before any field changes, so a bad number leaves
    					// all three values as they were.
    					int newEffect = Integer.parseInt(subParts[0]);
    					int newVolume = Integer.parseInt(subParts[2]);
    					effect = newEffect;
    					if(subParts[1].compareTo("1") == 0) {
    						vocalState = R.drawable.button_vocal;
    						imageView2.setImageDrawable(vocalDrawable);
    					} else {
    						vocalState = R.drawable.button_vocal_2;
    						imageView2.setImageDrawable(vocal2Drawable);
    					}
    					volume = newVolume;
    					textView1.setText(subParts[2]);
    				}
    			} catch(NumberFormatException e) {
    				return;
    			}
    		}
    		
    		// After onPause cancels the task, AsyncTask calls onCancelled instead of this method,
    		// so errors that come after a pause are not shown.
    		@Override
    		protected void onPostExecute(String result) {
    			super.onPostExecute(result);
				if(result != null)
					Static.handleError(KaraokeMyPlaylistActivity.this, result);
    		}
    	}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{null});
	}
	
	/**
	 * Back is handled here rather than by the default finish: the caller value picks the next
	 * activity, and values other than 1 to 3 do nothing.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) 
	{
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK)
		{
			// Navigation happens only on key release, so a single press starts just one activity.
			if(event.getAction() == KeyEvent.ACTION_UP)
			{
				switch(caller)
				{
				case 1: startActivity(HomeActivity.class);
					break;
				case 2: startActivity(KaraokeActivity.class);
					break;
				case 3: startActivity(KaraokeActivity.class);
				}
			}
			// super is skipped for both the down and the up event, so the default Back action
			// never runs here.
			return false;
		}
		
		return super.dispatchKeyEvent(event);
	}
	
	/**
	 * Shows the chosen effect's text in white and the other three in black.
	 */
	private void setCurrentEffectButton() {
		int black = Color.argb(255, 0, 0, 0);
		int white = Color.argb(255, 255, 255, 255);
		switch(effect) {
			case 1:
				textView7.setTextColor(white);
				textView8.setTextColor(black);
				textView9.setTextColor(black);
				textView10.setTextColor(black);
				break;
			case 2:
				textView8.setTextColor(white);
				textView7.setTextColor(black);
				textView9.setTextColor(black);
				textView10.setTextColor(black);
				break;
			case 3:
				textView9.setTextColor(white);
				textView7.setTextColor(black);
				textView8.setTextColor(black);
				textView10.setTextColor(black);
				break;
			case 4:
				textView10.setTextColor(white);
				textView7.setTextColor(black);
				textView8.setTextColor(black);
				textView9.setTextColor(black);
				break;
		}
	}
	
	/**
	 * The three timer messages are the 3 second auto-hide timers for linearLayout1, 2 and 3.
	 */
	@Override
	public void handleMessage(Message msg) {
		switch(msg.what) {
			case Handler.TYPE_KARAOKEPLAYLIST_TIMER_LINEARLAYOUT1:
				linearLayout1.setVisibility(View.INVISIBLE);
				break;
			case Handler.TYPE_KARAOKEPLAYLIST_TIMER_LINEARLAYOUT2:
				linearLayout2.setVisibility(View.INVISIBLE);
				break;
			case Handler.TYPE_KARAOKEPLAYLIST_TIMER_LINEARLAYOUT3:
				linearLayout3.setVisibility(View.INVISIBLE);
				break;
			// Messages other than the three panel timers go to the base activity.
			default:
				super.handleMessage(msg);
		}
	}
	
	/**
	 * Extends SonglistAdapter with per-row move-up and delete buttons that are visible only on the
	 * selected row, and acts as their click listener.
	 */
	private class PlaylistAdapter extends SonglistAdapter implements View.OnClickListener {
		private Activity activity;
		
		public PlaylistAdapter(Activity activity) {
			super(activity, 32);
			this.activity = activity;
		}
		
		/**
		 * Adds the two row buttons to the holder fields inherited from SonglistAdapter.
		 */
		private class ViewHolder extends SonglistAdapter.ViewHolder {
			private ImageView imageView1;
        	private ImageView imageView2;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if(convertView == null) {
				convertView = mInflater.inflate(R.layout.listview_item_karaoke_playlist, parent, false);
				
				holder = new ViewHolder();
				holder.textView1 = (TextView)convertView.findViewById(R.id.textView1);
				holder.textView2 = (TextView)convertView.findViewById(R.id.textView2);
				holder.textView3 = (TextView)convertView.findViewById(R.id.textView3);
				holder.textView4 = (TextView)convertView.findViewById(R.id.textView4);
				holder.imageView1 = (ImageView)convertView.findViewById(R.id.imageView1);
				holder.imageView2 = (ImageView)convertView.findViewById(R.id.imageView2);
				convertView.setTag(holder);
				
				// Text is scaled only when a row is inflated; recycled rows keep their scaled
				// size, so the scaling never compounds.
				holder.textView1.setTextSize(TypedValue.COMPLEX_UNIT_PX, holder.textView1.getTextSize() * textScale);
				holder.textView2.setTextSize(TypedValue.COMPLEX_UNIT_PX, holder.textView2.getTextSize() * textScale);
				holder.textView3.setTextSize(TypedValue.COMPLEX_UNIT_PX, holder.textView3.getTextSize() * textScale);
				holder.textView4.setTextSize(TypedValue.COMPLEX_UNIT_PX, holder.textView4.getTextSize() * textScale);
				
				holder.imageView1.setOnClickListener(this);
				holder.imageView2.setOnClickListener(this);
			} else
				holder = (ViewHolder)convertView.getTag();
			
			// The selected row gets the highlight color and its buttons; other rows alternate
			// between the two item colors by whether the position is even or odd, and their
			// buttons are hidden.
			if(position == selectedPosition) {
				convertView.setBackgroundColor(selectedItemColor);
				holder.imageView1.setVisibility(View.VISIBLE);
				holder.imageView2.setVisibility(View.VISIBLE);
			} else {
				if(position % 2 == 0)
	        		convertView.setBackgroundColor(itemColorOdd);
	        	else
	        		convertView.setBackgroundColor(itemColorEven);
				holder.imageView1.setVisibility(View.INVISIBLE);
				holder.imageView2.setVisibility(View.INVISIBLE);
			}
			
			holder.textView1.setText(fieldA1[position]);
			holder.textView2.setText(fieldB1[position]);
			holder.textView3.setText(fieldA2[position]);
			holder.textView4.setText(fieldB2[position]);
			
			return convertView;
		}

		/**
		 * Removes the selected row from all five arrays by shifting the later entries left.
		 */
		void removeSelected() {
			if(selectedPosition == -1)
				return;
			// For example, with count 5 and position 2, entries 3 and 4 move to 2 and 3; the stale
			// last slot falls outside the reduced count.
			System.arraycopy(idMusic, selectedPosition + 1, idMusic, selectedPosition, count - (selectedPosition + 1));
			System.arraycopy(fieldA1, selectedPosition + 1, fieldA1, selectedPosition, count - (selectedPosition + 1));
			System.arraycopy(fieldA2, selectedPosition + 1, fieldA2, selectedPosition, count - (selectedPosition + 1));
			System.arraycopy(fieldB1, selectedPosition + 1, fieldB1, selectedPosition, count - (selectedPosition + 1));
			System.arraycopy(fieldB2, selectedPosition + 1, fieldB2, selectedPosition, count - (selectedPosition + 1));
			
			// The selection is cleared because the position now belongs to the next row.
			selectedPosition = -1;
			count--;
			mDataSetObservable.notifyChanged();
		}

		/**
		 * Handles the row buttons; both act on selectedPosition, not on the row the button belongs
		 * to, which is the same because the buttons show only on the selected row.
		 */
		@Override
		public void onClick(View v) {
			SQLHelper sqlHelper;
			SQLiteDatabase sqLiteDatabase;
			int id = v.getId();
			switch(id) {
				case R.id.imageView1:
					// Covers both no selection (-1) and the top row, which cannot move up.
					if(selectedPosition <= 0)
						break;
					
					sqlHelper = new SQLHelper(activity);
					sqLiteDatabase = sqlHelper.getWritableDatabase();
					
					// The selected row is saved so it can be swapped with the row above it.
					int theIdMusic = idMusic[selectedPosition];
					String theFieldA1 = fieldA1[selectedPosition];
					String theFieldA2 = fieldA2[selectedPosition];
					String theFieldB1 = fieldB1[selectedPosition];
					String theFieldB2 = fieldB2[selectedPosition];
					
					// The id is read before the arrays are overwritten, so the selected row's
					// playOrder becomes its new position; for example, a row at 3 gets playOrder
					// 2.
					ContentValues contentValues = new ContentValues();
					contentValues.put("playOrder", selectedPosition - 1);
					sqLiteDatabase.update("my_playlist", contentValues, "idMusic = ?", new String[]{Integer.toString(idMusic[selectedPosition])});
					idMusic[selectedPosition] = idMusic[selectedPosition - 1];
					fieldA1[selectedPosition] = fieldA1[selectedPosition - 1];
					fieldA2[selectedPosition] = fieldA2[selectedPosition - 1];
					fieldB1[selectedPosition] = fieldB1[selectedPosition - 1];
					fieldB2[selectedPosition] = fieldB2[selectedPosition - 1];
					// By now the slot holds the row that was above, so this gives that row the old
					// position, for example playOrder 3.
					contentValues = new ContentValues();
					contentValues.put("playOrder", selectedPosition);
					sqLiteDatabase.update("my_playlist", contentValues, "idMusic = ?", new String[]{Integer.toString(idMusic[selectedPosition])});
					idMusic[selectedPosition - 1] = theIdMusic;
					fieldA1[selectedPosition - 1] = theFieldA1;
					fieldA2[selectedPosition - 1] = theFieldA2;
					fieldB1[selectedPosition - 1] = theFieldB1;
					fieldB2[selectedPosition - 1] = theFieldB2;
					// The selection follows the moved row, keeping its buttons on it after the
					// refresh.
					selectedPosition--;
					mDataSetObservable.notifyChanged();
					
					sqLiteDatabase.close();
					sqlHelper.close();
					break;
				case R.id.imageView2:
					// Any selected row can be deleted, including row 0.
					if(selectedPosition == -1)
						break;
					
					sqlHelper = new SQLHelper(activity);
					sqLiteDatabase = sqlHelper.getWritableDatabase();
					// Later rows move up one place in playOrder; for example, deleting row 2 of 5
					// turns playOrders 3 and 4 into 2 and 3.
					sqLiteDatabase.execSQL("UPDATE my_playlist SET playOrder = playOrder - 1 WHERE playOrder > " + selectedPosition);
					// The row is deleted by its idMusic, which the shift above did not change.
					sqLiteDatabase.delete("my_playlist", "idMusic = ?", new String[]{Integer.toString(idMusic[selectedPosition])});
					sqLiteDatabase.close();
					sqlHelper.close();
					// The arrays are compacted only after the database rows have changed, because
					// the delete still needs idMusic at the selected position.
					removeSelected();
					break;
			}
		}
	}
}
