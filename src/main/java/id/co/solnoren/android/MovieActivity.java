/*
 * Shows a searchable list of films streamed from a server and sends player commands for the chosen
 * film. MovieList downloads lines of the form id TAB title and feeds them one at a time into
 * MovieListAdapter, whose row count also serves as the offset of the next request. Editing the
 * search text posts a message that cancels the load, empties the adapter and starts over. A press
 * on the list holds back rows until the gesture moves, ends or selects an item, and the first move
 * of a gesture restarts loading after the rows already shown. Between onResume and onPause a
 * background task listens on UDP port 65533 for volume=N datagrams and shows N.
 */
package id.co.solnoren.android;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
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
import java.util.concurrent.CancellationException;

public class MovieActivity extends Activity {
    /**
     * Bound on port 65533 by the listener task and closed by onPause. Both steps hold the
     * activity's lock, so a close cannot slip in between the cancel check and the bind.
     */
    private DatagramSocket datagramSocket;
    /**
     * Listener task started in each onResume and cancelled by onPause.
     */
    private AsyncTask<Void, String, String> keepAliveTask;
    private EditText editText1;
    private LinearLayout linearLayout1;
    private MovieListAdapter listAdapter;
    /**
     * Query prefix built in load from the saved country, genre and hit-new-popular settings, e.g.
     * country=1&genre=3&hit-new-popular=2.
     */
    private String movieActivityParameter;
    private MovieList movieList;
    private TextView textView3;
    /**
     * Written on the UI thread by the list listeners and polled by the loading thread. Only the
     * constants Boolean.TRUE and Boolean.FALSE are ever stored, so the == test in the loader
     * matches.
     */
    private volatile Boolean listViewTouchedDown = Boolean.FALSE;
    /**
     * Last known volume, shown in textView3. A value of -1 can only come from a volume=-1
     * datagram, and it stops the volume buttons from changing the shown number.
     */
    private int volume = 70;

    /**
     * One load of the film list. A fresh instance is made for each request.
     */
    private class MovieList extends HTTPRequest {
        private MovieList () {
            super(MovieActivity.this);
        }

        /**
         * Builds the relative request from the settings prefix, the search text and the current
         * row count, e.g.
         * get-movie-list.php?country=1&genre=3&hit-new-popular=2&text=abc&offset=40 when 40 rows
         * are listed.
         */
        private void execute () {
            String url = "get-movie-list.php?";
            url += movieActivityParameter;
            // The text is percent-encoded, so '&', '#', '%' and '+' stay part of it instead of ending
            // the parameter, starting a URL fragment or being decoded.
            url += "&text=" + Uri.encode(editText1.getText().toString());
            // Because the offset is the adapter's count, a restarted load asks for the rows after
            // those already shown. After clear() the offset is 0.
            url += "&offset=" + listAdapter.getCount();
            super.execute(url);
        }

