/*
 * Entry screen where the user types a code that links the app to a player. onCreate pre-fills the
 * saved code and asks check-update.php for a Software-Version header; if the installed version is
 * older, it shows an alert and opens the store page. Submitting a code asks get-setting.php for
 * the Player-IP and Room-Name headers. A non-empty room saves the player IP, room name and code,
 * logs screen size, density and OS release to log-android.php, and opens HomeActivity when that
 * log request finishes. load also blanks five saved browse settings.
 */
package id.co.solnoren.android;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import id.co.solnoren.android.library.Activity;
import id.co.solnoren.android.library.HTTPRequest;
import id.co.solnoren.android.library.Static;

import java.net.HttpURLConnection;

public class WelcomeActivity extends Activity {
    private EditText editText1;
    private ImageView imageView1;
    private RelativeLayout relativeLayout2;
    private Animation animationLoading;
    
    @Override
    protected void load() {
        TextView textView1 = (TextView) findViewById(R.id.textView1);
        TextView textView2 = (TextView) findViewById(R.id.textView2);
        
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int id = view.getId();
                
                switch (id) {
                    case R.id.textView1:
                        // Captured at tap time; this value is the one later saved and logged, even
                        // if the field changes meanwhile.
                        final String code = editText1.getText().toString();
                        
                        // Shows the overlay with the spinning loading image while the request
                        // runs.
                        relativeLayout2.setVisibility(View.VISIBLE);
                        imageView1.startAnimation(animationLoading);
                        
                        new HTTPRequest(WelcomeActivity.this) {
                            private String playerIP, roomName;
                            
                            @Override
                            protected String doInBackground(HttpURLConnection connection) {
                                playerIP = connection.getHeaderField("Player-IP");
                                roomName = connection.getHeaderField("Room-Name");
                                return null;
                            }
                            
                            @Override
                            protected void onPostExecute(String error) {
                                // A missing or empty Room-Name clears the field and removes the
                                // overlay. A missing header then ends silently, while an empty one
                                // also alerts that the code is wrong.
                                if (roomName == null || roomName.compareTo("") == 0) {
                                    editText1.setText("");
                                    
                                    animationLoading.cancel();
                                    imageView1.clearAnimation();
                                    relativeLayout2.setVisibility(View.INVISIBLE);
                                }
                                if (roomName == null)
                                    return;
                                if (roomName.compareTo("") == 0) {
                                    Static.alert(activity, "Code yang Anda masukkan salah. Silahkan coba lagi!");
                                    return;
                                }
                                
                                // Saved before the log request, so the settings are in place when
                                // HomeActivity starts.
                                Static.setSetting(activity, R.string.preference_playerIP, playerIP);
                                Static.setSetting(activity, R.string.preference_roomName, roomName);
                                Static.setSetting(activity, R.string.preference_code, code);
                                new HTTPRequest(WelcomeActivity.this) {
                                    @Override
                                    protected void onPostExecute(String error) {
                                        // Runs whatever the log request returns, since error is
                                        // not checked; on this path the overlay stays up until the
                                        // new screen covers it.
                                        startActivity(HomeActivity.class);
                                        WelcomeActivity.this.overridePendingTransition(R.anim.activity_in, 0);
                                    }
                                }.execute("log-android.php?code=" + Uri.encode(code) + "&width=" + WelcomeActivity.this.width + "&height=" + WelcomeActivity.this.height + "&density=" + WelcomeActivity.this.density + "&os=" + Build.VERSION.RELEASE);
                            }
                        }.execute("get-setting.php?code=" + Uri.encode(code));
                        break;
                    case R.id.textView2:
                        editText1.setText("");
                        break;
                }
            }
        };
        textView1.setOnClickListener(clickListener);
        textView2.setOnClickListener(clickListener);
        
        // Registering a listener makes the overlay clickable, so taps on it land in the switch,
        // match no case and do nothing.
        relativeLayout2.setOnClickListener(clickListener);
        
        final Animation scaleAnimation = AnimationUtils.loadAnimation(this, R.anim.scale_in_out);
        View.OnTouchListener onTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN)
                    view.startAnimation(scaleAnimation);
                return false;
            }
        };
        textView1.setOnTouchListener(onTouchListener);
        textView2.setOnTouchListener(onTouchListener);
        
        //Menghapus settings
        Static.setSetting(this, R.string.preference_karaokeHitNewPopular, "");
        Static.setSetting(this, R.string.preference_karaokeCategory, "");
        Static.setSetting(this, R.string.preference_movieHitNewPopular, "");
        Static.setSetting(this, R.string.preference_movieCountry, "");
        Static.setSetting(this, R.string.preference_movieGenre, "");
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_welcome);
        editText1 = (EditText) this.findViewById(R.id.editText1);
        imageView1 = (ImageView) this.findViewById(R.id.imageView1);
        relativeLayout2 = (RelativeLayout) this.findViewById(R.id.relativeLayout2);
        
        animationLoading = AnimationUtils.loadAnimation(this, R.anim.loading);
        
        // Pre-fills the code last saved after a non-empty Room-Name reply.
        String code = Static.getSetting(this, R.string.preference_code);
        editText1.setText(code);
        
        //Check version
        imageView1.startAnimation(animationLoading);
        // relativeLayout2 is hidden and the animation cleared only when this check finishes.
        new HTTPRequest(WelcomeActivity.this) {
            private boolean newest = true;
            
            @Override
            protected String doInBackground(HttpURLConnection connection) {
                String serverVersion = connection.getHeaderField("Software-Version");
                String clientVersion = null;
                PackageInfo info;
                try {
                    info = getPackageManager().getPackageInfo(getPackageName(), 0);
                    clientVersion = info.versionName;
                }
                catch (PackageManager.NameNotFoundException e) {
                }
                
                //Versi dibandingkan per angka (1.10 lebih baru dari 1.9); tanpa header versi, aplikasi dianggap terbaru
                String[] client = clientVersion.split("\\."), server = serverVersion == null ? client : serverVersion.split("\\.");
                // Compares segment by segment, treating a missing segment as 0 and stopping at the
                // first difference. A client at 1.2.1 against a server at 1.2 differs by 1 at the
                // third segment, so newest stays true. A client at 1.2 against a server at 1.2.1
                // gives -1, so newest becomes false. A non-numeric segment makes parseInt throw.
                for (int i = 0, difference = 0; difference == 0 && i < Math.max(client.length, server.length); i++) {
                    difference = (i < client.length ? Integer.parseInt(client[i]) : 0) - (i < server.length ? Integer.parseInt(server[i]) : 0);
                    newest = difference >= 0;
                }
                
                return null;
            }
            
            @Override
            protected void onPostExecute(String error) {
                imageView1.clearAnimation();
                relativeLayout2.setVisibility(View.INVISIBLE);
                if (newest == false) {
                    Static.alert(activity, "Silahkan update aplikasi terlebih dahulu!");
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + WelcomeActivity.this.getPackageName())));
                }
            }
        }.execute("check-update.php");
        
        // The views and the version check are set up before the base class's onCreate runs.
        super.onCreate(savedInstanceState);
    }
}
