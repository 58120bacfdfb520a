/*
 * Shows the TV channel list and sends playback and volume commands to a player. load wires the
 * buttons and the list, starts TelevisionList, and asks the player for its volume. TelevisionList
 * streams tab-separated channel lines over HTTP into TelevisionListAdapter. Between onResume and
 * onPause a background task listens for UDP datagrams and shows any "volume=N" reading in
 * textView1. The volume panel linearLayout1 is hidden by a delayed handler message, and the list
 * download pauses while listViewTouchedDown is true. That flag is set on the UI thread by the
 * list's touch listener and polled by the download thread.
 */
package id.co.solnoren.android;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import id.co.solnoren.android.library.Activity;
import id.co.solnoren.android.library.HTTPRequest;
import id.co.solnoren.android.library.PlayerCommand;
import id.co.solnoren.android.library.Static;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.util.Arrays;

public class TelevisionActivity extends Activity {
    /**
     * Written on the UI thread by the list's touch and item-click listeners and polled by
     * TelevisionList's background thread. It is true only from a finger-down until the finger
     * moves, lifts or is cancelled, or an item is clicked.
     */
    private volatile Boolean listViewTouchedDown = false;
    /**
     * Last known player volume shown in textView1. It starts at 70, is replaced by any "volume=N"
     * datagram, and otherwise moves in steps of 5 when the volume buttons are tapped.
     */
    private int volume = 70;
    private LinearLayout linearLayout1;
    private TextView textView1;
    /**
     * Opened by keepAliveTask on its background thread and closed by onPause; both happen while
     * holding the activity's monitor.
     */
    private DatagramSocket datagramSocket;
    private AsyncTask<Void, String, String> keepAliveTask;
    private TelevisionList televisionList;
    private TelevisionListAdapter televisionListAdapter;
    
