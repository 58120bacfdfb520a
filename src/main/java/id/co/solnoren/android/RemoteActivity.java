/*
 * Shows a remote-control screen whose buttons each send one player command through PlayerCommand,
 * and keeps two On/Off labels, lamp and score, in step with state received over the network. load
 * attaches one shared click listener and one shared touch listener to eighteen views, then calls
 * getLampScore once. While the screen is resumed, a background task binds UDP port 65533 and turns
 * each received datagram into label updates on the UI thread. onPause cancels that task and closes
 * the socket, which ends its receive loop. The back key and the navigation button both go to the
 * screen selected by the "caller" extra.
 */
package id.co.solnoren.android;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import id.co.solnoren.android.library.Activity;
import id.co.solnoren.android.library.PlayerCommand;
import id.co.solnoren.android.library.Static;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;

public class RemoteActivity extends Activity {

    /**
     * Selects the screen that back and navigation open: 1 karaoke, 2 karaoke playlist, 3 movie, 4
     * television, 5 my playlist. Any other value makes both do nothing.
     */
    private int caller;
    /**
     * Shown state and also the input to the lamp toggle. Both clicks and received messages write
     * it, so the next click acts on whichever wrote last.
     */
    private TextView lampText;
    private TextView scoreText;
    /**
     * Created on the background thread and closed on the UI thread. Both steps run while holding
     * the activity's monitor.
     */
    private DatagramSocket datagramSocket;
    /**
     * Replaced by a new task on every onResume, and onPause cancels the current one.
     */
    private AsyncTask<Void, String, String> keepAliveTask;

