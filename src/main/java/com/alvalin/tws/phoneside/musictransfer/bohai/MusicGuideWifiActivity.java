package com.alvalin.tws.phoneside.musictransfer.bohai;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.alvalin.tws.phoneside.musictransfer.R;
import com.alvalin.tws.phoneside.musictransfer.WifiSetActivity;

/**
 * Tells how songs go from this phone to the watch (both on one Wi-Fi network); its button leads on
 * to WifiSetActivity, which puts the watch on the phone's network.
 */
public class MusicGuideWifiActivity extends BohaiBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.music_guide_wifi_layout);
        findViewById(R.id.guide_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MusicGuideWifiActivity.this, WifiSetActivity.class));
                finish();
            }
        });
    }
}
