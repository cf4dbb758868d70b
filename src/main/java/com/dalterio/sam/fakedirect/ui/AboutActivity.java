/*
 * Shows the static About layout, locked to portrait, with a back button that closes the screen.
 */
package com.dalterio.sam.fakedirect.ui;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.dalterio.sam.fakedirect.R;

/**
 * The About screen opened from the home screen's menu: the app's name and a short text.
 */
public class AboutActivity extends AppCompatActivity {

    public ImageView backButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        // Locked to portrait, so rotating the device does not recreate the screen in landscape.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        backButton = findViewById(R.id.act_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing returns to the screen below, the home screen that opened it.
                finish();
            }
        });
    }
}
