/*
 * Scales a layout designed for a 600 by 1024 dp screen to the real display, starts the subclass's
 * load() off the main thread, and polls the server every second while resumed. onCreate derives
 * the scale factors and walks the view tree under relativeLayout1. onResume installs a fresh
 * static handler whose delayed message reaches handleMessage, which sends an HTTPRequest and
 * reschedules itself. onPause or a newer handler ends that loop.
 */
package id.co.solnoren.android.library;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import id.co.solnoren.android.R;
import id.co.solnoren.android.WelcomeActivity;

import java.net.HttpURLConnection;

public abstract class Activity extends android.app.Activity {
	/**
	 * Relays every message to the activity's handleMessage on the main thread, where onResume
	 * creates it; the base handleMessage acts only on TYPE_ACTIVITY_APA and ignores the other
	 * codes.
	 */
	protected static class Handler extends android.os.Handler {
		public static final int TYPE_ACTIVITY_APA = 1;
		public static final int TYPE_KARAOKE_SONGLIST = 2;
		public static final int TYPE_KARAOKE_TIMER_LINEARLAYOUT1 = 3;
		public static final int TYPE_KARAOKE_TIMER_LINEARLAYOUT2 = 4;
		public static final int TYPE_KARAOKE_TIMER_LINEARLAYOUT3 = 5;
		public static final int TYPE_KARAOKEPLAYLIST_TIMER_LINEARLAYOUT1 = 6;
		public static final int TYPE_KARAOKEPLAYLIST_TIMER_LINEARLAYOUT2 = 7;
		public static final int TYPE_KARAOKEPLAYLIST_TIMER_LINEARLAYOUT3 = 8;
		public static final int TYPE_MOVIE_MOVIELIST = 9;
		public static final int TYPE_MOVIE_TIMER_LINEARLAYOUT1 = 10;
		public static final int TYPE_TELEVISION_TIMER_LINEARLAYOUT1 = 11;
		private Activity activity;
		public Handler(Activity activity) {
			this.activity = activity;
		}
		@Override
		public void handleMessage(Message msg) {
			activity.handleMessage(msg);
		}
	}

	/**
	 * Shared by all instances: the latest resumed non-Welcome screen owns it, and the poll
	 * callback compares against it to detect a loop that has been replaced.
	 */
	protected static Handler handler;
	
	private float hScale; // horizontal scale
	
	protected int height;
	
	private boolean pausedFlag;
	
	private float textScale; // scale for smallest dimension of text
	
	private float vScale; // vertical scale
	
	protected float density;
	
	public long playerCommandTimestamp = 0L;
	
	protected int width;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// adjust layout to the display size
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		
		width = displaymetrics.widthPixels;
		height = displaymetrics.heightPixels;
		density = displaymetrics.density;
		
		// display size is in density independent pixel (dp)
		float width = (displaymetrics.widthPixels / density);
		float height = (displaymetrics.heightPixels / density);

		// Example: a 360 x 640 dp screen gives hScale 0.6 and vScale 0.625, so textScale is 0.6;
		// with a font scale of 1.2 it becomes 0.5.
		hScale = width / 600;
		vScale = height / 1024;
		// textScale is inversely proportional to font scale such that the
		// total font scale does not depend on the font scale setting
		textScale = Math.min(hScale, vScale);
		Configuration config = getResources().getConfiguration();
		textScale = textScale / config.fontScale;
		
