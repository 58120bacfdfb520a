/*
 * Full-screen translucent yes/no dialog shown over an Activity. In mode 1 the label reads
 * "Keluar?", and Yes dismisses the dialog and opens the home screen, leaving the app's task in the
 * background. In other modes Yes does nothing. No and the Back key only dismiss the dialog.
 */
package id.co.solnoren.android;

import android.app.Dialog;
import android.content.Intent;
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

public class YesNoDialog extends Dialog {
    private int mode;
    private Activity activity;
    
    /**
     * Mode 1 is the exit confirmation; any other value keeps the layout's own label and leaves the
     * Yes button inert.
     */
    public YesNoDialog(Activity activity, int mode) {
        super(activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        this.activity = activity;
        this.mode = mode;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_yesno);
        TextView textView1 = (TextView) this.findViewById(R.id.textView1); //Tulisan Keluar ?
        if (mode == 1)
            textView1.setText("Keluar?");
        RelativeLayout relativeLayout2 = (RelativeLayout) this.findViewById(R.id.relativeLayout2); //Tombol Ya
        RelativeLayout relativeLayout3 = (RelativeLayout) this.findViewById(R.id.relativeLayout3); //Tombol Tidak
        
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int id = view.getId();
                switch (id) {
                    case R.id.relativeLayout2:
                        // The home screen is launched through the stored activity, and nothing is
                        // finished, so the app's task stays behind it.
                        if (mode == 1) {
                            dismiss();
                            Intent intent = new Intent(Intent.ACTION_MAIN);
                            intent.addCategory(Intent.CATEGORY_HOME);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            activity.startActivity(intent);
                        }
                        //APLIKASI MELAKUKAN KELUAR
                        break;
                    case R.id.relativeLayout3:
                        dismiss();
                        //APLIKASI BATAL KELUAR
                        break;
                }
            }
        };
        relativeLayout2.setOnClickListener(clickListener);
        relativeLayout3.setOnClickListener(clickListener);
        
        // Both buttons pulse on finger-down; returning false lets the click listener still run.
        final Animation scaleAnimation = AnimationUtils.loadAnimation(activity, R.anim.scale_in_out);
        View.OnTouchListener onTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    view.startAnimation(scaleAnimation);
                }
                return false;
            }
        };
        relativeLayout2.setOnTouchListener(onTouchListener);
        relativeLayout3.setOnTouchListener(onTouchListener);
        
        ViewGroup viewGroup = (ViewGroup) findViewById(R.id.relativeLayout1);
        // The root layout is passed to the owning activity's setLayoutParams before the base
        // onCreate runs.
        activity.setLayoutParams(viewGroup);
        
        super.onCreate(savedInstanceState);
    }
    
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back is handled here without calling super, so the dialog's default back handling does
        // not run. The dialog dismisses on key-up, and false is returned for both the down and up
        // events.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                this.dismiss();
            }
            return false;
        }
        else
            return super.dispatchKeyEvent(event);
    }
}