        /**
         * Reads the response into one growing buffer and publishes each complete, valid line as
         * soon as it arrives. A line counts only once its newline byte has been read, so a final
         * line without one is never published. Returns null on success or the exception message on
         * failure.
         */
        @Override
        protected String doInBackground (HttpURLConnection httpURLConnection) {
            int contentLength, endIdx, packetLength, readIdx, startIdx, writeIdx;
            byte[] buf;
            InputStream inputStream;

            contentLength = httpURLConnection.getContentLength();
            // Takes the buffer size from Content-Length when it is 1 to 8191 bytes, e.g. 500 gives
            // 500. An unknown length (-1) or a larger one gives 8192.
            buf = new byte[contentLength > 0 && contentLength < 8192 ? contentLength : 8192];
            try {
                inputStream = httpURLConnection.getInputStream();

                // startIdx marks the first byte of the line not yet handled and writeIdx the end
                // of the data read so far. Bytes before startIdx stay in buf.
                startIdx = writeIdx = 0;
                while (isCancelled() == false) {
                    // A full buffer doubles before the next read, e.g. 8192 to 16384, so read
                    // always has room.
                    if (writeIdx == buf.length) {
                        buf = Arrays.copyOf(buf, buf.length * 2);
                    }

                    // read returns -1 at the end of the stream, which ends the loop.
                    packetLength = inputStream.read(buf, writeIdx, buf.length - writeIdx);
                    if (packetLength == -1) {
                        break;
                    }

                    /* Each line holds a tab separated film id and title. */
                    readIdx = startIdx;
                    // The scan restarts at startIdx after every read, so a partial line left from
                    // the last read is seen again together with its new remainder. It stops at the
                    // end of the new data, writeIdx + packetLength.
                    while (isCancelled() == false) {
                        endIdx = readIdx + 1;
                        if (endIdx > buf.length) {
                            break;
                        }

                        if (endIdx > writeIdx + packetLength) {
                            break;
                        }

                        // 0x0A is the newline byte. Any other byte extends the current line.
                        if (buf[readIdx] != 0x0A) {
                            readIdx = endIdx;
                            continue;
                        }

                        // The split limit of -1 keeps empty fields, so "12\t" gives two tokens
                        // with an empty title rather than one token.
                        String[] tokens = (new String(Arrays.copyOfRange(buf, startIdx, readIdx), "UTF-8")).split("\t", -1);

                        // Lines with no tab or a non-numeric id are skipped. This check also keeps
                        // Integer.parseInt in MovieListAdapter.add from failing.
                        if (tokens.length < 2 || isInteger(tokens[0]) == false) {
                            readIdx = startIdx = endIdx;
                            continue;
                        }

                        /* Hold the row back while the list view is touched. */
                        while (true) {
                            // This local copy shadows the field, which is reached as
                            // MovieActivity.this.listViewTouchedDown.
                            Boolean listViewTouchedDown;

                            // The flag is copied under the lock and tested after a 1 ms sleep, so
                            // a held row is retried about once per millisecond. An interrupt ends
                            // the load with the exception message.
                            synchronized (MovieActivity.this.listViewTouchedDown) {
                                listViewTouchedDown = MovieActivity.this.listViewTouchedDown;
                            }

                            try {
                                Thread.sleep(1);
                            } catch (InterruptedException e) {
                                return e.getMessage();
                            }

                            if (listViewTouchedDown == Boolean.TRUE) {
                                continue;
                            }

                            break;
                        }

                        publishProgress(tokens[0], tokens[1]);

                        // The next line starts just after this newline.
                        readIdx = startIdx = endIdx;
                    }

                    // The new bytes are counted only after the scan, which is why the scan bound
                    // adds packetLength to writeIdx.
                    writeIdx += packetLength;
                }

                return null;
            } catch (IOException e) {
                return e.getMessage();
            }
        }

        /**
         * Appends a published row unless the load was cancelled, so a cancelled load adds no rows
         * that arrive afterwards.
         */
        @Override
        protected void onProgressUpdate (String... tokens) {
            if (isCancelled() == false) {
                listAdapter.add(tokens[0], tokens[1]);
            }
        }

        /**
         * Returns true for any text Integer.parseInt accepts, such as "42" or "-7". Text like "
         * 42", "" or a value beyond the int range such as "2147483648" gives false.
         */
        private boolean isInteger (String text) {
            try {
                Integer.parseInt(text);
                return true;
            } catch (NumberFormatException e) {
                return false;
            }
        }
    }