		// relativeLayout1 must already be in the content view, since the lookup result is used
		// without a null check; scaling the same tree twice would compound the factors.
		setLayoutParams((ViewGroup) findViewById(R.id.relativeLayout1));
		// load() runs on the thread pool and may still be running after onCreate returns, so it
		// must not touch views directly.
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				load();
				return null;
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void) null);
	}

	protected abstract void load();

	/**
	 * Recurses depth-first through nested RelativeLayout, LinearLayout and HorizontalScrollView
	 * containers, scales each TextView's pixel text size by textScale, and scales left and top
	 * margins and fixed sizes by hScale and vScale. For example, a 200 px wide child with
	 * leftMargin 50 at hScale 0.6 becomes 120 px wide with margin 30. Children with other
	 * parameter types, such as a HorizontalScrollView's direct child, keep their sizes.
	 */
	public void setLayoutParams(ViewGroup viewGroup) {
		int count = viewGroup.getChildCount();
		for (int i = 0; i < count; i++) {
			View view = viewGroup.getChildAt(i);
			if (view instanceof RelativeLayout) {
				setLayoutParams((RelativeLayout) view);
			} else if (view instanceof LinearLayout) {
				setLayoutParams((LinearLayout) view);
			} else if (view instanceof HorizontalScrollView) {
				setLayoutParams((HorizontalScrollView) view);
			}

			if (view instanceof TextView) {
				((TextView) view).setTextSize(TypedValue.COMPLEX_UNIT_PX, ((TextView) view).getTextSize() * textScale);
			}

			LayoutParams layoutParams = view.getLayoutParams();

			if (layoutParams instanceof RelativeLayout.LayoutParams) {
				RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) layoutParams;
				layoutParams2.leftMargin = Math.round(layoutParams2.leftMargin * hScale);
				layoutParams2.topMargin = Math.round(layoutParams2.topMargin * vScale);
				// MATCH_PARENT and WRAP_CONTENT are negative sentinels and must not be scaled:
				// WRAP_CONTENT (-2) times 0.6 would round to -1, which is MATCH_PARENT.
				if (layoutParams.width != LayoutParams.MATCH_PARENT && layoutParams.width != LayoutParams.WRAP_CONTENT) {
					layoutParams.width = Math.round(layoutParams.width * hScale);
				}
				if (layoutParams.height != LayoutParams.MATCH_PARENT && layoutParams.height != LayoutParams.WRAP_CONTENT) {
					layoutParams.height = Math.round(layoutParams.height * vScale);
				}
			} else if (layoutParams instanceof LinearLayout.LayoutParams) {
				LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams) layoutParams;
				layoutParams2.leftMargin = Math.round(layoutParams2.leftMargin * hScale);
				layoutParams2.topMargin = Math.round(layoutParams2.topMargin * vScale);
				if (layoutParams.width != LayoutParams.MATCH_PARENT && layoutParams.width != LayoutParams.WRAP_CONTENT) {
					layoutParams.width = Math.round(layoutParams.width * hScale);
				}
				if (layoutParams.height != LayoutParams.MATCH_PARENT && layoutParams.height != LayoutParams.WRAP_CONTENT) {
					layoutParams.height = Math.round(layoutParams.height * vScale);
				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		pausedFlag = false;
		
		if (this instanceof WelcomeActivity == false) {
			// Replacing the static handler stops any earlier loop at its next callback, because
			// that loop's target no longer matches.
			handler = new Handler(this);
			handler.sendEmptyMessageDelayed(Handler.TYPE_ACTIVITY_APA, 1000);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		pausedFlag = true;
	}
	
	public void startActivity(Class<?> activity) {
		startActivity(new Intent(this, activity));
	}
	
	/**
	 * Fetches get-apa.php for the stored room name and reads only the Apa header. A successful
	 * reply on a non-Welcome screen with any header value but "buka", a missing header included,
	 * clears the stored code and opens WelcomeActivity without rescheduling.
	 */
	public void handleMessage(Message msg) {
		if (msg.what == Handler.TYPE_ACTIVITY_APA) {
			// The handler that delivered this message, kept so the callback can tell whether this
			// loop has been replaced.
			final android.os.Handler loop = msg.getTarget();
			new HTTPRequest(this) {
				private String apa;
				@Override
				protected String doInBackground(HttpURLConnection httpURLConnection) {
					apa = httpURLConnection.getHeaderField("Apa");
					return null;
				}
				@Override
				protected void onPostExecute(String errorMessage) {
					if (errorMessage == null && activity instanceof WelcomeActivity == false && "buka".equals(apa) == false) {
						Static.setSetting(activity, R.string.preference_code, "");
						activity.startActivity(WelcomeActivity.class);
						return;
					}
					// Failed requests also reschedule. The loop stops once paused and restarts
					// from onResume, whose new handler ends the loop that ran before it.
					if (pausedFlag == false && handler == loop) {
						handler.sendEmptyMessageDelayed(Handler.TYPE_ACTIVITY_APA, 1000);
					}
				}
			}.execute("get-apa.php?room=" + Static.getSetting(this, R.string.preference_roomName));
		}
	}
}