    @Override
    protected void load() {
        ImageView imageView1 = (ImageView) findViewById(R.id.imageView1); //Remote (gambar)
        ImageView imageView1a = (ImageView) findViewById(R.id.imageView1a); //Remote
        ImageView imageView2a = (ImageView) findViewById(R.id.imageView2a); //Settings
        ImageView imageView3 = (ImageView) findViewById(R.id.imageView3); //Home (gambar)
        ImageView imageView3a = (ImageView) findViewById(R.id.imageView3a); //Home (tombol)
        ImageView imageView4 = (ImageView) findViewById(R.id.imageView4); //Play (gambar)
        ImageView imageView4a = (ImageView) findViewById(R.id.imageView4a); //Play (tombol)
        ListView listView1 = (ListView) findViewById(R.id.listView1); //List Channel TV
        linearLayout1 = (LinearLayout) findViewById(R.id.linearLayout1); //Tombol Volume + dan -
        TextView textView2 = (TextView) findViewById(R.id.textView2); //Tombol Volume -
        TextView textView3 = (TextView) findViewById(R.id.textView3); //Tombol Volume +
        
        /* Menyembunyikan/Menampilkan linearLayout1 dan Mengatur Volume */
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int id = view.getId();
                
                handler.removeMessages(Handler.TYPE_TELEVISION_TIMER_LINEARLAYOUT1);
                
                if (id != R.id.textView2 && id != R.id.textView3) {
                    linearLayout1.setVisibility(View.INVISIBLE);
                }
                
                switch (id) {
                    case R.id.imageView1a:
                        Intent i = new Intent(TelevisionActivity.this, RemoteActivity.class);
                        i.putExtra("caller", 4);
                        startActivity(i);
                        break;
                    case R.id.imageView2a:
                        linearLayout1.setVisibility(View.VISIBLE);
                        // Shows the volume panel and hides it again after 3000 ms, unless another
                        // panel tap reschedules the timer.
                        handler.sendEmptyMessageDelayed(Handler.TYPE_TELEVISION_TIMER_LINEARLAYOUT1, 3000);
                        break;
                    case R.id.imageView3a:
                        startActivity(HomeActivity.class);
                        break;
                    case R.id.imageView4a:
                        // Sends the frequency of the highlighted channel, or -1 when none is
                        // selected, then clears the highlight.
                        new PlayerCommand(TelevisionActivity.this).playTelevision(televisionListAdapter.getSelectedId());
                        televisionListAdapter.setSelectedPosition(-1);
                        break;
                    case R.id.textView2: //Volume Down
                        new PlayerCommand(TelevisionActivity.this).volumeDown();
                        // The displayed value is stepped locally after the command is sent and
                        // stays within 0 to 100; for example 70 becomes 65. A later "volume=N"
                        // datagram overwrites it.
                        if (volume != -1 && volume > 0) {
                            volume -= 5;
                            textView1.setText(Integer.toString(volume));
                        }
                        // Keeps the panel visible for another 3000 ms after each volume tap.
                        handler.sendEmptyMessageDelayed(Handler.TYPE_TELEVISION_TIMER_LINEARLAYOUT1, 3000);
                        break;
                    case R.id.textView3: //Volume Up
                        new PlayerCommand(TelevisionActivity.this).volumeUp();
                        if (volume != -1 && volume < 100) {
                            volume += 5;
                            textView1.setText(Integer.toString(volume));
                        }
                        handler.sendEmptyMessageDelayed(Handler.TYPE_TELEVISION_TIMER_LINEARLAYOUT1, 3000);
                        break;
                }
            }
        };
        imageView1a.setOnClickListener(clickListener); //Remote
        imageView2a.setOnClickListener(clickListener); //Settings
        imageView3a.setOnClickListener(clickListener); //Home
        imageView4a.setOnClickListener(clickListener); //Play
        textView2.setOnClickListener(clickListener); //Tombol Volume -
        textView3.setOnClickListener(clickListener); //Tombol Volume +
        
        // Tracks whether a finger is resting on the list. A move means a scroll, so it drops the
        // highlight and releases the download. Returning false lets the ListView still scroll and
        // deliver item clicks.
        listView1.setOnTouchListener(new View.OnTouchListener() {
            private boolean firstMove;
            
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        firstMove = true;
                        handler.removeMessages(Handler.TYPE_TELEVISION_TIMER_LINEARLAYOUT1);
                        linearLayout1.setVisibility(View.INVISIBLE);
                        synchronized (listViewTouchedDown) {
                            listViewTouchedDown = true;
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        firstMove = false;
                        televisionListAdapter.setSelectedPosition(-1);
                        synchronized (listViewTouchedDown) {
                            listViewTouchedDown = false;
                        }
                        break;
                    case MotionEvent.ACTION_UP: //Sentuhan tanpa geser dan tanpa memilih channel
                    case MotionEvent.ACTION_CANCEL:
                        synchronized (listViewTouchedDown) {
                            listViewTouchedDown = false;
                        }
                        break;
                }
                return false;
            }
        });
        listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Highlights the tapped row; the Play button later reads this position through
                // getSelectedId.
                televisionListAdapter.setSelectedPosition(position);
                synchronized (listViewTouchedDown) {
                    listViewTouchedDown = false;
                }
            }
        });
        
        /* Animasi penekanan tombol Remote, Home, dan Play */
        final Animation scaleAnimation = AnimationUtils.loadAnimation(TelevisionActivity.this, R.anim.scale_in_out);
        // On finger-down, a transparent button plays the shared scale animation on the picture
        // beside it (imageView1, imageView3 or imageView4), not on itself. Returning false lets
        // the click listener still fire.
        View.OnTouchListener onTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    switch (view.getId()) {
                        case R.id.imageView1a: //Remote
                            imageView1.startAnimation(scaleAnimation);
                            break;
                        case R.id.imageView3a: //Home
                            imageView3.startAnimation(scaleAnimation);
                            break;
                        case R.id.imageView4a: //Play
                            imageView4.startAnimation(scaleAnimation);
                            break;
                    }
                }
                return false;
            }
        };
        imageView1a.setOnTouchListener(onTouchListener); //Remote
        imageView3a.setOnTouchListener(onTouchListener); //Home
        imageView4a.setOnTouchListener(onTouchListener); //Play
        
        // The channel list is fetched on each load, and rows arrive one by one through
        // onProgressUpdate.
        televisionList = new TelevisionList();
        televisionList.execute();
        
        // The result of this call is not used here. The shown volume changes only when the UDP
        // listener started in onResume receives a "volume=N" datagram.
        new PlayerCommand(this).getVolume();
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The content view, textView1 and the adapter are set up before the base class's onCreate
        // runs, so they already exist for anything it triggers.
        setContentView(R.layout.activity_television);
        textView1 = (TextView) findViewById(R.id.textView1); //Tulisan Angka Volume
        ListView listView1 = (ListView) findViewById(R.id.listView1); //List Channel TV
        televisionListAdapter = new TelevisionListAdapter(128);
        listView1.setAdapter(televisionListAdapter);
        
        super.onCreate(savedInstanceState);
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        //Listener yang belum bind dibatalkan, jadi tidak bind lagi
        synchronized (this) {
            // cancel(false) does not interrupt the thread. Closing the socket is what makes a
            // blocked receive throw, and the task then ends without reporting an error. Sharing
            // the lock with the bind ensures datagramSocket is either already assigned here or
            // never assigned.
            keepAliveTask.cancel(false);
            if (datagramSocket != null)
                datagramSocket.close();
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        
        // A new listener is made on every resume because an AsyncTask runs only once, and the
        // previous one was cancelled in onPause. It runs on the thread-pool executor because its
        // loop does not return while the socket is open. On the default serial executor it would
        // hold up other AsyncTasks queued there.
        keepAliveTask = new AsyncTask<Void, String, String>() {
            @Override
            protected String doInBackground(Void... params) {
                try {
                    synchronized (TelevisionActivity.this) {
                        if (isCancelled())
                            return null;
                        // Binds UDP port 65533. If that fails, the exception message is returned
                        // and passed to Static.handleError.
                        datagramSocket = new DatagramSocket(65533);
                    }
                }
                catch (SocketException e) {
                    return e.getMessage();
                }
                // Loops until the socket fails. Each datagram goes into a fresh 1500-byte buffer,
                // so a longer one is cut to 1500 bytes, and only the received length is decoded as
                // UTF-8.
                while (true) {
                    byte[] data = new byte[1500];
                    DatagramPacket datagramPacket = new DatagramPacket(data, data.length);
                    try {
                        datagramSocket.receive(datagramPacket);
                    }
                    catch (IOException e) {
                        // A closed socket means onPause stopped the listener, so the task finishes
                        // quietly; any other I/O failure is reported.
                        if (datagramSocket.isClosed()) {
                            return null;
                        } 
                        return e.getMessage();
                    }
                    data = datagramPacket.getData();
                    String message;
                    try {
                        message = new String(data, 0, datagramPacket.getLength(), "UTF-8");
                    }
                    catch (UnsupportedEncodingException e) {
                        return e.getMessage();
                    }
                    // Hands the text to onProgressUpdate on the UI thread, where views may be
                    // changed.
                    publishProgress(message);
                }
            }
            
            @Override
            protected void onProgressUpdate(String... values) {
                String message = values[0];
                if (message != null) {
                    // Limit -1 keeps empty trailing fields. For "volume=65", s is ["volume",
                    // "65"], so volume becomes 65 and textView1 shows "65". Messages with any
                    // other key are ignored.
                    String[] s = message.split("=", -1);
                    if (s.length > 1 && s[0].compareTo("volume") == 0) {
                        volume = Integer.parseInt(s[1]);
                        textView1.setText(s[1]);
                    }
                }
            }
            
            @Override
            protected void onPostExecute(String error) {
                super.onPostExecute(error);
                if (error != null)
                    Static.handleError(TelevisionActivity.this, error);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[] { null });
    }
    
    @Override
    public void handleMessage(Message msg) {
        // Hides the volume panel when the delayed timer message arrives; other message types go to
        // the base class.
        if (msg.what == Handler.TYPE_TELEVISION_TIMER_LINEARLAYOUT1)
            linearLayout1.setVisibility(View.INVISIBLE);
        else
            super.handleMessage(msg);
    }
    
    /**
     * List adapter over two parallel arrays: frequency[i] is the row's id and channel[i] its
     * label. Only the first count entries are live. Every change notifies registered observers so
     * the ListView redraws.
     */
    public class TelevisionListAdapter implements ListAdapter {
        private int[] frequency;
        private String[] channel;
        private int count = 0, selectedPosition = -1;
        private LayoutInflater mInflater;
        private int itemColorOdd;
        private int itemColorEven;
        private int selectedItemColor;
        private float textScale;
        private final DataSetObservable mDataSetObservable = new DataSetObservable();
        
        /**
         * Capacity is only the starting array size, since add doubles it when full. The inflater,
         * resources and display metrics come from the enclosing activity.
         */
        public TelevisionListAdapter(int capacity) {
            frequency = new int[capacity];
            channel = new String[capacity];
            
            mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Alpha is 255 x 0.5 cast to int, i.e. 127, for both stripe colours, and 255 x 0.8,
            // i.e. 204, for the selection colour.
            itemColorOdd = Color.argb((int) (255 * 0.5), 194, 220, 136);
            itemColorEven = Color.argb((int) (255 * 0.5), 214, 231, 169);
            selectedItemColor = Color.argb((int) (255 * 0.8), 255, 128, 0);
            
            Resources resources = getResources();
            DisplayMetrics m = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(m);
            // Scales row text by the smaller of width in dp over 600 and height in dp over 1024,
            // divided by the font scale. Example: 720 x 1280 px at density 2 gives 360/600 = 0.6
            // and 640/1024 = 0.625, so 0.6 at font scale 1.0, or 0.5 at font scale 1.2.
            textScale = Math.min((m.widthPixels / m.density) / 600.0f, (m.heightPixels / m.density) / 1024.0f) / resources.getConfiguration().fontScale;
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
        public int getCount() {
            return count;
        }
        
        @Override
        public Object getItem(int position) {
            return channel[position];
        }
        
        @Override
        public long getItemId(int position) {
            // The channel's frequency doubles as the row id, which the ListView passes as the id
            // argument of item clicks.
            return frequency[position];
        }
        
        @Override
        public boolean hasStableIds() {
            return false;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView textView1 = null;
            final View resultView;
            // A new row is inflated and its text size multiplied by textScale once. The TextView
            // is kept in the tag, so a recycled row skips both steps and is never scaled twice.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.listview_item_television, parent, false);
                textView1 = (TextView) convertView.findViewById(R.id.textView1);
                textView1.setTextSize(TypedValue.COMPLEX_UNIT_PX, textView1.getTextSize() * textScale);
                
                convertView.setTag(textView1);
                resultView = convertView;
            }
            else {
                textView1 = (TextView) convertView.getTag();
                resultView = convertView;
            }
            
            // The selection colour wins. Otherwise rows alternate, with positions 0, 2, 4 using
            // itemColorOdd and 1, 3, 5 using itemColorEven.
            if (position == selectedPosition) {
                resultView.setBackgroundColor(selectedItemColor);
            }
            else if (position % 2 == 0) {
                resultView.setBackgroundColor(itemColorOdd);
            }
            else {
                resultView.setBackgroundColor(itemColorEven);
            }
            
            textView1.setText(channel[position]);
            
            return resultView;
        }
        
        @Override
        public int getItemViewType(int position) {
            return 0;
        }
        
        @Override
        public int getViewTypeCount() {
            return 1;
        }
        
        @Override
        public boolean isEmpty() {
            return count == 0;
        }
        
        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            mDataSetObservable.registerObserver(observer);
        }
        
        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            mDataSetObservable.unregisterObserver(observer);
        }
        
        public void add(String f, String c) {
            // Example: with 128 slots holding 128 rows, one more gives count 129 > 128, so both
            // arrays are copied to 256 slots before index 128 is written. f must be a decimal
            // integer; parseInt throws before anything is stored otherwise.
            int count = this.count + 1;
            if (count > frequency.length) {
                frequency = Arrays.copyOf(frequency, frequency.length + frequency.length);
                channel = Arrays.copyOf(channel, channel.length + channel.length);
            }
            frequency[this.count] = Integer.parseInt(f);
            channel[this.count] = c;
            this.count = count;
            
            mDataSetObservable.notifyChanged();
        }
        
        public void clear() {
            // Only the count is reset; old entries stay in the arrays and are overwritten by later
            // add calls.
            count = 0;
            mDataSetObservable.notifyChanged();
        }
        
        public void setSelectedPosition(int position) {
            selectedPosition = position;
            mDataSetObservable.notifyChanged();
        }
        
        public int getSelectedPosition() {
            return selectedPosition;
        }
        
        /**
         * Returns the frequency of the highlighted row, or -1 when nothing is highlighted.
         */
        public int getSelectedId() {
            if (selectedPosition == -1)
                return -1;
            else
                return frequency[selectedPosition];
        }
    }
    
    /**
     * Downloads the channel list from get-tv-list.php and adds each row to televisionListAdapter
     * as it arrives.
     */
    private class TelevisionList extends HTTPRequest {
        private TelevisionList() {
            super(TelevisionActivity.this);
        }
        
        private void execute() {
            super.execute("get-tv-list.php");
        }
        
        @Override
        protected String doInBackground(HttpURLConnection connection) {
            // offset counts buffered bytes, statStart marks the start of the line being scanned
            // and statEnd is the scan position. The buffer is never compacted, so it holds the
            // whole response.
            int offset = 0, statEnd = 0, statStart = 0, read = 0;
            byte[] buffer = new byte[4096];
            InputStream inputStream;
            
            try {
                inputStream = connection.getInputStream();
            }
            catch (IOException e) {
                return e.getMessage();
            }
            
            try {
                for (; isCancelled() == false;) {
                    // A full buffer is doubled (4096, 8192, ...) so the next read always has room.
                    if (offset == buffer.length)
                        buffer = Arrays.copyOf(buffer, buffer.length + buffer.length);
                    
                    read = inputStream.read(buffer, offset, buffer.length - offset);
                    
                    if (read == -1)
                        break;
                    
                    // Scanning resumes at the first byte of the unfinished line, so a line split
                    // across reads is handled whole once its newline byte (0x0a) arrives.
                    statStart = statEnd;
                    
                    for (; isCancelled() == false && statEnd < buffer.length && statEnd < offset + read; statEnd++) {
                        if (buffer[statEnd] == 0x0a) {
                            // Each complete line is decoded as UTF-8 and split on tabs; for
                            // "12\tABC" the result is ["12", "ABC"], published as frequency "12"
                            // and name "ABC". Lines with fewer than two fields are skipped, fields
                            // past the second are ignored, and bytes after the last newline are
                            // never published.
                            String[] stringArray = new String(Arrays.copyOfRange(buffer, statStart, statEnd), "UTF-8").split("\t", -1);
                            if (stringArray.length >= 2) {
                                Boolean booleanValue;
                                //Menunggu selama list sedang disentuh
                                do {
                                    // Polls every millisecond, so each row waits at least 1 ms. An
                                    // interrupt ends the download with its message.
                                    synchronized (listViewTouchedDown) {
                                        booleanValue = listViewTouchedDown;
                                    }
                                    try {
                                        Thread.sleep(1);
                                    }
                                    catch (InterruptedException e) {
                                        return e.getMessage();
                                    }
                                } while (booleanValue == true);
                                publishProgress(stringArray[0], stringArray[1]);
                            }
                            statStart = statEnd + 1;
                        }
                    }
                    offset += read;
                    // The next read appends after the buffered bytes, while scanning restarts at
                    // statStart, the first byte not yet consumed as a line.
                    statEnd = statStart;
                }
            }
            catch (IOException e) {
                return e.getMessage();
            }
            
            return null;
        }
        
        @Override
        protected void onProgressUpdate(String... values) {
            // Rows arriving after cancellation are dropped.
            if (isCancelled() == false)
                televisionListAdapter.add(values[0], values[1]);
        }
    }
}
