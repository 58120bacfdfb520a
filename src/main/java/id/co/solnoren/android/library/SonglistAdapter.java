/*
 * Backs a song list view with parallel arrays that hold an id, two singer names and two titles per
 * row, plus an optional selected row. add appends a row and grows the arrays when full, and clear
 * empties the list; both notify registered observers so the list redraws, as does
 * setSelectedPosition. getView inflates listview_item_karaoke rows, caches their four TextViews in
 * a ViewHolder tag, and colours each row by selection first, then by position parity. Text uses
 * the same 600 by 1024 dp scaling rule as Activity, so list rows match the rest of the layout.
 */
package id.co.solnoren.android.library;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import id.co.solnoren.android.R;

import java.util.Arrays;

public class SonglistAdapter implements ListAdapter {
	public class ViewHolder {
		public TextView textView1;
		public TextView textView2;
		public TextView textView3;
		public TextView textView4;
	}

	protected final DataSetObservable mDataSetObservable = new DataSetObservable();
	protected LayoutInflater mInflater;
	/**
	 * Number of live rows; the arrays may be longer, and entries at or beyond count are ignored.
	 */
	protected int count = 0;
	/**
	 * -1 means no row is selected.
	 */
	public int selectedPosition = -1;
	protected int[] idMusic;
	/**
	 * fieldA1 and fieldB1 hold singer1 and singer2, fieldA2 and fieldB2 hold title1 and title2,
	 * and textView1 to textView4 show them in that order.
	 */
	protected String[] fieldA1;
	protected String[] fieldB1;
	protected String[] fieldA2;
	protected String[] fieldB2;
	protected int itemColorOdd;
	protected int itemColorEven;
	protected int selectedItemColor;
	protected float textScale;

	public SonglistAdapter(Activity activity, int size) {
		this.idMusic = new int[size];
		this.fieldA1 = new String[size];
		this.fieldB1 = new String[size];
		this.fieldA2 = new String[size];
		this.fieldB2 = new String[size];
		this.mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		this.itemColorOdd = Color.argb(127, 253, 219, 179);
		this.itemColorEven = Color.argb(127, 253, 249, 229);
		this.selectedItemColor = Color.argb(204, 255, 128, 0);
		
		// adjust text size to the display size
		Resources resources = activity.getResources();
		DisplayMetrics displaymetrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		
		// display size is in density independent pixel (dp)
		float width = (displaymetrics.widthPixels / displaymetrics.density);
		float height = (displaymetrics.heightPixels / displaymetrics.density);

		float hScale = width / 600;
		float vScale = height / 1024;
		// textScale is inversely proportional to font scale such that the
		// total font scale does not depend on the font scale setting
		float textScale = Math.min(hScale, vScale);
		Configuration config = resources.getConfiguration();
		this.textScale = textScale / config.fontScale;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return true;
	}

	@Override
	public int getCount() {
		return this.count;
	}

	@Override
	public Object getItem(int position) {
		// Returns the id boxed as an Integer; getItemId returns the same id widened to long.
		return this.idMusic[position];
	}

	@Override
	public long getItemId(int position) {
		return this.idMusic[position];
	}

	@Override
	public int getItemViewType(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Text is scaled only when a row is inflated; a recycled row already carries scaled sizes,
		// and scaling it again would change the text on every reuse.
		if (convertView == null) {
			convertView = this.mInflater.inflate(R.layout.listview_item_karaoke, parent, false);
			viewHolder = new ViewHolder();

			viewHolder.textView1 = (TextView) convertView.findViewById(R.id.textView1);
			viewHolder.textView2 = (TextView) convertView.findViewById(R.id.textView2);
			viewHolder.textView3 = (TextView) convertView.findViewById(R.id.textView3);
			viewHolder.textView4 = (TextView) convertView.findViewById(R.id.textView4);

			convertView.setTag(viewHolder);

			viewHolder.textView1.setTextSize(TypedValue.COMPLEX_UNIT_PX, viewHolder.textView1.getTextSize() * this.textScale);
			viewHolder.textView2.setTextSize(TypedValue.COMPLEX_UNIT_PX, viewHolder.textView2.getTextSize() * this.textScale);
			viewHolder.textView3.setTextSize(TypedValue.COMPLEX_UNIT_PX, viewHolder.textView3.getTextSize() * this.textScale);
			viewHolder.textView4.setTextSize(TypedValue.COMPLEX_UNIT_PX, viewHolder.textView4.getTextSize() * this.textScale);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// alternating color
		if (position == this.selectedPosition) {
			convertView.setBackgroundColor(this.selectedItemColor);
		} else if (position % 2 == 0) {
			convertView.setBackgroundColor(this.itemColorOdd);
		} else {
			convertView.setBackgroundColor(this.itemColorEven);
		}

		viewHolder.textView1.setText(this.fieldA1[position]);
		viewHolder.textView2.setText(this.fieldB1[position]);
		viewHolder.textView3.setText(this.fieldA2[position]);
		viewHolder.textView4.setText(this.fieldB2[position]);

		return convertView;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isEmpty() {
		return this.count == 0;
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

	/**
	 * Rows are kept in insertion order, and full arrays double in length, so a capacity of 10
	 * grows to 20 on the 11th add. musicId must parse as an int; otherwise a NumberFormatException
	 * is thrown before the row is stored and count stays unchanged. Every call sends its own
	 * change notification.
	 */
	public void add(String musicId, String singer1, String title1, String singer2, String title2) {
		int newCount = this.count + 1;

		if (newCount > this.idMusic.length) {
			this.idMusic = Arrays.copyOf(this.idMusic, this.idMusic.length + this.idMusic.length);
			this.fieldA1 = Arrays.copyOf(this.fieldA1, this.fieldA1.length + this.fieldA1.length);
			this.fieldB1 = Arrays.copyOf(this.fieldB1, this.fieldB1.length + this.fieldB1.length);
			this.fieldA2 = Arrays.copyOf(this.fieldA2, this.fieldA2.length + this.fieldA2.length);
			this.fieldB2 = Arrays.copyOf(this.fieldB2, this.fieldB2.length + this.fieldB2.length);
		}

		this.idMusic[this.count] = Integer.parseInt(musicId);
		this.fieldA1[this.count] = singer1;
		this.fieldB1[this.count] = singer2;
		this.fieldA2[this.count] = title1;
		this.fieldB2[this.count] = title2;
		this.count = newCount;
		
		this.mDataSetObservable.notifyChanged();
	}

	/**
	 * Only count is reset: capacity and old contents stay and are overwritten by later adds, and
	 * selectedPosition keeps its value.
	 */
	public void clear() {
		this.count = 0;
		this.mDataSetObservable.notifyChanged();
	}
	
	public void setSelectedPosition(int position) {
		this.selectedPosition = position;
		this.mDataSetObservable.notifyChanged();
	}
	
	/**
	 * Returns -1 when nothing is selected; the other getSelected methods lack this check and need
	 * a selected row, because index -1 throws.
	 */
	public int getSelectedMusicId() {
		if (this.selectedPosition == -1) {
			return -1;
		}
		return this.idMusic[selectedPosition];
	}
	
	public String getSelectedSinger1() {
		return this.fieldA1[this.selectedPosition];
	}
	
	public String getSelectedSinger2() {
		return this.fieldB1[this.selectedPosition];
	}
	
	public String getSelectedTitle1() {
		return this.fieldA2[this.selectedPosition];
	}
	
	public String getSelectedTitle2() {
		return this.fieldB2[this.selectedPosition];
	}

}
