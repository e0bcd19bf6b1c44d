/*
 * Full-screen screen whose heading is built with the number 166. onCreate sets the heading,
 * animates the dismiss button, passes 166 to PM.putInt and starts a ServerSync request. Tapping
 * the button closes the screen.
 */
package com.dalvifen.fadi.easyaccounting;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class WhatsNew
        extends AppCompatActivity
        implements View.OnClickListener {
    Button button;
    TextView textView;
    Animation animation;
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PV.applyLocale(this);
        // requestWindowFeature must come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(2131558529);

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        button = (Button)findViewById(R.id.b9);
        textView = (TextView) findViewById(R.id.vr);
        // The 166 here and the 166 in the PM.putInt call below must be changed together.
        textView.setText(String.format("الجديد في الإصدار 1.%s", 166));
        this.animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_in_top_to_bottom);
        this.button.setAnimation(this.animation);
        this.button.setOnClickListener(this);

        PM.putInt(PM.names.Version, 166, WhatsNew.this);

        new ServerSync().requestSyncWithCallback(list_cur.buildDeviceInfo(this), "m", WhatsNew.this, WhatsNew::onSyncComplete);

    }


    /**
     * Only the animated button closes the screen: super.onBackPressed runs first, then finish.
     */
    public void onClick(View view) {
        if (view == this.button) {
            super.onBackPressed();
            finish();
        }
    }

    private static void onSyncComplete() {

    }
}
