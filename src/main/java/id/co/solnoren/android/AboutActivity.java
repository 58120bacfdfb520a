/*
 * Shows the about screen: its one tappable image pulses the heading text when touched and returns
 * to the home screen when clicked. The back key also goes home instead of closing the screen.
 */
package id.co.solnoren.android;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import id.co.solnoren.android.library.Activity;

public class AboutActivity extends Activity {

  protected void load() {
    ImageView imageView1a = (ImageView) findViewById(R.id.imageView1a);
    TextView textView1 = (TextView) findViewById(R.id.textView1);

    imageView1a.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        switch (view.getId()) {
          case R.id.imageView1a:
            startActivity(HomeActivity.class);
            break;

          default:
            break;
        }
      }
    });

    // Scale In / Out
    final Animation scaleInOut = AnimationUtils.loadAnimation(this, R.anim.scale_in_out);
    imageView1a.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View view, MotionEvent event) {
        // Only the press starts the pulse. Returning false leaves the event unconsumed, so the
        // click listener still fires on release.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
          textView1.startAnimation(scaleInOut);
        }

        return false;
      }
    });
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    setContentView(R.layout.activity_about);

    super.onCreate(savedInstanceState);
  }

  @Override
  public boolean dispatchKeyEvent(KeyEvent event) {
    // The back key is swallowed on both press and release because super is never reached; only the
    // release navigates home.
    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
      if (event.getAction() == KeyEvent.ACTION_UP) {
        this.startActivity(HomeActivity.class);
      }

      return false;
    }

    return super.dispatchKeyEvent(event);
  }
}
