package com.hk.gallara.scene.superplayer;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Plays a video or record room. The player renders video and is not rebuilt here: the screen
 * shows the room title from the "room_title" extra.
 */
public class SuperV2PlayerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView titleView = new TextView(this);
        titleView.setText(getIntent().getStringExtra("room_title"));
        setContentView(titleView);
    }
}
