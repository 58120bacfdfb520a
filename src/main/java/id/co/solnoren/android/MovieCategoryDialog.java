/*
 * Shows a full-screen translucent dialog where the user picks one entry from a fixed list, either
 * movie genres (mode 1) or countries (mode 2), and stores that entry's id as a preference. The
 * inner adapter builds the list for the mode and preselects the entry whose id equals the stored
 * preference, so the current choice is highlighted on open. A tap moves the highlight, saves the
 * tapped entry's id under the mode's preference key, dismisses the dialog and starts
 * MovieActivity.
 */
package id.co.solnoren.android;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import id.co.solnoren.android.library.Activity;
import id.co.solnoren.android.library.Static;

public class MovieCategoryDialog extends Dialog {
	private Activity activity;
	private ListAdapter listAdapter;
	/**
	 * Chooses both the option list and the preference key; the switches below handle only the
	 * values 1 and 2.
	 */
	private int mode;
	
	public MovieCategoryDialog(Activity _activity, int _mode) {
		super(_activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
	
		activity = _activity;
		mode = _mode;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_movie_category);
		
		ListView listView = (ListView)findViewById(R.id.listView1);
		// The listener reads listAdapter, which is assigned a few lines later; clicks can only
		// arrive after the adapter is set, so the order is harmless.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position must be updated before getSelectedId is read, so the saved id is
				// the tapped row's. The call also notifies observers, so the highlight moves.
				listAdapter.setSelectedPosition(position);
				
				switch (mode) {
					case 1:
						Static.setSetting(activity, R.string.preference_movieGenre, listAdapter.getSelectedId());
						break;
					
					case 2:
						Static.setSetting(activity, R.string.preference_movieCountry, listAdapter.getSelectedId());
						break;
				}
				
				// The dialog is dismissed before the next activity starts, so it does not stay on
				// top of MovieActivity.
				MovieCategoryDialog.this.dismiss();
				activity.startActivity(MovieActivity.class);
			}
		});
		
		listAdapter = new ListAdapter();
		listView.setAdapter(listAdapter);
		
		activity.setLayoutParams((ViewGroup)findViewById(R.id.relativeLayout1));
		
		super.onCreate(savedInstanceState);
	}
	
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Both the down and up events of the back key return false instead of reaching the default
		// handling. Only the up event dismisses, so one press dismisses once.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_UP) {
				MovieCategoryDialog.this.dismiss();
			}

			return false;
		}
		
		return super.dispatchKeyEvent(event);
	}
	
	private class ListAdapter implements android.widget.ListAdapter {
		/**
		 * Holds the observers that the ListView registers; notifyChanged in setSelectedPosition
		 * makes the list redraw its rows with the new highlight.
		 */
		private final DataSetObservable mDataSetObservable = new DataSetObservable();
		private int selectedPosition;
		
		private Item[] item;
		private LayoutInflater mInflater;
		/**
		 * Both colors share one orange; rows that are not selected get alpha 0 (fully
		 * transparent), and the selected row gets alpha 204 of 255, about 80 percent.
		 */
		private int color = Color.argb(0, 255, 128, 0);
		private int selectedColor = Color.argb(204, 255, 128, 0);
		private float textScale;
		
		public ListAdapter() {
			mInflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			Resources resources = activity.getResources();
			DisplayMetrics displayMetrics = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
			// Takes the screen size in dp against a 600 x 1024 reference and keeps the smaller
			// ratio, divided by the font scale. Example: 360 x 640 dp with fontScale 1 gives
			// min(0.6, 0.625) = 0.6; with fontScale 1.3 it is about 0.46.
			textScale = Math.min(displayMetrics.widthPixels / displayMetrics.density / 600, displayMetrics.heightPixels / displayMetrics.density / 1024) / resources.getConfiguration().fontScale;
			
			switch (mode) {
				case 1:
					item = new Item[6];
					item[0] = new Item("", "All");
					item[1] = new Item("1", "Drama");
					item[2] = new Item("2", "Comedi");
					item[3] = new Item("3", "Action");
					item[4] = new Item("4", "Horror");
					item[5] = new Item("5", "Cartoon");
					break;
				
				case 2:
					item = new Item[9];
					item[0] = new Item("", "All");
					item[1] = new Item("1", "Indonesia");
					item[2] = new Item("2", "Barat");
					item[3] = new Item("3", "India");
					item[4] = new Item("4", "Mandarin");
					item[5] = new Item("5", "Jepang");
					item[6] = new Item("6", "Korea");
					item[7] = new Item("7", "Philipina");
					item[8] = new Item("8", "Malaysia");
					break;
			}
			
			String id = null;
			switch (mode) {
				case 1:
					id = Static.getSetting(activity, R.string.preference_movieGenre);
					break;
				
				case 2:
					id = Static.getSetting(activity, R.string.preference_movieCountry);
					break;
			}
			
			// The stored id is compared by string equality. If no item matches, selectedPosition
			// keeps its default of 0, the first entry.
			for (int a = 0, length = item.length; a < length; a++) {
				if (id.compareTo(item[a].id) == 0) {
					selectedPosition = a;
					break;
				}
			}
		}
		
		@Override
		public boolean areAllItemsEnabled() {
			return true;
		}
		
		@Override
		public boolean isEnabled(int position) {
			return true;
		}
		
		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			mDataSetObservable.registerObserver(observer);
		}
		
		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			mDataSetObservable.unregisterObserver(observer);
		}
		
		@Override
		public int getCount() {
			return item.length;
		}
		
		@Override
		public Object getItem(int position) {
			return item[position];
		}
		
		@Override
		public long getItemId(int position) {
			// The row id is just the position, so ids are not stable, as hasStableIds reports.
			return position;
		}
		
		@Override
		public boolean hasStableIds() {
			return false;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView textView;
			
			// A freshly inflated row keeps its TextView in the tag, so recycled rows skip
			// findViewById.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.listview_item_category, parent, false);
				
				textView = (TextView)convertView.findViewById(R.id.textView1);
				// getTextSize returns pixels. Scaling happens only on inflate, because recycled
				// views already carry the scaled size.
				textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textView.getTextSize() * textScale);
				
				convertView.setTag(textView);
			}
			else {
				textView = (TextView)convertView.getTag();
			}
			
			// Both branches set the background because a recycled row may still carry the other
			// color.
			if (position == selectedPosition) {
				convertView.setBackgroundColor(selectedColor);
			}
			else {
				convertView.setBackgroundColor(color);
			}
			
			textView.setText(item[position].text);
			
			return convertView;
		}
		
		@Override
		public int getViewTypeCount() {
			return 1;
		}
		
		@Override
		public boolean isEmpty() {
			return false;
		}
		
		private class Item {
			private String id;
			private String text;
			
			Item(String _id, String _text) {
				id = _id;
				text = _text;
			}
		}
		
		private void setSelectedPosition(int position) {
			selectedPosition = position;
			mDataSetObservable.notifyChanged();
		}
		
		private String getSelectedId() {
			// Returns the id of the highlighted entry, which setSelectedPosition or the
			// constructor's preference match keeps pointing at.
			return item[selectedPosition].id;
		}
		
		@Override
		public int getItemViewType(int position) {
			return 0;
		}
	}
}
