package com.alvalin.tws.phoneside.musictransfer.bohai;

import android.os.Bundle;
import android.view.View;

import com.alvalin.tws.phoneside.musictransfer.R;

/**
 * Tells how to copy songs to the watch from a computer; its button closes it.
 */
public class MusicGuidePcActivity extends BohaiBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.music_guide_pc_layout);
        findViewById(R.id.guide_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
