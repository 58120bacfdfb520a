/*
 * Shows a full-screen translucent dialog that offers to start an audio or video recording,
 * depending on the mode passed to the constructor. onCreate sets the title from that mode and
 * gives both panels one click listener. Touching a panel also plays a press animation. The start
 * panel builds a PlayerCommand on the stored activity and calls its record method for the mode
 * before dismissing. The cancel panel and the back key only dismiss.
 */
package id.co.solnoren.android;

import android.app.Dialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import id.co.solnoren.android.library.Activity;
import id.co.solnoren.android.library.PlayerCommand;

public class RecordDialog extends Dialog {
    private Activity activity;
    // 1 records audio, 2 records video
    private int mode;

    public RecordDialog(Activity activity, int mode) {
        super(activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);

        // Initialize
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Initialize
        setContentView(R.layout.activity_record);
        TextView textView1 = (TextView)findViewById(R.id.textView1);

        // Any mode other than 1 or 2 leaves the title text from the layout unchanged.
        switch (mode) {
            case 1:
                textView1.setText("Record Audio");
                break;
            case 2:
                textView1.setText("Record Video");
                break;
            default:
                break;
        }

        RelativeLayout relativeLayout2 = (RelativeLayout)findViewById(R.id.relativeLayout2);
        RelativeLayout relativeLayout3 = (RelativeLayout)findViewById(R.id.relativeLayout3);

        // Set on click listener
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.relativeLayout2:
                        PlayerCommand command = new PlayerCommand(activity);

                        // With a mode other than 1 or 2, the command is still built but nothing is
                        // recorded, and the dialog still closes.
                        switch (mode) {
                            case 1:
                                command.recAudio();
                                break;
                            case 2:
                                command.recVideo();
                                break;
                            default:
                                break;
                        }

                        dismiss();
                        break;
                    case R.id.relativeLayout3:
                        dismiss();
                        break;
                    default:
                        break;
                }
            }
        };
        relativeLayout2.setOnClickListener(clickListener);
        relativeLayout3.setOnClickListener(clickListener);

        // Set animation
        final Animation animation = AnimationUtils.loadAnimation(activity, R.anim.scale_in_out);
        View.OnTouchListener touchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    view.startAnimation(animation);
                }
                // Returning false leaves the touch unconsumed, so the click listener still
                // receives it.
                return false;
            }
        };
        relativeLayout2.setOnTouchListener(touchListener);
        relativeLayout3.setOnTouchListener(touchListener);

        // Layout
        ViewGroup viewGroup1 = (ViewGroup)findViewById(R.id.relativeLayout1);
        activity.setLayoutParams(viewGroup1);

        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The back key never reaches super, so its default handling does not run. The dialog is
        // dismissed only on key release, so one press closes it once.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                dismiss();
            }

            return false;
        }

        // Return
        return super.dispatchKeyEvent(event);
    }
}
