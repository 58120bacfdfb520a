/*
 * Shows a room's karaoke playlist and acts as a remote for the player that serves it. On create, a
 * Playlist request downloads the room's list as tab-separated lines and feeds each row to
 * PlaylistAdapter. The adapter's per-row buttons move the selected song up or delete it, both
 * locally and through PlayerCommand. The control bar sends PlayerCommand calls and opens three
 * pop-up panels, which hide themselves 3000 ms later through handler messages. While the activity
 * is resumed, a background task listens on UDP port 65533 for key=value messages that keep effect,
 * vocal and volume in step with the player and can trigger a playlist reload; onPause closes that
 * socket to end the task.
 */
package id.co.solnoren.android;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import id.co.solnoren.android.library.Activity;
import id.co.solnoren.android.library.HTTPRequest;
import id.co.solnoren.android.library.PlayerCommand;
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

public class KaraokePlaylistActivity extends Activity {
	/**
	 * Read from the launching intent's "caller" extra, defaulting to 1; only dispatchKeyEvent uses
	 * it, to choose where the back key leads.
	 */
	private int caller;

	private ImageView imageView2;
	private LinearLayout linearLayout1;
	private LinearLayout linearLayout2;
	private LinearLayout linearLayout3;
	/**
	 * Shows the volume number; it is set from the volume buttons and from the player's UDP volume
	 * reports.
	 */
	private TextView textView1;
	private TextView textView7;
	private TextView textView8;
	private TextView textView9;
	private TextView textView10;

	private PlaylistAdapter playlistAdapter;

	/**
	 * Bound to UDP port 65533 by keepAliveTask. Both the bind and onPause's close run while
	 * holding the activity's monitor, so the two steps cannot interleave.
	 */
	private DatagramSocket datagramSocket;
	/**
	 * The UDP listener, created anew in each onResume and cancelled in onPause; any error message
	 * it returns reaches Static.handleError through onPostExecute.
	 */
	private AsyncTask<Void, String, String> keepAliveTask;
	/**
	 * The most recent Playlist request, kept so that the next request can cancel it before
	 * clearing the list.
	 */
	private Playlist playlist;

	private Drawable vocalDrawable;
	private Drawable vocal2Drawable;
	/**
	 * Holds the drawable id last put on imageView2 and serves as the two-state vocal flag:
	 * button_vocal after a vocal=1 report, button_vocal_2 otherwise.
	 */
	private int vocalState = R.drawable.button_vocal_2;
	/**
	 * Current effect number; values 1 to 4 pick which of textView7 to textView10
	 * setCurrentEffectButton shows in white.
	 */
	private int effect = 2;
	/**
	 * Last known volume, moved locally in steps of 5 and replaced by any volume the player
	 * reports.
	 */
	private int volume = 70;

	/**
	 * Playlist rows backed by the parallel arrays idMusic, fieldA1, fieldA2, fieldB1 and fieldB2
	 * and by the count and selectedPosition inherited from SonglistAdapter. It also handles the
	 * two buttons shown on the selected row.
	 */
	private class PlaylistAdapter extends SonglistAdapter implements OnClickListener {
		private Activity activity;

		private class ViewHolder extends SonglistAdapter.ViewHolder {
			private ImageView imageView1;
			private ImageView imageView2;
		}

		public PlaylistAdapter(Activity activity) {
			super(activity, 32);

			this.activity = activity;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			PlaylistAdapter.ViewHolder holder;

			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.listview_item_karaoke_playlist, parent, false);
				holder = new PlaylistAdapter.ViewHolder();
				holder.textView1 = (TextView)convertView.findViewById(R.id.textView1);
				holder.textView2 = (TextView)convertView.findViewById(R.id.textView2);
				holder.textView3 = (TextView)convertView.findViewById(R.id.textView3);
				holder.textView4 = (TextView)convertView.findViewById(R.id.textView4);
				holder.imageView1 = (ImageView)convertView.findViewById(R.id.imageView1);
				holder.imageView2 = (ImageView)convertView.findViewById(R.id.imageView2);
				convertView.setTag(holder);

