/*
 * Offers a screen with two images for choosing how music reaches the device: tapping the phone
 * image opens MusicGuideWifiActivity and tapping the PC image opens MusicGuidePcActivity. onCreate
 * sets up the action bar, calls MusicPrefs.dismissGuide(), and registers the activity itself as
 * the click listener for both images, which onClick tells apart by view id.
 */
package com.alvalin.tws.phoneside.musictransfer;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.alvalin.tws.phoneside.musictransfer.bohai.BohaiBaseActivity;
import com.alvalin.tws.phoneside.musictransfer.bohai.MusicGuidePcActivity;
import com.alvalin.tws.phoneside.musictransfer.bohai.MusicGuideWifiActivity;
import com.alvalin.tws.phoneside.musictransfer.util.MusicPrefs;
import com.tencent.tws.assistant.app.ActionBar;

public class MusicChooseTtActivity extends BohaiBaseActivity implements View.OnClickListener {

    private ImageView pcImageView;
    private ImageView phoneImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.music_chooseft_layout);
        getTwsActionBar().setTitle(getString(R.string.choose_music_way));
        initCloseButton();
        MusicPrefs.dismissGuide();

        pcImageView = (ImageView) findViewById(R.id.music_from_pc_img);
        phoneImageView = (ImageView) findViewById(R.id.music_from_phone_img);

        pcImageView.setOnClickListener(this);
        phoneImageView.setOnClickListener(this);
    }

    /**
     * Hides the action bar's home view and turns off home display so that only a text close button
     * remains; tapping that button finishes the activity without starting either guide.
     */
    private void initCloseButton() {
        final ActionBar actionBar = getTwsActionBar();
        actionBar.getActionBarHome().setVisibility(View.GONE);
        actionBar.setDisplayShowHomeEnabled(false);
        Button cancelView = (Button) actionBar.getCloseView(false);
        cancelView.setText(getString(R.string.relogin_cancel));
        cancelView.setVisibility(View.VISIBLE);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void openWifiGuide() {
        Intent intent = new Intent(this, MusicGuideWifiActivity.class);
        startActivity(intent);
    }

    private void openPcGuide() {
        Intent intent = new Intent(this, MusicGuidePcActivity.class);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        // Ids other than the two images fall through the switch and do nothing. Each guide is
        // started without calling finish(), so this chooser stays underneath it.
        switch (v.getId()) {
        case R.id.music_from_phone_img:
            openWifiGuide();
            break;
        case R.id.music_from_pc_img:
            openPcGuide();
            break;
        }
    }
}
