/*
 * Builds the home menu. Six image buttons, three text links and a playlist panel each open a
 * screen or run a command, and the saved room name is shown as a banner. One shared click listener
 * routes by view id, and one shared touch listener gives press feedback: each image button pulses
 * a paired image, the text links turn white while pressed, and the panel pulses itself. Each
 * karaoke entry first writes a distinct value to the karaokeHitNewPopular setting, then opens the
 * karaoke screen. The back key opens a yes/no dialog instead of leaving.
 */
package id.co.solnoren.android;

import android.content.Intent;
import android.graphics.Color;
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

public class HomeActivity extends Activity {

  protected void load() {
    final ImageView imageView1 = (ImageView) findViewById(R.id.imageView1);
    ImageView imageView1a = (ImageView) findViewById(R.id.imageView1a);
    final ImageView imageView2 = (ImageView) findViewById(R.id.imageView2);
    ImageView imageView2a = (ImageView) findViewById(R.id.imageView2a);
    final ImageView imageView3 = (ImageView) findViewById(R.id.imageView3);
    ImageView imageView3a = (ImageView) findViewById(R.id.imageView3a);
    final ImageView imageView4 = (ImageView) findViewById(R.id.imageView4);
    ImageView imageView4a = (ImageView) findViewById(R.id.imageView4a);
    final ImageView imageView5 = (ImageView) findViewById(R.id.imageView5);
    ImageView imageView5a = (ImageView) findViewById(R.id.imageView5a);
    final ImageView imageView6 = (ImageView) findViewById(R.id.imageView6);
    ImageView imageView6a = (ImageView) findViewById(R.id.imageView6a);
    TextView textView1 = (TextView) findViewById(R.id.textView1);
    TextView textView2 = (TextView) findViewById(R.id.textView2);
    TextView textView3 = (TextView) findViewById(R.id.textView3);
    RelativeLayout relativeLayout2 = (RelativeLayout) findViewById(R.id.relativeLayout2);

    // Shared by all ten views registered below. A view with no case here is silently ignored, so a
    // new button needs both a case and a setOnClickListener call.
    View.OnClickListener onClickListener = new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        switch (view.getId()) {
          case R.id.imageView1a:
            // The four karaoke entries differ only in the value written; for example, textView2
            // stores "1". The value is written before the screen starts, so it is already saved
            // when that screen runs.
            Static.setSetting(HomeActivity.this, R.string.preference_karaokeHitNewPopular, "");
            startActivity(KaraokeActivity.class);
            break;

          case R.id.textView1:
            Static.setSetting(HomeActivity.this, R.string.preference_karaokeHitNewPopular, "2");
            startActivity(KaraokeActivity.class);
            break;

          case R.id.textView2:
            Static.setSetting(HomeActivity.this, R.string.preference_karaokeHitNewPopular, "1");
            startActivity(KaraokeActivity.class);
            break;

          case R.id.textView3:
            Static.setSetting(HomeActivity.this, R.string.preference_karaokeHitNewPopular, "3");
            startActivity(KaraokeActivity.class);
            break;

          case R.id.imageView2a:
            startActivity(MovieActivity.class);
            break;

          case R.id.imageView3a:
            startActivity(TelevisionActivity.class);
            break;

          case R.id.imageView4a:
            startActivity(PromoActivity.class);
            break;

          case R.id.imageView5a:
            startActivity(AboutActivity.class);
            break;

          case R.id.imageView6a:
            (new PlayerCommand(HomeActivity.this)).call();
            break;

          case R.id.relativeLayout2:
            // An explicit Intent is built here so that the int extra "caller" with value 1 can be
            // attached.
            Intent intent = new Intent(HomeActivity.this, KaraokeMyPlaylistActivity.class);
            intent.putExtra("caller", 1);
            startActivity(intent);
            break;

          default:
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
    textView1.setOnClickListener(onClickListener);
    textView2.setOnClickListener(onClickListener);
    textView3.setOnClickListener(onClickListener);
    relativeLayout2.setOnClickListener(onClickListener);

    // Scale In / Out
    final Animation scaleInOut = AnimationUtils.loadAnimation(this, R.anim.scale_in_out);
    // Opaque white and opaque black (alpha 255): the text links show white while pressed and black
    // otherwise.
    final int onTouchTextColorWhite = Color.argb(255, 255, 255, 255);
    final int onTouchTextColorBlack = Color.argb(255, 0, 0, 0);

    View.OnTouchListener onTouchListener = new View.OnTouchListener() {
      @Override
      public boolean onTouch(View view, MotionEvent event) {
        // On press, each image button pulses its partner image without the "a" suffix, not itself;
        // for example, touching imageView3a animates imageView3.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
          switch (view.getId()) {
            case R.id.imageView1a:
              imageView1.startAnimation(scaleInOut);
              break;

            case R.id.imageView2a:
              imageView2.startAnimation(scaleInOut);
              break;

            case R.id.imageView3a:
              imageView3.startAnimation(scaleInOut);
              break;

            case R.id.imageView4a:
              imageView4.startAnimation(scaleInOut);
              break;

            case R.id.imageView5a:
              imageView5.startAnimation(scaleInOut);
              break;

            case R.id.imageView6a:
              imageView6.startAnimation(scaleInOut);
              break;

            case R.id.textView1:
            case R.id.textView2:
            case R.id.textView3:
              ((TextView) view).setTextColor(onTouchTextColorWhite);
              break;

            // Of the ten views given this listener, only relativeLayout2 has no case above, so it
            // is the one view that pulses itself.
            default:
              view.startAnimation(scaleInOut);
              break;
          }
        } else {
          // Every non-press action, including a move or a cancel, restores black. A text link
          // therefore stays white only until the next event after the press.
          switch (view.getId()) {
            case R.id.textView1:
            case R.id.textView2:
            case R.id.textView3:
              ((TextView) view).setTextColor(onTouchTextColorBlack);
              break;

            default:
              break;
          }
        }

        // Returning false leaves the event unconsumed, so the view's own touch handling still runs
        // and the click listener fires.
        return false;
      }
    };

    imageView1a.setOnTouchListener(onTouchListener);
    imageView2a.setOnTouchListener(onTouchListener);
    imageView3a.setOnTouchListener(onTouchListener);
    imageView4a.setOnTouchListener(onTouchListener);
    imageView5a.setOnTouchListener(onTouchListener);
    imageView6a.setOnTouchListener(onTouchListener);
    textView1.setOnTouchListener(onTouchListener);
    textView2.setOnTouchListener(onTouchListener);
    textView3.setOnTouchListener(onTouchListener);
    relativeLayout2.setOnTouchListener(onTouchListener);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // The layout is set before super.onCreate so that any view lookups made while the base class
    // initialises can find these views.
    setContentView(R.layout.activity_home);

    // Room Name
    TextView textView4 = (TextView) findViewById(R.id.textView4);
    // For example, a stored room name of VIP 2 is shown as ".:: VIP 2 ::.".
    textView4.setText(".:: " + Static.getSetting(this, R.string.preference_roomName) + " ::.");

    super.onCreate(savedInstanceState);
  }

  @Override
  public boolean dispatchKeyEvent(KeyEvent event) {
    // Back is swallowed on press and release and never reaches super; the release opens a
    // YesNoDialog instead of leaving the screen.
    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
      if (event.getAction() == KeyEvent.ACTION_UP) {
        YesNoDialog yesNoDialog = new YesNoDialog(this, 1);
        yesNoDialog.show();
      }

      return false;
    }

    return super.dispatchKeyEvent(event);
  }
}
