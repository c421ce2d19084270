package com.alvalin.tws.phoneside.musictransfer.bohai;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.alvalin.SmartBle;
import com.alvalin.tws.phoneside.musictransfer.R;

/**
 * Shown instead of the song list when the watch has no music. Its button leads on to adding songs:
 * the Add screen when the Wi-Fi pipe to the watch is up, else the Wi-Fi guide. Once songs were
 * sent, coming back here opens the song list again.
 */
public class MusicGuideActivity extends BohaiBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.music_guide_layout);
        findViewById(R.id.guide_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!SmartBle.getInstance().isConnect()) {
                    showToast(getString(R.string.bohai_global_bt_disconnect));
                } else if (MusicTransferManager.getInstance().isWifiPipeConnected()) {
                    Intent intent = new Intent(MusicGuideActivity.this, BohaiMusicAddActivity.class);
                    intent.putExtra("bohai_load_music", true);
                    startActivity(intent);
                } else {
                    startActivity(new Intent(MusicGuideActivity.this, MusicGuideWifiActivity.class));
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (MusicTransferManager.getInstance().getShowMusicCount() > 0) {
            Intent intent = new Intent(this, BohaiMusicListActivity.class);
            intent.putExtra("needUpate", true);
            startActivity(intent);
            finish();
        }
    }
}