				// Scaled once per inflated row, because getTextSize on a recycled row would
				// already include textScale, and scaling on every bind would grow the text each
				// time the row is reused.
				holder.textView1.setTextSize(TypedValue.COMPLEX_UNIT_PX, holder.textView1.getTextSize() * textScale);
				holder.textView2.setTextSize(TypedValue.COMPLEX_UNIT_PX, holder.textView2.getTextSize() * textScale);
				holder.textView3.setTextSize(TypedValue.COMPLEX_UNIT_PX, holder.textView3.getTextSize() * textScale);
				holder.textView4.setTextSize(TypedValue.COMPLEX_UNIT_PX, holder.textView4.getTextSize() * textScale);

				// The adapter listens to both buttons of every row. onClick acts on
				// selectedPosition rather than on the tapped row, which works because these
				// buttons are visible, and so can be touched, only on the selected row.
				holder.imageView1.setOnClickListener(this);
				holder.imageView2.setOnClickListener(this);
			} else
				holder = (PlaylistAdapter.ViewHolder)convertView.getTag();

			if (position == selectedPosition) {
				convertView.setBackgroundColor(selectedItemColor);
				holder.imageView1.setVisibility(View.VISIBLE);
				holder.imageView2.setVisibility(View.VISIBLE);
			} else {
				// Unselected rows alternate colour: positions 0, 2 and 4 use itemColorOdd, and
				// positions 1, 3 and 5 use itemColorEven.
				if ((position % 2) == 0)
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
		 * Shifts the tail of all five arrays left by one over the selected entry and shrinks
		 * count. For example, with count 5 and selectedPosition 1, indices 2 to 4 move to 1 to 3
		 * and count becomes 4. The slot past the new count keeps its old value but lies outside
		 * the list. With no selection (-1) nothing changes.
		 */
		void removeSelected() {
			if (selectedPosition != -1) {
				System.arraycopy(idMusic, selectedPosition + 1, idMusic, selectedPosition, count - (selectedPosition + 1));
				System.arraycopy(fieldA1, selectedPosition + 1, fieldA1, selectedPosition, count - (selectedPosition + 1));
				System.arraycopy(fieldA2, selectedPosition + 1, fieldA2, selectedPosition, count - (selectedPosition + 1));
				System.arraycopy(fieldB1, selectedPosition + 1, fieldB1, selectedPosition, count - (selectedPosition + 1));
				System.arraycopy(fieldB2, selectedPosition + 1, fieldB2, selectedPosition, count - (selectedPosition + 1));

				selectedPosition = -1;
				count--;
				mDataSetObservable.notifyChanged();
			}
		}

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.imageView1:
				// Moves the selected song one place up by swapping all five array entries with the
				// previous row; position 0 is skipped because it has no row above it.
				if (selectedPosition > 0) {
					int tempIdMusic = idMusic[selectedPosition];
					String tempFieldA1 = fieldA1[selectedPosition];
					String tempFieldA2 = fieldA2[selectedPosition];
					String tempFieldB1 = fieldB1[selectedPosition];
					String tempFieldB2 = fieldB2[selectedPosition];

					idMusic[selectedPosition] = idMusic[selectedPosition - 1];
					fieldA1[selectedPosition] = fieldA1[selectedPosition - 1];
					fieldA2[selectedPosition] = fieldA2[selectedPosition - 1];
					fieldB1[selectedPosition] = fieldB1[selectedPosition - 1];
					fieldB2[selectedPosition] = fieldB2[selectedPosition - 1];

					idMusic[selectedPosition - 1] = tempIdMusic;
					fieldA1[selectedPosition - 1] = tempFieldA1;
					fieldA2[selectedPosition - 1] = tempFieldA2;
					fieldB1[selectedPosition - 1] = tempFieldB1;
					fieldB2[selectedPosition - 1] = tempFieldB2;

					// The selection follows the moved song, so repeated taps keep moving the same
					// song up.
					selectedPosition--;
					mDataSetObservable.notifyChanged();

					PlayerCommand command = new PlayerCommand(activity);
					// After the decrement, selectedPosition + 1 is the song's index before the
					// move; for example, a song moved from 3 to 2 sends prior(3).
					command.prior(selectedPosition + 1);
				}
				break;
			case R.id.imageView2:
				PlayerCommand command = new PlayerCommand(activity);
				// The command is sent before removeSelected because removeSelected resets
				// selectedPosition to -1. With no selection, remove(-1) is sent and the local list
				// stays as it is.
				command.remove(selectedPosition);

				removeSelected();
				break;
			}
		}
	}

	/**
	 * Downloads the room's playlist through HTTPRequest and adds each parsed row to
	 * playlistAdapter on the UI thread via onProgressUpdate.
	 */
	private class Playlist extends HTTPRequest {
		public Playlist() {
			super(KaraokePlaylistActivity.this);
		}

		public void execute() {
			// The load still running is cancelled and the list cleared, so a reload replaces it
			// instead of appending to it.
			if (playlist != null)
				playlist.cancel();
			playlist = this;
			playlistAdapter.clear();

			// The room name comes from the roomName preference and is appended as is to the query
			// string.
			super.execute("get-playlist.php?room=" + Static.getSetting(activity, R.string.preference_roomName));
		}

		@Override
		protected String doInBackground(HttpURLConnection connection) {
			byte[] array;
			// Holds bytes read but not yet consumed, starting with the current partial line; it
			// grows when a single line fills it.
			array = new byte[8192];

			try {
				InputStream inputStream = connection.getInputStream();
				int offset = 0;
				int pos = 0;
				int length;
				// offset counts the carried-over bytes already at the front of array, so each read
				// appends after them. pos is the next byte to scan, so carried bytes are not
				// scanned twice.
				while ((length = inputStream.read(array, offset, array.length - offset)) != -1) {
					int start = 0;
					// Each complete line holds five tab-separated fields
					while (pos < offset + length) {
						if (array[pos++] == '\n') {
							// The line runs from start up to, but not including, the '\n' at pos -
							// 1. Splitting on the raw byte before decoding is sound because no
							// multi-byte UTF-8 sequence contains 0x0A, and a character cut by a
							// read boundary stays whole in the carried remainder.
							byte[] newArray = Arrays.copyOfRange(array, start, pos - 1);
							String s = new String(newArray, "UTF-8");

							// A limit of -1 keeps trailing empty fields, so a line whose last
							// field is empty still yields five entries; lines with fewer than five
							// fields are dropped.
							String[] fields = s.split("\t", -1);

							if (fields.length >= 5)
								publishProgress(fields[0], fields[1], fields[2], fields[3], fields[4]);

							start = pos;
						}
					}
					// Moves the unfinished line to the front of the buffer; a final line with no
					// trailing '\n' is never published.
					int remaining = offset + length - start;
					System.arraycopy(array, start, array, 0, remaining);
					offset = remaining;
					pos = remaining;
					// When one line fills the whole buffer, the next read would ask for zero bytes
					// and return 0, so the buffer doubles first. For example, 8192 bytes with no
					// newline make remaining 8192, and the array grows to 16384.
					if (offset == array.length)
						array = Arrays.copyOf(array, array.length * 2);
				}
			} catch (IOException e) {
				// An I/O failure ends the parse; rows published before it stay in the list.
				return e.getMessage();
			}

			return null;
		}

		@Override
		protected void onProgressUpdate(String... values) {
			// Rows from a request that a newer one cancelled are dropped, so they do not mix into
			// the freshly cleared list.
			if (!this.isCancelled())
				playlistAdapter.add(values[0], values[1], values[2], values[3], values[4]);
		}
	}

	/**
	 * Wires the screen's controls: it finds the views, attaches one shared click listener and one
	 * shared touch listener, and asks the player for its state.
	 */
	@Override
	protected void load() {
		final Activity activity = this;
		Intent intent = getIntent();
		caller = intent.getIntExtra("caller", 1);

		ListView listView1 = (ListView)findViewById(R.id.listView1);
		ImageView imageView1 = (ImageView)findViewById(R.id.imageView1);
		final ImageView imageView1a = (ImageView)findViewById(R.id.imageView1a);
		imageView2 = (ImageView)findViewById(R.id.imageView2);
		final ImageView imageView2a = (ImageView)findViewById(R.id.imageView2a);
		ImageView imageView3 = (ImageView)findViewById(R.id.imageView3);
		final ImageView imageView3a = (ImageView)findViewById(R.id.imageView3a);
		final ImageView imageView4a = (ImageView)findViewById(R.id.imageView4a);
		ImageView imageView5 = (ImageView)findViewById(R.id.imageView5);
		final ImageView imageView5a = (ImageView)findViewById(R.id.imageView5a);
		ImageView imageView6 = (ImageView)findViewById(R.id.imageView6);
		final ImageView imageView6a = (ImageView)findViewById(R.id.imageView6a);
		ImageView imageView7 = (ImageView)findViewById(R.id.imageView7);
		final ImageView imageView7a = (ImageView)findViewById(R.id.imageView7a);
		ImageView imageView8 = (ImageView)findViewById(R.id.imageView8);
		final ImageView imageView8a = (ImageView)findViewById(R.id.imageView8a);
		ImageView imageView9 = (ImageView)findViewById(R.id.imageView9);
		final ImageView imageView9a = (ImageView)findViewById(R.id.imageView9a);
		ImageView imageView10 = (ImageView)findViewById(R.id.imageView10);
		final ImageView imageView10a = (ImageView)findViewById(R.id.imageView10a);
		ImageView imageView11 = (ImageView)findViewById(R.id.imageView11);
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
		TextView textView13 = (TextView)findViewById(R.id.textView13);

		Resources resources = getResources();
		// Both vocal drawables are loaded once, so a toggle only swaps the image on imageView2.
		vocalDrawable = resources.getDrawable(R.drawable.button_vocal);
		vocal2Drawable = resources.getDrawable(R.drawable.button_vocal_2);

		// One click listener serves every control. It first cancels all pending auto-hide timers
		// and closes the panels, then handles the tapped view.
		OnClickListener onClickListener = new OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent newIntent;
				int viewId = view.getId();

				// Pending timers are removed so that an old timer cannot close a panel that was
				// just reopened. For example, tapping imageView1a at 0 s and again at 2 s would
				// otherwise hide linearLayout1 at 3 s instead of 5 s.
				handler.removeMessages(Handler.TYPE_KARAOKEPLAYLIST_TIMER_LINEARLAYOUT1);
				handler.removeMessages(Handler.TYPE_KARAOKEPLAYLIST_TIMER_LINEARLAYOUT2);
				handler.removeMessages(Handler.TYPE_KARAOKEPLAYLIST_TIMER_LINEARLAYOUT3);

				linearLayout1.setVisibility(View.INVISIBLE);
				linearLayout2.setVisibility(View.INVISIBLE);
				// Volume taps on textView11 and textView12 leave linearLayout3 open, and their
				// branches restart its 3000 ms timer, so the panel stays up while the volume is
				// adjusted.
				if ((viewId != R.id.textView11) && (viewId != R.id.textView12))
					linearLayout3.setVisibility(View.INVISIBLE);

				switch (viewId) {
				case R.id.imageView1a:
					linearLayout1.setVisibility(View.VISIBLE);
					handler.sendEmptyMessageDelayed(Handler.TYPE_KARAOKEPLAYLIST_TIMER_LINEARLAYOUT1, 3000);
					break;
				case R.id.imageView2a:
					new PlayerCommand(activity).vocal();

					// Flips the shown drawable locally right after sending the toggle; a later
					// vocal report from the player overwrites it.
					switch (vocalState) {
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
					// Recolours the effect buttons before the panel appears, because UDP effect
					// reports recolour them only while the panel is visible.
					setCurrentEffectButton();
					linearLayout2.setVisibility(View.VISIBLE);
					handler.sendEmptyMessageDelayed(Handler.TYPE_KARAOKEPLAYLIST_TIMER_LINEARLAYOUT2, 3000);
					break;
				case R.id.imageView4a:
					linearLayout3.setVisibility(View.VISIBLE);
					handler.sendEmptyMessageDelayed(Handler.TYPE_KARAOKEPLAYLIST_TIMER_LINEARLAYOUT3, 3000);
					break;
				case R.id.imageView5a:
					newIntent = new Intent(activity, RemoteActivity.class);
					newIntent.putExtra("caller", 2);
					startActivity(newIntent);
					break;
				case R.id.imageView6a:
					startActivity(HomeActivity.class);
					break;
				case R.id.imageView7a:
					new PlayerCommand(activity).seekBackward();
					break;
				case R.id.imageView8a:
					new PlayerCommand(activity).pause();
					break;
				case R.id.imageView9a:
					// The selected song is played at its index and then removed locally; with no
					// selection, removeSelected does nothing.
					new PlayerCommand(activity).playPlaylist(playlistAdapter.getSelectedMusicId(), playlistAdapter.selectedPosition);

					playlistAdapter.removeSelected();
					playlistAdapter.setSelectedPosition(-1);
					break;
				case R.id.imageView10a:
					new PlayerCommand(activity).stop();

					// After stopping, the first entry is dropped from the local list by selecting
					// index 0 and removing it; an empty list is left alone.
					if (playlistAdapter.getCount() > 0) {
						playlistAdapter.setSelectedPosition(0);
						playlistAdapter.removeSelected();
					}
					break;
				case R.id.imageView11a:
					new PlayerCommand(activity).seekForward();
					break;
				case R.id.textView2:
					Static.setSetting(activity, R.string.preference_karaokeHitNewPopular, "");
					startActivity(KaraokeActivity.class);
					break;
				case R.id.textView3:
					Static.setSetting(activity, R.string.preference_karaokeHitNewPopular, "1");
					startActivity(KaraokeActivity.class);
					break;
				case R.id.textView4:
					Static.setSetting(activity, R.string.preference_karaokeHitNewPopular, "2");
					startActivity(KaraokeActivity.class);
					break;
				case R.id.textView5:
					Static.setSetting(activity, R.string.preference_karaokeHitNewPopular, "3");
					startActivity(KaraokeActivity.class);
					break;
				case R.id.textView7:
					// Each effect choice sends the command, records the number for
					// setCurrentEffectButton and closes the effect panel.
					new PlayerCommand(activity).effect(1);
					effect = 1;
					linearLayout2.setVisibility(View.INVISIBLE);
					break;
				case R.id.textView8:
					new PlayerCommand(activity).effect(2);
					effect = 2;
					linearLayout2.setVisibility(View.INVISIBLE);
					break;
				case R.id.textView9:
					new PlayerCommand(activity).effect(3);
					effect = 3;
					linearLayout2.setVisibility(View.INVISIBLE);
					break;
				case R.id.textView10:
					new PlayerCommand(activity).effect(4);
					effect = 4;
					linearLayout2.setVisibility(View.INVISIBLE);
					break;
				case R.id.textView11:
					new PlayerCommand(activity).volumeDown();
					// The command is always sent, but the shown number moves only while volume is
					// not -1 and is above 0 for down or below 100 for up; for example, 70 becomes
					// 65.
					if ((volume != -1) && (volume > 0)) {
						volume -= 5;
						textView1.setText(Integer.toString(volume));
					}
					handler.sendEmptyMessageDelayed(Handler.TYPE_KARAOKEPLAYLIST_TIMER_LINEARLAYOUT3, 3000);
					break;
				case R.id.textView12:
					new PlayerCommand(activity).volumeUp();
					if ((volume != -1) && (volume < 100)) {
						volume += 5;
						textView1.setText(Integer.toString(volume));
					}
					handler.sendEmptyMessageDelayed(Handler.TYPE_KARAOKEPLAYLIST_TIMER_LINEARLAYOUT3, 3000);
					break;
				case R.id.textView13:
					newIntent = new Intent(activity, KaraokeMyPlaylistActivity.class);
					newIntent.putExtra("caller", 3);
					startActivity(newIntent);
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
		// textView6 has no case in the switch, so tapping it only cancels the timers and closes
		// the panels.
		textView6.setOnClickListener(onClickListener);
		textView7.setOnClickListener(onClickListener);
		textView8.setOnClickListener(onClickListener);
		textView9.setOnClickListener(onClickListener);
		textView10.setOnClickListener(onClickListener);
		textView11.setOnClickListener(onClickListener);
		textView12.setOnClickListener(onClickListener);
		textView13.setOnClickListener(onClickListener);

		// Touching the list closes every panel and cancels the timers; returning false lets the
		// list still scroll and report item clicks.
		listView1.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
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

		listView1.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				playlistAdapter.setSelectedPosition(position);
			}
		});

		final Animation inOut = AnimationUtils.loadAnimation(this, R.anim.scale_in_out);
		// Gives pressed feedback: on ACTION_DOWN it plays the scale animation on the ImageView
		// whose id lacks the trailing "a" (imageView3a animates imageView3). It returns false so
		// the click listener still fires.
		OnTouchListener onTouchListener = new OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
					switch (view.getId()) {
					case R.id.imageView1a:
						imageView1.startAnimation(inOut);
						break;
					case R.id.imageView2a:
					// These two ids get no animation, and neither view is registered with this
					// listener below.
					case R.id.imageView4a:
						break;
					case R.id.imageView3a:
						imageView3.startAnimation(inOut);
						break;
					case R.id.imageView5a:
						imageView5.startAnimation(inOut);
						break;
					case R.id.imageView6a:
						imageView6.startAnimation(inOut);
						break;
					case R.id.imageView7a:
						imageView7.startAnimation(inOut);
						break;
					case R.id.imageView8a:
						imageView8.startAnimation(inOut);
						break;
					case R.id.imageView9a:
						imageView9.startAnimation(inOut);
						break;
					case R.id.imageView10a:
						imageView10.startAnimation(inOut);
						break;
					case R.id.imageView11a:
						imageView11.startAnimation(inOut);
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

		PlayerCommand command = new PlayerCommand(this);
		// Asks the player for its state; an effectVocalVolume message received by the UDP listener
		// in onResume sets effect, vocal and volume at once.
		command.getEffectVocalVolume();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_karaoke_playlist);

		super.onCreate(savedInstanceState);

		textView1 = (TextView)findViewById(R.id.textView1);

		ListView listView = (ListView)findViewById(R.id.listView1);
		playlistAdapter = new PlaylistAdapter(this);
		listView.setAdapter(playlistAdapter);

		// Starts the first playlist load; later loads come from getPlaylist messages received by
		// the UDP listener.
		Playlist playlist = new Playlist();
		playlist.execute();
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Closing the socket ends the listener loop started in onResume and frees the port for the
		// next resume. A listener that has not bound yet is cancelled, so it binds nothing.
		synchronized (this) {
			keepAliveTask.cancel(false);
			if (datagramSocket != null)
				datagramSocket.close();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Listens on UDP port 65533 for as long as the activity is resumed. Each datagram is
		// published as one string and interpreted on the UI thread.
		keepAliveTask = new AsyncTask<Void, String, String>() {
			@Override
			protected String doInBackground(Void... values) {
				try {
					synchronized (KaraokePlaylistActivity.this) {
						if (isCancelled())
							return null;
						// Binding the fixed port throws SocketException if the port is still held;
						// the message then goes to onPostExecute for Static.handleError.
						datagramSocket = new DatagramSocket(65533);
					}
				} catch (SocketException e) {
					return e.getMessage();
				}

				while (true) {
					// A fresh 1500-byte buffer is used for each datagram; DatagramSocket discards
					// any bytes of a longer datagram past that length.
					byte[] buffer = new byte[1500];
					DatagramPacket datagramPacket = new DatagramPacket(buffer, buffer.length);
					try {
						datagramSocket.receive(datagramPacket);
					} catch (IOException e) {
						// A closed socket means onPause ended the listener, so the loop exits, the
						// task returns null and no error is shown; any other receive failure is
						// reported.
						if (datagramSocket.isClosed())
							break;
						return e.getMessage();
					}

					buffer = datagramPacket.getData();
					String s;
					try {
						// getLength limits the decode to the bytes actually received, not the
						// whole buffer.
						s = new String(buffer, 0, datagramPacket.getLength(), "UTF-8");
					} catch (UnsupportedEncodingException e) {
						return e.getMessage();
					}

					publishProgress(s);
				}

				return null;
			}

			@Override
			protected void onProgressUpdate(String... values) {
				String response = values[0];
				if (response != null) {
					// Messages have the form key=value. effect=3 sets effect; vocal=1 shows
					// button_vocal and any other vocal value shows button_vocal_2; volume=55 sets
					// the number; effectVocalVolume=3;1;55 sets all three. getPlaylist needs no
					// value and reloads the list.
					String[] responseParts = response.split("=", -1);
					// A report whose number does not parse is ignored, since the empty catch below
					// swallows NumberFormatException.
					try {
					if ((responseParts.length > 1) && (responseParts[0].compareTo("effect") == 0)) {
						effect = Integer.parseInt(responseParts[1]);
						// Recoloured only while the effect panel is showing; opening the panel
						// calls setCurrentEffectButton anyway.
						if (linearLayout2.getVisibility() == View.VISIBLE)
							setCurrentEffectButton();
					} else if ((responseParts.length > 1) && (responseParts[0].compareTo("vocal") == 0)) {
						if (responseParts[1].compareTo("1") == 0) {
							vocalState = R.drawable.button_vocal;
							imageView2.setImageDrawable(vocalDrawable);
						} else {
							vocalState = R.drawable.button_vocal_2;
							imageView2.setImageDrawable(vocal2Drawable);
						}
					} else if ((responseParts.length > 1) && (responseParts[0].compareTo("volume") == 0)) {
						volume = Integer.parseInt(responseParts[1]);
						textView1.setText(responseParts[1]);
					} else if ((responseParts.length > 1) && (responseParts[0].compareTo("effectVocalVolume") == 0)) {
						String[] response2Parts = responseParts[1].split(";", -1);
						if (response2Parts.length > 2) {
							// Both numbers are parsed before any field is assigned, so a malformed
							// report leaves effect, vocal and volume all unchanged.
							int newEffect = Integer.parseInt(response2Parts[0]);
							int newVolume = Integer.parseInt(response2Parts[2]);
							effect = newEffect;
							if (response2Parts[1].compareTo("1") == 0) {
								vocalState = R.drawable.button_vocal;
								imageView2.setImageDrawable(vocalDrawable);
							} else {
								vocalState = R.drawable.button_vocal_2;
								imageView2.setImageDrawable(vocal2Drawable);
							}
							volume = newVolume;
							textView1.setText(response2Parts[2]);
						}
					} else if (responseParts[0].compareTo("getPlaylist") == 0) {
						// Starts a new load, which cancels the running one and clears the list.
						Playlist playlist = new Playlist();
						playlist.execute();
					}
					} catch (NumberFormatException e) {
					}
				}
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				// A non-null result is a bind, receive or decoding error message. Null means the
				// listener was cancelled before binding or ended normally after onPause closed the
				// socket.
				if (result != null)
					Static.handleError(KaraokePlaylistActivity.this, result);
			}
		};
		// Runs on the thread-pool executor because the receive loop blocks until the socket
		// closes; on AsyncTask's default serial executor it would hold up every other AsyncTask
		// queued behind it.
		keepAliveTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[] {null});
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent keyEvent) {
		// The back key never reaches super.dispatchKeyEvent. On release, callers 1 and 2 go to
		// KaraokeActivity, and any other caller value does nothing.
		if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (keyEvent.getAction() == KeyEvent.ACTION_UP) {
				switch (caller) {
				case 1:
					startActivity(KaraokeActivity.class);
					break;
				case 2:
					startActivity(KaraokeActivity.class);
					break;
				}
			}

			return false;
		} else
			return super.dispatchKeyEvent(keyEvent);
	}

	/**
	 * Marks the current effect by making its button white and the other three black; an effect
	 * outside 1 to 4 leaves the colours unchanged.
	 */
	private void setCurrentEffectButton() {
		int black = Color.argb(255, 0, 0, 0);
		int white = Color.argb(255, 255, 255, 255);

		switch (effect) {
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

	@Override
	public void handleMessage(Message message) {
		// The three timer messages are the auto-hide timers for linearLayout1, 2 and 3. Each is posted
		// 3000 ms after its panel opens.
		switch (message.what) {
		case Handler.TYPE_KARAOKEPLAYLIST_TIMER_LINEARLAYOUT1:
			linearLayout1.setVisibility(View.INVISIBLE);
			break;
		case Handler.TYPE_KARAOKEPLAYLIST_TIMER_LINEARLAYOUT2:
			linearLayout2.setVisibility(View.INVISIBLE);
			break;
		case Handler.TYPE_KARAOKEPLAYLIST_TIMER_LINEARLAYOUT3:
			linearLayout3.setVisibility(View.INVISIBLE);
			break;
		default:
			super.handleMessage(message);
			break;
		}
	}
}
