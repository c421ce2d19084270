/*
 * Builds a select-mode list whose data comes from MusicLoader's callback on another thread and is
 * handled on the main thread as message 2. The select-all toggle, row clicks and the transfer
 * button all share the adapter's selection. refreshSelection keeps the title and the button text
 * in step with that selection. The loading animation runs until a list arrives, and an empty list
 * swaps in the empty view.
 */
package com.alvalin.tws.phoneside.musictransfer;

import android.app.TwsActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.alvalin.tws.phoneside.musictransfer.business.MusicController;
import com.alvalin.tws.phoneside.musictransfer.model.MusicInfo;
import com.alvalin.tws.phoneside.musictransfer.util.FileUtils;
import com.alvalin.tws.phoneside.musictransfer.util.MusicLoader;
import com.tencent.tws.assistant.widget.AdapterView;
import com.tencent.tws.assistant.widget.ListView;
import com.tencent.tws.assistant.widget.ToggleButton;

import java.util.ArrayList;

/**
 * Lists the phone's songs (MusicLoader) for the user to pick. The picked songs are handed to
 * MusicController.setMusicList, and MusicTransferActivity sends them to the watch. Started with
 * "load_music" from the song list screen or with "playlist", the list to add to, from the
 * playlists' add button; both scan the phone's songs again.
 */
public class PrivateMusicAddActivity extends TwsActivity implements AdapterView.OnItemClickListener {
    private MusicAdapter<MusicInfo> adapter;
    private Handler handler;
    private TextView transferButton;
    private LottieAnimationView loadingView;
    private ToggleButton selectAllToggle;
    private CompoundButton.OnCheckedChangeListener checkedListener;
    /**
     * Null unless started from a playlist's add button; it forces a reload in onCreate and retags
     * the picked songs in startTransfer.
     */
    private String playlist;

    /** Called on the loader's thread; the list is copied and shown through message 2. */
    private MusicLoader.LoadCallback loadCallback = new MusicLoader.LoadCallback() {
        @Override
        public void onLoaded(ArrayList<MusicInfo> musicList) {
            handler.sendMessage(handler.obtainMessage(2, musicList.clone()));
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.music_bohai_add_layout);
        playlist = getIntent().getStringExtra("playlist");
        // Created on the main thread, so message 2 is handled there; it must exist before
        // loadCallback is registered, since onLoaded uses it.
        handler = new Handler(new LoadHandlerCallback());

        selectAllToggle = (ToggleButton) getTwsActionBar().getMultiChoiceView(false);
        selectAllToggle.setText(getString(R.string.music_select_all));
        // Kept off until a non-empty list arrives, so select all cannot act on an empty adapter.
        selectAllToggle.setEnabled(false);
        selectAllToggle.setFixedText(false);
        selectAllToggle.setTextOff(getString(R.string.music_select_all));
        selectAllToggle.setTextOn(getString(R.string.music_unselect_all));
        checkedListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Selects all or none, redraws the rows, then updates the title and the transfer
                // button.
                adapter.setAllSelected(isChecked);
                adapter.notifyDataSetChanged();
                refreshSelection();
            }
        };
        selectAllToggle.setOnCheckedChangeListener(checkedListener);
        Button leftButton = (Button) getTwsActionBar().getCloseView(false);
        leftButton.setText(getString(R.string.music_cancel));
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        getTwsActionBar().setTitle(getString(R.string.bohaiz_music_select_tip));

        // Starts without data; the handler's setData fills it once the loader answers.
        adapter = new MusicAdapter<MusicInfo>(this, null);
        adapter.setUiStatus(MusicAdapter.UiStatus.UI_STATUS_SELECT);
        ListView listView = (ListView) findViewById(R.id.list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setEmptyView(findViewById(R.id.empty));
        loadingView = (LottieAnimationView) findViewById(R.id.load_image);
        loadingView.setAnimation("page_loading.json");
        loadingView.loop(true);
        loadingView.playAnimation();

        transferButton = (TextView) findViewById(R.id.transfer_tv);
        transferButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startTransfer();
            }
        });
        // Stays off until at least one song is selected; refreshSelection turns it on.
        transferButton.setEnabled(false);

        // A fresh scan is asked for only for these two entry points; otherwise no reload is
        // requested here.
        if (getIntent().getBooleanExtra("load_music", false) || playlist != null) {
            MusicLoader.getInstance(getApplicationContext()).reload();
        }
        // The song list reaches this screen only through this callback.
        MusicLoader.getInstance(getApplicationContext()).addCallback(loadCallback);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering and dropping queued messages keeps a late message 2 from touching this
        // destroyed screen.
        MusicLoader.getInstance(getApplicationContext()).removeCallback(loadCallback);
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        adapter.toggleItem(position);
        adapter.notifyDataSetChanged();
        // The listener is detached while the toggle follows the selection, so no selectAll runs.
        selectAllToggle.setOnCheckedChangeListener(null);
        // Checked only when every row is selected: with 3 of 3 selected it shows on, and
        // deselecting one turns it off.
        selectAllToggle.setChecked(adapter.getSelectedCount() == adapter.getCount());
        selectAllToggle.setOnCheckedChangeListener(checkedListener);
        refreshSelection();
    }

    private void refreshSelection() {
        int count = adapter.getSelectedCount();
        // With 0 selected the prompt returns; with 2 selected the count string receives 2.
        getTwsActionBar().setTitle(count == 0 ? getString(R.string.bohaiz_music_select_tip)
                : getString(R.string.music_select_count, count));
        long size = 0;
        // Sums the selected songs' sizes: songs of 3 and 5 give 8, which FileUtils.formatSize
        // turns into the button text.
        for (MusicInfo info : adapter.getSelectedItems()) {
            size += info.getSize();
        }
        transferButton.setEnabled(count > 0);
        transferButton.setText(count == 0 ? getString(R.string.bohai_music_add_transfer_tv)
                : String.format(getString(R.string.bohai_music_add_transfer_tv_count), FileUtils.formatSize(size)));
    }

    /** The picked songs go to the playlist named by "playlist", else to the loader's personal one. */
    private void startTransfer() {
        ArrayList<MusicInfo> selected = adapter.getSelectedItems();
        // With a playlist, every picked song's playlist is overwritten before the hand-off;
        // without one, each song keeps the playlist it was loaded with.
        if (playlist != null) {
            for (MusicInfo info : selected) {
                info.setPlaylist(playlist);
            }
        }
        // The list is handed to MusicController before the transfer screen starts; finishing keeps
        // Back from returning here.
        MusicController.getInstance().setMusicList(selected);
        startActivity(new Intent(this, MusicTransferActivity.class));
        finish();
    }

    private class LoadHandlerCallback implements Handler.Callback {
        @Override
        public boolean handleMessage(Message msg) {
            // Ignored once finishing, since the views are going away; only message 2 carries a
            // list.
            if (!isFinishing() && msg.what == 2) {
                ArrayList<MusicInfo> infos = (ArrayList<MusicInfo>) msg.obj;
                adapter.setData(infos);
                loadingView.cancelAnimation();
                // Select all is enabled only when there is something to select.
                selectAllToggle.setEnabled(infos.size() > 0);
                if (infos.size() > 0) {
                    transferButton.setVisibility(View.VISIBLE);
                } else {
                    // An empty scan hides the loading area and shows the empty view.
                    findViewById(R.id.load_view).setVisibility(View.GONE);
                    findViewById(R.id.empty_view).setVisibility(View.VISIBLE);
                }
            }
            // Returning false lets the Handler's own handleMessage run as well.
            return false;
        }
    }
}
