package com.alvalin.tws.phoneside.musictransfer.bohai;

import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alvalin.tws.phoneside.musictransfer.R;

/**
 * Sends the songs the Add screen queued (MusicTransferManager.setMusicToSend), showing the progress
 * and the time left, and closes when all are sent. Cancel stops the transfer.
 */
public class BohaiMusicTransferActivity extends BohaiBaseActivity {
    private ProgressBar progressBar;
    private TextView progressText;
    private TextView leftTimeText;
    private long startTime;

    /**
     * Called on the sending thread. It stays set when this screen is left with Back, because the
     * manager sends the next file only while a transfer listener is set.
     */
    private MusicTransferManager.OnMusicTransferListener transferListener = new MusicTransferManager.OnMusicTransferListener() {
        @Override
        public void onTransferProgress(final int percent, final int current, final int max, final long totalSize,
                final long currentSize) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showProgress(percent, current, max, totalSize, currentSize);
                }
            });
        }

        @Override
        public void onTransferPercent(int count) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            });
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.music_bohai_transfer_layout);
        progressBar = (ProgressBar) findViewById(R.id.transfer_progress);
        progressText = (TextView) findViewById(R.id.transfer_progress_text);
        leftTimeText = (TextView) findViewById(R.id.transfer_left_time);
        findViewById(R.id.transfer_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MusicTransferManager.getInstance().cancelTransfer();
                finish();
            }
        });
        startTime = SystemClock.elapsedRealtime();
        MusicTransferManager.getInstance().setMusicTransferListener(transferListener);
        MusicTransferManager.getInstance().startTransfer();
    }

    private void showProgress(int percent, int current, int max, long totalSize, long currentSize) {
        progressBar.setProgress(percent);
        progressText.setText(getString(R.string.bohai_transfer_progress_count, current, max));
        // The time left at the speed so far; 0 (unknown) until some bytes went.
        long elapsed = SystemClock.elapsedRealtime() - startTime;
        long leftSeconds = currentSize > 0 ? (totalSize - currentSize) * elapsed / currentSize / 1000 : 0;
        leftTimeText.setText(MusicTransferUtils.getLeftTimeText(leftSeconds, this));
    }
}
