/*
 * Shows a full-screen translucent picker of fourteen fixed karaoke categories and highlights the
 * one saved in the karaokeCategory setting. The inner adapter builds rows from a hard-coded
 * id/name table, scales their text to the screen and tracks the selected position. Tapping a row
 * stores that position in the adapter, saves the row's id to the setting, closes the dialog and
 * starts KaraokeActivity through the owning activity. The back key only closes the dialog.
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

public class KaraokeCategoryDialog extends Dialog {
    /**
     * The owning screen, which supplies the context, settings access, setLayoutParams for the root
     * layout and the startActivity(Class) call made after a pick.
     */
    private Activity activity;
    private ListAdapter listAdapter;

    public KaraokeCategoryDialog(Activity activity) {
        super(activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_karaoke_category);
        final ListView listView1 = (ListView) findViewById(R.id.listView1);

        // The listener reads the listAdapter field only when a row is tapped, which can only
        // happen after the adapter is created and attached below.
        listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parentAdapterView, View childView, int position, long id) {
                listAdapter.setSelectedPosition(position);
                // The position must be stored first, because getSelectedId reads the id at
                // selectedPosition; for example, tapping row 3 saves "3".
                Static.setSetting(activity, R.string.preference_karaokeCategory, listAdapter.getSelectedId());
                dismiss();
                activity.startActivity(KaraokeActivity.class);
            }
        });

        listAdapter = new ListAdapter(Static.getSetting(activity, R.string.preference_karaokeCategory));
        listView1.setAdapter(listAdapter);

        ViewGroup relativeLayout1 = (ViewGroup) findViewById(R.id.relativeLayout1);
        activity.setLayoutParams(relativeLayout1);

        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back never reaches the dialog's own handling: the press is swallowed and only the
        // release closes the dialog.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                dismiss();
            }

            return false;
        }

        return super.dispatchKeyEvent(event);
    }

    private class ListAdapter implements android.widget.ListAdapter {

        /**
         * Holds the observers the ListView registers through setAdapter, so that
         * setSelectedPosition can make the list redraw.
         */
        private final DataSetObservable mDataSetObservable = new DataSetObservable();

        private class Item {

            private String id, text;

            Item(String id, String text) {
                this.id = id;
                this.text = text;
            }
        }

        private LayoutInflater mInflater;

        private Item[] item;

        /**
         * All rows share one orange hue. Unselected rows are fully transparent (alpha 0), and the
         * selected row is 204/255, about 80% opaque.
         */
        private int color = Color.argb(0, 255, 128, 0), selectedColor = Color.argb(204, 255, 128, 0), selectedPosition;

        private float textScale;

        public ListAdapter(String category) {
            mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            Resources resource = activity.getResources();
            DisplayMetrics displayMetrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

            // Scales text against a 600 x 1024 dp reference, taking the tighter axis and dividing
            // by the font scale. For example, 1200 x 1920 px at density 2 is 600 x 960 dp, which
            // gives min(1.0, 0.9375) = 0.9375; with fontScale 1.25 this becomes 0.75.
            textScale = Math.min((displayMetrics.widthPixels / displayMetrics.density) / 600, (displayMetrics.heightPixels / displayMetrics.density) / 1024) / resource.getConfiguration().fontScale;

            // Array order is the display order, and the id strings are the values saved to the
            // setting.
            item = new Item[14];
            item[0] = new Item("", "All");
            item[1] = new Item("1", "Indonesia");
            item[2] = new Item("2", "Barat");
            item[3] = new Item("3", "Mandarin");
            item[4] = new Item("4", "Anak-Anak");
            item[5] = new Item("5", "Malaysia");
            item[6] = new Item("6", "India");
            item[7] = new Item("7", "Daerah");
            item[8] = new Item("8", "Jepang");
            item[9] = new Item("9", "Korea");
            item[10] = new Item("10", "Rohani");
            item[11] = new Item("11", "House Music");
            item[12] = new Item("12", "Cantonese");
            item[13] = new Item("13", "Hokkian");
            
            // category must not be null, since compareTo is called on it. If no id matches,
            // selectedPosition keeps its default 0 and "All" is highlighted.
            for (int i = 0, length_i = item.length; i < length_i; i++) {
                // A compareTo result of 0 means exact string equality, so a saved "10" selects
                // Rohani at index 10, not Indonesia.
                if (category.compareTo(item[i].id) == 0) {
                    selectedPosition = i;

                    break;
                }
            }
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
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView textView1 = null;
            // Text is scaled only when a row is first inflated. A recycled row keeps its
            // already-scaled TextView in the tag, and scaling again would compound on every reuse.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.listview_item_category, parent, false);
                textView1 = (TextView) convertView.findViewById(R.id.textView1);
                textView1.setTextSize(TypedValue.COMPLEX_UNIT_PX, textView1.getTextSize() * textScale);
                convertView.setTag(textView1);
            } else {
                textView1 = (TextView) convertView.getTag();
            }

            // The background is set on every call because a recycled row may still carry the
            // selected colour from another position.
            if (position == selectedPosition) {
                convertView.setBackgroundColor(selectedColor);
            } else {
                convertView.setBackgroundColor(color);
            }

            textView1.setText(item[position].text);

            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            return false;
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
        public boolean areAllItemsEnabled() {
            return true;
        }

        @Override
        public boolean isEnabled(int position) {
            return true;
        }

        @Override
        public boolean isEmpty() {
            return false;
        }

        private void setSelectedPosition(int selectedPosition) {
            this.selectedPosition = selectedPosition;

            // notifyChanged tells registered observers, such as the ListView, to redraw so the new
            // highlight appears.
            mDataSetObservable.notifyChanged();
        }

        private String getSelectedId() {
            return item[selectedPosition].id;
        }
    }
}