    @Override
    protected void load() {
        Intent intent = getIntent();
        // Falls back to 1, the karaoke screen, when the extra is absent.
        caller = intent.getIntExtra("caller", 1);

        ImageView tempoUp = (ImageView) findViewById(R.id.imageView4);
        ImageView tempoDown = (ImageView) findViewById(R.id.imageView5);
        ImageView keyUp = (ImageView) findViewById(R.id.imageView6);
        ImageView keyDown = (ImageView) findViewById(R.id.imageView7);
        ImageView volumeUp = (ImageView) findViewById(R.id.imageView8);
        ImageView volumeDown = (ImageView) findViewById(R.id.imageView9);
        RelativeLayout effect1 = (RelativeLayout) findViewById(R.id.relativeLayout2);
        RelativeLayout effect2 = (RelativeLayout) findViewById(R.id.relativeLayout3);
        RelativeLayout effect3 = (RelativeLayout) findViewById(R.id.relativeLayout4);
        RelativeLayout effect4 = (RelativeLayout) findViewById(R.id.relativeLayout5);
        RelativeLayout lamp = (RelativeLayout) findViewById(R.id.relativeLayout6);
        RelativeLayout score = (RelativeLayout) findViewById(R.id.relativeLayout7);
        RelativeLayout recordAudio = (RelativeLayout) findViewById(R.id.relativeLayout8);
        RelativeLayout recordVideo = (RelativeLayout) findViewById(R.id.relativeLayout9);
        RelativeLayout navigation = (RelativeLayout) findViewById(R.id.relativeLayout10);
        RelativeLayout volMic1 = (RelativeLayout) findViewById(R.id.relativeLayout11);
        RelativeLayout volMic2 = (RelativeLayout) findViewById(R.id.relativeLayout12);
        RelativeLayout volMic3 = (RelativeLayout) findViewById(R.id.relativeLayout13);
        lampText = (TextView) findViewById(R.id.textView1);
        scoreText = (TextView) findViewById(R.id.textView2);

        // Dispatches on view id. Each command click builds a fresh PlayerCommand instead of
        // reusing one.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.imageView4:
                        new PlayerCommand(RemoteActivity.this).tempoUp();
                        break;
                    case R.id.imageView5:
                        new PlayerCommand(RemoteActivity.this).tempoDown();
                        break;
                    case R.id.imageView6:
                        new PlayerCommand(RemoteActivity.this).keyUp();
                        break;
                    case R.id.imageView7:
                        new PlayerCommand(RemoteActivity.this).keyDown();
                        break;
                    case R.id.imageView8:
                        new PlayerCommand(RemoteActivity.this).volumeUp();
                        break;
                    case R.id.imageView9:
                        new PlayerCommand(RemoteActivity.this).volumeDown();
                        break;
                    // The effect1 view sends effect(2) and the effect2 view sends effect(1). The
                    // effect3 and effect4 views send 3 and 4.
                    case R.id.relativeLayout2:
                        new PlayerCommand(RemoteActivity.this).effect(2);
                        break;
                    case R.id.relativeLayout3:
                        new PlayerCommand(RemoteActivity.this).effect(1);
                        break;
                    case R.id.relativeLayout4:
                        new PlayerCommand(RemoteActivity.this).effect(3);
                        break;
                    case R.id.relativeLayout5:
                        new PlayerCommand(RemoteActivity.this).effect(4);
                        break;
                    case R.id.relativeLayout6: {
                        PlayerCommand command = new PlayerCommand(RemoteActivity.this);
                        // The current label alone decides the command, and the match is exact and
                        // case-sensitive. Only "On" sends lampOff; any other text sends lampOn.
                        // The label then flips.
                        if (lampText.getText().toString().compareTo("On") == 0) {
                            command.lampOff();
                            lampText.setText("Off");
                        } else {
                            command.lampOn();
                            lampText.setText("On");
                        }
                    }
                    break;
                    case R.id.relativeLayout7: {
                        PlayerCommand command = new PlayerCommand(RemoteActivity.this);
                        // Same rule as the lamp: only the exact text "On" sends scoreOff, and the
                        // label then flips.
                        if (scoreText.getText().toString().compareTo("On") == 0) {
                            command.scoreOff();
                            scoreText.setText("Off");
                        } else {
                            command.scoreOn();
                            scoreText.setText("On");
                        }
                    }
                    break;
                    case R.id.relativeLayout8:
                        // The second argument picks the mode: 1 for the audio view here, 2 for the
                        // video view below.
                        RecordDialog recordAudioDialog = new RecordDialog(RemoteActivity.this, 1);
                        recordAudioDialog.show();
                        break;
                    case R.id.relativeLayout9:
                        RecordDialog recordVideoDialog = new RecordDialog(RemoteActivity.this, 2);
                        recordVideoDialog.show();
                        break;
                    case R.id.relativeLayout10:
                        // Uses the same caller mapping as the back key. An unmatched caller leaves
                        // the click with no effect.
                        switch (caller) {
                            case 1:
                                startActivity(KaraokeActivity.class);
                                break;
                            case 2:
                                startActivity(KaraokePlaylistActivity.class);
                                break;
                            case 3:
                                startActivity(MovieActivity.class);
                                break;
                            case 4:
                                startActivity(TelevisionActivity.class);
                                break;
                            case 5:
                                startActivity(KaraokeMyPlaylistActivity.class);
                                break;
                        }
                        break;
                    case R.id.relativeLayout11:
                        new PlayerCommand(RemoteActivity.this).volMic1();
                        break;
                    case R.id.relativeLayout12:
                        new PlayerCommand(RemoteActivity.this).volMic2();
                        break;
                    case R.id.relativeLayout13:
                        new PlayerCommand(RemoteActivity.this).volMic3();
                        break;
                }
            }
        };

        tempoUp.setOnClickListener(onClickListener);
        tempoDown.setOnClickListener(onClickListener);
        keyUp.setOnClickListener(onClickListener);
        keyDown.setOnClickListener(onClickListener);
        volumeUp.setOnClickListener(onClickListener);
        volumeDown.setOnClickListener(onClickListener);
        effect1.setOnClickListener(onClickListener);
        effect2.setOnClickListener(onClickListener);
        effect3.setOnClickListener(onClickListener);
        effect4.setOnClickListener(onClickListener);
        lamp.setOnClickListener(onClickListener);
        score.setOnClickListener(onClickListener);
        recordAudio.setOnClickListener(onClickListener);
        recordVideo.setOnClickListener(onClickListener);
        navigation.setOnClickListener(onClickListener);
        volMic1.setOnClickListener(onClickListener);
        volMic2.setOnClickListener(onClickListener);
        volMic3.setOnClickListener(onClickListener);

        // A single animation instance is shared by all eighteen views.
        final Animation scaleAnimation = AnimationUtils.loadAnimation(this, R.anim.scale_in_out);

        View.OnTouchListener onTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    v.startAnimation(scaleAnimation);
                }

                // Returning false leaves the event unconsumed, so the click listener still fires.
                // The animation starts only on ACTION_DOWN, once per press.
                return false;
            }
        };

        tempoUp.setOnTouchListener(onTouchListener);
        tempoDown.setOnTouchListener(onTouchListener);
        keyUp.setOnTouchListener(onTouchListener);
        keyDown.setOnTouchListener(onTouchListener);
        volumeUp.setOnTouchListener(onTouchListener);
        volumeDown.setOnTouchListener(onTouchListener);
        effect1.setOnTouchListener(onTouchListener);
        effect2.setOnTouchListener(onTouchListener);
        effect3.setOnTouchListener(onTouchListener);
        effect4.setOnTouchListener(onTouchListener);
        lamp.setOnTouchListener(onTouchListener);
        score.setOnTouchListener(onTouchListener);
        recordAudio.setOnTouchListener(onTouchListener);
        recordVideo.setOnTouchListener(onTouchListener);
        navigation.setOnTouchListener(onTouchListener);
        volMic1.setOnTouchListener(onTouchListener);
        volMic2.setOnTouchListener(onTouchListener);
        volMic3.setOnTouchListener(onTouchListener);

        // Sent once per load. Until a state message arrives, the labels keep the text from the
        // layout.
        new PlayerCommand(this).getLampScore();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The content view is set before the superclass onCreate runs, so the views already exist
        // for anything that runs during it.
        setContentView(R.layout.activity_remote);

        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // A listener that has not bound yet is cancelled, so it binds nothing, and a cancelled
        // listener reports no error.
        synchronized (this) {
            keepAliveTask.cancel(false);
            // cancel(false) does not interrupt the blocked receive. Closing the socket makes
            // receive throw, and the task sees isClosed and returns. The null check covers a pause
            // that comes before the task has bound.
            if (datagramSocket != null) {
                datagramSocket.close();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Listens for lamp/score state messages until the socket is closed in onPause
        keepAliveTask = new AsyncTask<Void, String, String>() {
            // The task runs on THREAD_POOL_EXECUTOR, so this endless blocking loop does not hold
            // up AsyncTasks queued on the default serial executor.
            @Override
            protected String doInBackground(Void... params) {
                try {
                    // Takes the same lock that onPause takes. If onPause runs first, the task sees
                    // isCancelled and returns without binding. If the bind runs first, onPause
                    // closes the new socket.
                    synchronized (RemoteActivity.this) {
                        if (isCancelled()) {
                            return null;
                        }
                        // The port is fixed. If the bind fails, for example because the port is
                        // still held, the exception message becomes the result and onPostExecute
                        // passes it to Static.handleError.
                        datagramSocket = new DatagramSocket(65533);
                    }
                } catch (SocketException e) {
                    return e.getMessage();
                }

                while (true) {
                    // A new buffer is allocated for each packet. A datagram longer than 1500 bytes
                    // is truncated to that length by receive.
                    byte[] buf = new byte[1500];
                    DatagramPacket datagramPacket = new DatagramPacket(buf, buf.length);
                    try {
                        datagramSocket.receive(datagramPacket);
                    } catch (IOException e) {
                        // A closed socket is the normal stop path and returns null, so no error is
                        // reported. Any other I/O failure ends listening and returns its message.
                        if (datagramSocket.isClosed()) {
                            return null;
                        } else {
                            return e.getMessage();
                        }
                    }

                    byte[] data = datagramPacket.getData();
                    String message;
                    try {
                        // Decodes only the received length, not the whole 1500-byte buffer, so
                        // stale bytes are never included.
                        message = new String(data, 0, datagramPacket.getLength(), "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        return e.getMessage();
                    }

                    // Each message is handed to onProgressUpdate on the UI thread. The loop then
                    // waits for the next datagram.
                    publishProgress(message);
                }
            }

            @Override
            protected void onProgressUpdate(String... values) {
                String string = values[0];
                if (string != null) {
                    // A limit of -1 keeps trailing empty parts. "lamp=" becomes ["lamp", ""], so
                    // it passes the length check and sets On. Text with no "=" is dropped. Parts
                    // after the second are ignored, so "lamp=0=x" sets Off.
                    String[] strings = string.split("=", -1);
                    if (strings.length < 2) {
                        return;
                    }
                    if (strings[0].compareTo("lamp") == 0) {
                        // Only the exact value "0" means Off. "lamp=1", "lamp=" and "lamp=off" all
                        // set On.
                        if (strings[1].compareTo("0") == 0) {
                            lampText.setText("Off");
                        } else {
                            lampText.setText("On");
                        }
                    } else if (strings[0].compareTo("score") == 0) {
                        if (strings[1].compareTo("0") == 0) {
                            scoreText.setText("Off");
                        } else {
                            scoreText.setText("On");
                        }
                    } else if (strings[0].compareTo("lampScore") == 0) {
                        // The value carries both states separated by ";". "lampScore=1;0" sets
                        // lamp On and score Off. "lampScore=0" sets lamp Off and leaves score
                        // unchanged, since split always yields at least one element.
                        String[] strings2 = strings[1].split(";", -1);
                        if (strings2[0].compareTo("0") == 0) {
                            lampText.setText("Off");
                        } else {
                            lampText.setText("On");
                        }
                        if (strings2.length > 1) {
                            if (strings2[1].compareTo("0") == 0) {
                                scoreText.setText("Off");
                            } else {
                                scoreText.setText("On");
                            }
                        }
                    }
                }
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                // A null result means the loop ended by the socket closing, and nothing is
                // reported.
                if (s != null) {
                    Static.handleError(RemoteActivity.this, s);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void) null);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // On ACTION_UP, back opens the caller's screen. The method returns false for both the down
        // and up events without calling super.dispatchKeyEvent, so the superclass does nothing
        // with the back key.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                switch (caller) {
                    case 1:
                        startActivity(KaraokeActivity.class);
                        break;
                    case 2:
                        startActivity(KaraokePlaylistActivity.class);
                        break;
                    case 3:
                        startActivity(MovieActivity.class);
                        break;
                    case 4:
                        startActivity(TelevisionActivity.class);
                        break;
                    case 5:
                        startActivity(KaraokeMyPlaylistActivity.class);
                        break;
                }
            }
            return false;
        }

        // Every other key goes through the superclass's normal dispatch.
        return super.dispatchKeyEvent(event);
    }

}