    /**
     * Wires up the views: one click listener for all buttons, a search-text watcher, touch and
     * item listeners on the list and press animations. It then builds the settings prefix, starts
     * the first load and asks the player for its volume.
     */
    @Override
    protected void load () {
        ImageView imageView1, imageView1a, imageView2, imageView2a, imageView3, imageView3a, imageView4a, imageView5, imageView5a, imageView7, imageView8, imageView8a, imageView9, imageView9a, imageView10, imageView10a, imageView11, imageView11a, imageView12, imageView12a, imageView13, imageView13a;
        Animation scaleAnimation;
        ListView listView1;
        View.OnClickListener onClickListener;
        View.OnTouchListener onTouchListener;
        String country, genre, hitNewPopular;
        TextView textView4, textView5;
        TextWatcher textWatcher;

        imageView1 = (ImageView)findViewById(R.id.imageView1);
        imageView1a = (ImageView)findViewById(R.id.imageView1a);
        imageView2 = (ImageView)findViewById(R.id.imageView2);
        imageView2a = (ImageView)findViewById(R.id.imageView2a);
        imageView3 = (ImageView)findViewById(R.id.imageView3);
        imageView3a = (ImageView)findViewById(R.id.imageView3a);
        imageView4a = (ImageView)findViewById(R.id.imageView4a);
        imageView5 = (ImageView)findViewById(R.id.imageView5);
        imageView5a = (ImageView)findViewById(R.id.imageView5a);
        imageView7 = (ImageView)findViewById(R.id.imageView7);
        imageView8 = (ImageView)findViewById(R.id.imageView8);
        imageView8a = (ImageView)findViewById(R.id.imageView8a);
        imageView9 = (ImageView)findViewById(R.id.imageView9);
        imageView9a = (ImageView)findViewById(R.id.imageView9a);
        imageView10 = (ImageView)findViewById(R.id.imageView10);
        imageView10a = (ImageView)findViewById(R.id.imageView10a);
        imageView11 = (ImageView)findViewById(R.id.imageView11);
        imageView11a = (ImageView)findViewById(R.id.imageView11a);
        imageView12 = (ImageView)findViewById(R.id.imageView12);
        imageView12a = (ImageView)findViewById(R.id.imageView12a);
        imageView13 = (ImageView)findViewById(R.id.imageView13);
        imageView13a = (ImageView)findViewById(R.id.imageView13a);
        editText1 = (EditText)findViewById(R.id.editText1);
        linearLayout1 = (LinearLayout)findViewById(R.id.linearLayout1);
        listView1 = (ListView)findViewById(R.id.listView1);
        textView4 = (TextView)findViewById(R.id.textView4);
        textView5 = (TextView)findViewById(R.id.textView5);

        // Any press cancels the pending hide of linearLayout1 and hides the keyboard. Every button
        // except the two volume steps also hides linearLayout1 at once.
        onClickListener = new View.OnClickListener() {
            @Override
            public void onClick (View view) {
                int id;

                id = view.getId();

                handler.removeMessages(Handler.TYPE_MOVIE_TIMER_LINEARLAYOUT1);

                if (id != R.id.textView4 && id != R.id.textView5) {
                    linearLayout1.setVisibility(LinearLayout.INVISIBLE);
                }

                ((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(editText1.getWindowToken(), 0);

                switch (id) {
                    case R.id.imageView1a:
                        new MovieCategoryDialog(MovieActivity.this, 1).show();
                        break;
                    case R.id.imageView10a:
                        new PlayerCommand(MovieActivity.this).pauseMovie();
                        break;
                    case R.id.imageView11a:
                        // With no row selected, getSelectedId gives -1, which is passed on
                        // unchanged.
                        new PlayerCommand(MovieActivity.this).playMovie(listAdapter.getSelectedId());
                        break;
                    case R.id.imageView12a:
                        new PlayerCommand(MovieActivity.this).stopMovie();
                        break;
                    case R.id.imageView13a:
                        new PlayerCommand(MovieActivity.this).seekMovieForward();
                        break;
                    case R.id.imageView2a:
                        new MovieCategoryDialog(MovieActivity.this, 2).show();
                        break;
                    case R.id.imageView3a:
                        Intent intent = new Intent(MovieActivity.this, RemoteActivity.class);
                        intent.putExtra("caller", 3);
                        startActivity(intent);
                        break;
                    case R.id.imageView4a:
                        linearLayout1.setVisibility(LinearLayout.VISIBLE);
                        // The timer message hides the panel again after 3000 ms, unless another press
                        // restarts the timer.
                        handler.sendEmptyMessageDelayed(Handler.TYPE_MOVIE_TIMER_LINEARLAYOUT1, 3000);
                        break;
                    case R.id.imageView5a:
                        startActivity(HomeActivity.class);
                        break;
                    case R.id.imageView7:
                        // Clearing the text fires the watcher below, which reloads the list and
                        // hides this clear button.
                        editText1.setText("");
                        break;
                    case R.id.imageView8a:
                        (new PlayerCommand(MovieActivity.this)).call();
                        break;
                    case R.id.imageView9a:
                        (new PlayerCommand(MovieActivity.this)).seekMovieBackward();
                        break;
                    case R.id.textView4:
                        (new PlayerCommand(MovieActivity.this)).volumeDown();
                        // The player is always told to lower its volume, but the shown value drops
                        // by 5 only while it is above 0, e.g. 70 to 65.
                        if (volume != -1) {
                            if (volume > 0) {
                                volume -= 5;
                                textView3.setText(Integer.toString(volume));
                            }
                        }

                        // Re-arming the 3000 ms timer keeps linearLayout1 up while the volume is
                        // being stepped. The timer was removed at the top of onClick, so only one
                        // is pending.
                        handler.sendEmptyMessageDelayed(Handler.TYPE_MOVIE_TIMER_LINEARLAYOUT1, 3000);
                        break;
                    case R.id.textView5:
                        (new PlayerCommand(MovieActivity.this)).volumeUp();
                        if (volume != -1) {
                            // Mirrors the down step: the shown value rises by 5 only while it is
                            // below 100, e.g. 95 to 100.
                            if (volume < 100) {
                                volume += 5;
                                textView3.setText(Integer.toString(volume));
                            }
                        }

                        handler.sendEmptyMessageDelayed(Handler.TYPE_MOVIE_TIMER_LINEARLAYOUT1, 3000);
                        break;
                }
            }
        };
        imageView1a.setOnClickListener(onClickListener);
        imageView2a.setOnClickListener(onClickListener);
        imageView3a.setOnClickListener(onClickListener);
        imageView4a.setOnClickListener(onClickListener);
        imageView5a.setOnClickListener(onClickListener);
        imageView7.setOnClickListener(onClickListener);
        imageView8a.setOnClickListener(onClickListener);
        imageView9a.setOnClickListener(onClickListener);
        imageView10a.setOnClickListener(onClickListener);
        imageView11a.setOnClickListener(onClickListener);
        imageView12a.setOnClickListener(onClickListener);
        imageView13a.setOnClickListener(onClickListener);
        textView4.setOnClickListener(onClickListener);
        textView5.setOnClickListener(onClickListener);

        textWatcher = new TextWatcher() {
            @Override
            public void afterTextChanged (Editable s) {
                // Removing any pending list message before sending a new one merges several edits in
                // one pass into a single reload. The delay of 0 runs the reload after this
                // callback returns.
                handler.removeMessages(Handler.TYPE_MOVIE_MOVIELIST);
                handler.sendEmptyMessageDelayed(Handler.TYPE_MOVIE_MOVIELIST, 0);

                // The clear button imageView7 is visible only while there is text.
                if (s.length() == 0) {
                    imageView7.setVisibility(View.INVISIBLE);
                } else {
                    imageView7.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void beforeTextChanged (CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged (CharSequence s, int start, int before, int count) { }
        };
        editText1.addTextChangedListener(textWatcher);

        // Returning false lets the ListView still scroll and deliver item clicks after this
        // listener has run.
        listView1.setOnTouchListener(new View.OnTouchListener() {
            private boolean firstMove;

            @Override
            public boolean onTouch (View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    // On press the loader is told to hold rows, so the list does not grow under
                    // the finger.
                    case MotionEvent.ACTION_DOWN:
                        handler.removeMessages(Handler.TYPE_MOVIE_TIMER_LINEARLAYOUT1);

                        linearLayout1.setVisibility(LinearLayout.INVISIBLE);

                        ((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(editText1.getWindowToken(), 0);

                        synchronized (listViewTouchedDown) {
                            listViewTouchedDown = Boolean.TRUE;
                        }

                        firstMove = true;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        synchronized (listViewTouchedDown) {
                            listViewTouchedDown = Boolean.FALSE;
                        }

                        // Any move clears the selection highlight.
                        listAdapter.setSelectedPosition(-1);

                        // firstMove is true only until the first ACTION_MOVE after a press, so a
                        // drag restarts loading once per gesture, not on every move event.
                        if (firstMove == true) {
                            /* Let listAdapter add item. The page still loading stops, so the next
                             * one starts after the rows it listed. */
                            movieList.cancel();
                            movieList = new MovieList();
                            movieList.execute();
                        }
                        firstMove = false;
                        break;
                    // Lifting without a move or an item click, or a cancelled touch, also releases
                    // held rows.
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        synchronized (listViewTouchedDown) {
                            listViewTouchedDown = Boolean.FALSE;
                        }
                        break;
                    default:
                        break;
                }

                return false;
            }
        });

        // A tap selects the row to play and releases any held rows.
        listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick (AdapterView<?> parent, View view, int position, long id) {
                listAdapter.setSelectedPosition(position);

                synchronized (listViewTouchedDown) {
                    listViewTouchedDown = Boolean.FALSE;
                }
            }
        });

        scaleAnimation = AnimationUtils.loadAnimation(this, R.anim.scale_in_out);
        // Pressing one of the views ending in "a" plays scale_in_out on its matching view, e.g.
        // imageView1a animates imageView1. imageView4a and imageView7 get no animation.
        onTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch (View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    switch (view.getId()) {
                        case R.id.imageView10a: imageView10.startAnimation(scaleAnimation); break;
                        case R.id.imageView11a: imageView11.startAnimation(scaleAnimation); break;
                        case R.id.imageView12a: imageView12.startAnimation(scaleAnimation); break;
                        case R.id.imageView13a: imageView13.startAnimation(scaleAnimation); break;
                        case R.id.imageView1a: imageView1.startAnimation(scaleAnimation); break;
                        case R.id.imageView2a: imageView2.startAnimation(scaleAnimation); break;
                        case R.id.imageView3a: imageView3.startAnimation(scaleAnimation); break;
                        case R.id.imageView5a: imageView5.startAnimation(scaleAnimation); break;
                        case R.id.imageView8a: imageView8.startAnimation(scaleAnimation); break;
                        case R.id.imageView9a: imageView9.startAnimation(scaleAnimation); break;
                    }
                }

                // Returning false leaves the click to the shared click listener.
                return false;
            }
        };
        imageView1a.setOnTouchListener(onTouchListener);
        imageView2a.setOnTouchListener(onTouchListener);
        imageView3a.setOnTouchListener(onTouchListener);
        imageView5a.setOnTouchListener(onTouchListener);
        imageView8a.setOnTouchListener(onTouchListener);
        imageView9a.setOnTouchListener(onTouchListener);
        imageView10a.setOnTouchListener(onTouchListener);
        imageView11a.setOnTouchListener(onTouchListener);
        imageView12a.setOnTouchListener(onTouchListener);
        imageView13a.setOnTouchListener(onTouchListener);

        hitNewPopular = Static.getSetting(this, R.string.preference_movieHitNewPopular);
        country = Static.getSetting(this, R.string.preference_movieCountry);
        genre = Static.getSetting(this, R.string.preference_movieGenre);
        // The setting values are appended to the query without encoding.
        movieActivityParameter = "country=" + country;
        movieActivityParameter += "&genre=" + genre;
        movieActivityParameter += "&hit-new-popular=" + hitNewPopular;

        movieList = new MovieList();
        movieList.execute();

        (new PlayerCommand(this)).getVolume();
    }

    /**
     * Maps the saved genre and country codes to labels, sets up the adapter and then calls the
     * base class.
     */
    @Override
    protected void onCreate (Bundle savedInstanceState) {
        TextView textView1, textView2;
        String country, genre;
        ListView listView1;

        setContentView(R.layout.activity_movie);

        textView1 = (TextView)findViewById(R.id.textView1);
        textView2 = (TextView)findViewById(R.id.textView2);
        // textView3 is kept in a field because the volume buttons and the UDP listener both write
        // to it.
        textView3 = (TextView)findViewById(R.id.textView3);
        listView1 = (ListView)findViewById(R.id.listView1);

        genre = Static.getSetting(this, R.string.preference_movieGenre);
        // An empty setting or a code outside the listed ones leaves the label as the layout has
        // it.
        if (genre.compareTo("") != 0) {
            if (genre.compareTo("1") == 0) { textView1.setText("Drama"); }
            else if (genre.compareTo("2") == 0) { textView1.setText("Comedi"); }
            else if (genre.compareTo("3") == 0) { textView1.setText("Action"); }
            else if (genre.compareTo("4") == 0) { textView1.setText("Horror"); }
            else if (genre.compareTo("5") == 0) { textView1.setText("Cartoon"); }
        }

        country = Static.getSetting(this, R.string.preference_movieCountry);
        if (country.compareTo("") != 0) {
            if (country.compareTo("1") == 0) { textView2.setText("Indonesia"); }
            else if (country.compareTo("2") == 0) { textView2.setText("Barat"); }
            else if (country.compareTo("3") == 0) { textView2.setText("India"); }
            else if (country.compareTo("4") == 0) { textView2.setText("Mandarin"); }
            else if (country.compareTo("5") == 0) { textView2.setText("Jepang"); }
            else if (country.compareTo("6") == 0) { textView2.setText("Korea"); }
            else if (country.compareTo("7") == 0) { textView2.setText("Philipina"); }
            else if (country.compareTo("8") == 0) { textView2.setText("Malaysia"); }
        }

        // Starts with room for 128 rows. The adapter doubles this as rows arrive.
        listAdapter = new MovieListAdapter(128);
        listView1.setAdapter(listAdapter);

        // The fields above are set before super.onCreate, so they exist for any callback the base
        // class makes during it.
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPause () {
        super.onPause();

        // Closing the socket makes the blocked receive() throw, which ends the listener task. It
        // also frees port 65533, so the next onResume can bind it again. A listener that has not
        // bound yet is cancelled, so it binds nothing.
        synchronized (this) {
            keepAliveTask.cancel(false);
            if (datagramSocket != null) {
                datagramSocket.close();
            }
        }
    }

    @Override
    protected void onResume () {
        super.onResume();

        // Listens for volume reports. It runs on the thread pool executor because its loop ends
        // only when the socket closes, and it would otherwise hold up the default serial executor.
        keepAliveTask = (new AsyncTask<Void, String, String>() {
            @Override
            protected String doInBackground (Void... params) {
                int bufferSize;
                byte[] buf;
                DatagramPacket datagramPacket;

                try {
                    synchronized (MovieActivity.this) {
                        // The cancel flag is checked under the same lock that onPause uses, so a
                        // task cancelled before reaching this point never binds the port.
                        if (isCancelled() == true) {
                            return null;
                        }
                        datagramSocket = new DatagramSocket(65533);
                    }
                } catch (SocketException e) {
                    return e.getMessage();
                }

                // Each datagram gets 1500 bytes. receive cuts a longer datagram to that length.
                bufferSize = 1500;
                while (true) {
                    buf = new byte[bufferSize];
                    datagramPacket = new DatagramPacket(buf, bufferSize);

                    try {
                        datagramSocket.receive(datagramPacket);
                    } catch (IOException e) {
                        // A closed socket means onPause ended the task, which is not an error. Any
                        // other failure is reported.
                        if (datagramSocket.isClosed() == true) {
                            return null;
                        }

                        return e.getMessage();
                    }

                    buf = datagramPacket.getData();
                    String text;
                    try {
                        // Only the received length is decoded, not the whole buffer.
                        text = new String(buf, 0, datagramPacket.getLength(), "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        return e.getMessage();
                    }

                    publishProgress(text);
                }
            }

            // Uses only volume=N messages: volume=55 sets volume to 55 and shows "55". volume=abc,
            // an empty value and other keys are ignored.
            @Override
            protected void onProgressUpdate (String... text) {
                if (text[0] == null) {
                    return;
                }

                String[] token = text[0].split("=", -1);
                if (token.length > 1 && token[0].compareTo("volume") == 0) {
                    try {
                        volume = Integer.parseInt(token[1]);
                    } catch (NumberFormatException e) {
                        return;
                    }
                    textView3.setText(token[1]);
                }
            }

            // Reports a bind, receive or decoding failure. A normal close returns null and shows
            // nothing.
            @Override
            protected void onPostExecute (String errorMessage) {
                super.onPostExecute(errorMessage);
                if (errorMessage != null) {
                    Static.handleError(MovieActivity.this, errorMessage);
                }
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[] {null});
    }

    /**
     * Back opens HomeActivity when the key is released. Both press and release return false
     * without calling super, so the default Back handling does not run.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                startActivity(HomeActivity.class);
            }

            return false;
        }

        return super.dispatchKeyEvent(event);
    }

    /**
     * Restarts the list for the current search text. The old load is cancelled and awaited with
     * get() before the list is cleared, so the new load starts from offset 0. A
     * CancellationException is the expected result of that cancel and is ignored; any other
     * exception's message is returned and the list is left unchanged.
     */
    private String handleMovieListMessage () {
        movieList.cancel();
        try {
            movieList.get();
        } catch (CancellationException e) { }
        catch (Exception e) {
            return e.getMessage();
        }

        listAdapter.clear();
        movieList = new MovieList();
        movieList.execute();

        return null;
    }

    @Override
    public void handleMessage (Message message) {
        // The timer message hides the panel, and the list message restarts the list for the
        // current search text.
        switch (message.what) {
            case Handler.TYPE_MOVIE_TIMER_LINEARLAYOUT1:
                linearLayout1.setVisibility(LinearLayout.INVISIBLE);
                break;
            case Handler.TYPE_MOVIE_MOVIELIST:
                String errorMessage = handleMovieListMessage();
                if (errorMessage != null) {
                    Static.handleError(this, errorMessage);
                }
                break;
            default:
                super.handleMessage(message);
                break;
        }
    }

    /**
     * ListAdapter over two parallel arrays of film ids and titles, of which the first count
     * entries are valid. Each change notifies the registered observers, which makes the list
     * redraw.
     */
    public class MovieListAdapter implements ListAdapter {
        protected final DataSetObservable mDataSetObservable = new DataSetObservable();
        protected int count = 0;
        protected int idFilm[];
        protected int itemColorOdd, itemColorEven;
        protected String title[];
        protected int selectedPosition = -1;
        protected int selectedItemColor;
        protected float textScale;
        private LayoutInflater mInflater;

        public MovieListAdapter (int capacity) {
            this.idFilm = new int[capacity];
            this.title = new String[capacity];
            mInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            itemColorOdd = Color.argb(127, 206, 204, 202);
            itemColorEven = Color.argb(127, 222, 222, 221);
            selectedItemColor = Color.argb(204, 255, 128, 0);

            Resources resources = MovieActivity.this.getResources();
            DisplayMetrics metrics = new DisplayMetrics();
            MovieActivity.this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // Scales the text to the screen size in dp against a 600 by 1024 dp reference and
            // divides out the user font scale. For example, 1200x1920 px at density 2 is 600x960
            // dp, giving min(1.0, 0.9375) = 0.9375; with fontScale 1.15 the result is about 0.815.
            textScale = Math.min(metrics.widthPixels / metrics.density / 600, metrics.heightPixels / metrics.density / 1024) / resources.getConfiguration().fontScale;
        }

        @Override
        public boolean areAllItemsEnabled () {
            return true;
        }

        @Override
        public boolean isEnabled (int position) {
            return true;
        }

        @Override
        public long getItemId (int position) {
            return this.idFilm[position];
        }

        @Override
        public Object getItem (int position) {
            return this.idFilm[position];
        }

        @Override
        public int getCount () {
            return this.count;
        }

        @Override
        public int getViewTypeCount () {
            return 1;
        }

        @Override
        public int getItemViewType (int position) {
            return 0;
        }

        @Override
        public boolean hasStableIds () {
            return false;
        }

        @Override
        public View getView (int position, View view, ViewGroup viewGroup) {
            TextView textView;

            // The text size is scaled only when a row view is first inflated. Recycled views carry
            // their TextView in the tag and are not scaled again.
            if (view == null) {
                view = mInflater.inflate(R.layout.listview_item_movie, viewGroup, false);
                textView = (TextView)view.findViewById(R.id.textView1);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textView.getTextSize() * textScale);
                view.setTag(textView);
            } else {
                textView = (TextView)view.getTag();
            }

            // The selected row is highlighted, and the other rows alternate colours, with
            // positions 0, 2 and 4 using itemColorOdd.
            if (position == this.selectedPosition) {
                view.setBackgroundColor(selectedItemColor);
            } else if (position % 2 == 0) {
                view.setBackgroundColor(this.itemColorOdd);
            } else {
                view.setBackgroundColor(this.itemColorEven);
            }

            textView.setText(this.title[position]);

            return view;
        }

        @Override
        public boolean isEmpty () {
            return (this.count == 0);
        }

        @Override
        public void registerDataSetObserver (DataSetObserver observer) {
            this.mDataSetObservable.registerObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver (DataSetObserver observer) {
            this.mDataSetObservable.unregisterObserver(observer);
        }

        /**
         * Appends one row, doubling both arrays when they are full, e.g. the 129th row grows the
         * capacity from 128 to 256. id must parse as an int, which MovieList checks before
         * publishing.
         */
        public void add (String id, String text) {
            int newCount = this.count + 1;
            if (newCount > this.idFilm.length) {
                this.idFilm = Arrays.copyOf(this.idFilm, this.idFilm.length + this.idFilm.length);
                this.title = Arrays.copyOf(this.title, this.title.length + this.title.length);
            }
            this.idFilm[this.count] = Integer.parseInt(id);
            this.title[this.count] = text;
            this.count = newCount;
            this.mDataSetObservable.notifyChanged();
        }

        /**
         * Only the count is reset. Old entries stay in the arrays and are overwritten by later
         * adds.
         */
        public void clear () {
            this.count = 0;
            this.mDataSetObservable.notifyChanged();
        }

        public void setSelectedPosition (int position) {
            this.selectedPosition = position;
            this.mDataSetObservable.notifyChanged();
        }

        public int getSelectedPosition () {
            return this.selectedPosition;
        }

        /**
         * Returns -1 when no row is selected, e.g. after a move on the list.
         */
        public int getSelectedId () {
            if (this.selectedPosition == -1) {
                return -1;
            }

            return this.idFilm[this.selectedPosition];
        }
    }
}
