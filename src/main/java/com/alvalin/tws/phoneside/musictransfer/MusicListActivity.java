/*
 * Shows one playlist's songs and lets the user select songs to delete, or, in other playlists, to
 * add to the personal playlist. It can also start a Wi-Fi connection from its dialogs. The song
 * data comes from the MusicBusiness singleton. Store changes arrive through onStoreChanged, which
 * queues message 22 so MessageHandler reloads the adapter on the main thread. A long press or the
 * options menu starts an action mode whose items open confirmation prompts; these start a
 * DeleteTask or MusicAddTask, whose callbacks post results back through the same handler, as do
 * Wi-Fi results sent as message 0. The handler is created in onCreate and its queue is cleared in
 * onDestroy.
 */
package com.alvalin.tws.phoneside.musictransfer;

import android.app.TwsActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.airbnb.lottie.LottieAnimationView;
import com.alvalin.tws.phoneside.musictransfer.business.MusicBusiness;
import com.alvalin.tws.phoneside.musictransfer.business.MusicController;
import com.alvalin.tws.phoneside.musictransfer.business.MusicItem;
import com.alvalin.tws.phoneside.musictransfer.business.MusicListInfo;
import com.alvalin.tws.phoneside.musictransfer.business.StoreObserver;
import com.alvalin.tws.phoneside.musictransfer.business.task.AddTaskListener;
import com.alvalin.tws.phoneside.musictransfer.business.task.DeleteListener;
import com.alvalin.tws.phoneside.musictransfer.business.task.DeleteTask;
import com.alvalin.tws.phoneside.musictransfer.business.task.MusicAddTask;
import com.alvalin.tws.phoneside.musictransfer.model.MusicInfo;
import com.alvalin.tws.phoneside.musictransfer.util.FileUtils;
import com.alvalin.tws.phoneside.musictransfer.util.MusicLoader;
import com.tencent.tws.assistant.app.AlertDialog;
import com.tencent.tws.assistant.app.ProgressDialog;
import com.tencent.tws.assistant.app.TwsDialog;
import com.tencent.tws.assistant.widget.AdapterView;
import com.tencent.tws.assistant.widget.ListView;
import com.tencent.tws.assistant.widget.ToggleButton;
import com.tencent.tws.wifi.connect.WifiConnectListener;

import java.util.ArrayList;

import qrom.component.statistic.QStatExecutor;

import tws.component.log.TwsLog;

/**
 * Serves as the store observer and as the list's click and long-click listener; its View click
 * handler covers both the bottom add button and the empty-view add button.
 */
public class MusicListActivity extends TwsActivity implements View.OnClickListener, StoreObserver, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    /**
     * Shared singleton that owns the song store; this screen registers with it in onCreate and
     * resets it in onDestroy.
     */
    private MusicBusiness musicManager;
    /**
     * Playlist shown here. It is never empty after onCreate, because a missing or empty extra
     * becomes "personalplaylist". It is also stamped onto each item handed to DeleteTask.
     */
    private String playlistName;

    /**
     * True for the personal playlist, which offers only deletion; other playlists also offer
     * adding the selection to the personal playlist.
     */
    private boolean personalPlaylist = false;

    private ListView listView;
    private MusicAdapter<MusicItem> adapter;
    private RelativeLayout infosLayout, bottomLayout;
    private TextView detailText;
    /**
     * Select-all toggle listener, built once by the first enterActionMode and reattached after
     * each programmatic setChecked.
     */
    private CompoundButton.OnCheckedChangeListener checkedChangeListener;

    private Context context;
    /**
     * Main-thread handler created in onCreate; task and Wi-Fi callbacks go through it so their UI
     * work runs on the main thread.
     */
    private Handler handler;

    /**
     * Non-null only while action mode runs; message 22 skips its refresh while this is set.
     */
    private ActionMode actionMode;
    private ProgressDialog progressDialog;
    /**
     * Kept after a delete starts, so the progress dialog's cancel button and startDelete(false)
     * reach the same task.
     */
    private DeleteTask deleteTask = null;
    private MusicAddTask addTask = null;

    /**
     * Set by message 22 to whether the list has entries; the menu callbacks only log it.
     */
    private boolean hasMusic = false;

    // empty view
    private View emptyView;
    private Button emptyAddButton;
    private LottieAnimationView loadingAnimation;

    /**
     * Menu from onCreateOptionsMenu, kept so message 22 can show or hide the edit item on the menu
     * already built.
     */
    private Menu optionsMenu;

    /**
     * Copies each selected MusicItem into a new MusicInfo, keeping the same order and tagging each
     * copy with this screen's playlistName; an empty input gives an empty list. DeleteTask works
     * on this new list, so later changes to the adapter's list don't change what it deletes.
     */
    private ArrayList<MusicInfo> convertToMusicInfos(ArrayList<MusicItem> entities) {
        ArrayList<MusicInfo> infos = new ArrayList<>();
        for (MusicItem entity : entities) {
            MusicInfo data = new MusicInfo();
            data.setPlaylist(playlistName);
            data.setTitle(entity.getTitle());
            data.setArtist(entity.getArtist());
            data.setPath(entity.getPath());
            data.setAlbum(entity.getAlbum());
            data.setDuration(entity.getTrackIndex());
            data.setId(entity.getId());
            data.setSize(entity.getSize());
            infos.add(data);
        }

        TwsLog.d("MusicListActivity", "convertMusicData mPlayList:" + playlistName
                + " entitys.size:" + entities.size() + " infos.size :" + infos.size());
        return infos;
    }

    /**
     * Handles the two messages this screen sends: 0 carries a Wi-Fi connect result in arg1, and 22
     * asks for a list refresh. Returning false also lets the Handler's own handleMessage run,
     * which is empty for a plain Handler.
     */
    private class MessageHandler implements Handler.Callback {

        @Override
        public boolean handleMessage(Message msg) {
            // Messages that arrive while the activity is finishing are dropped, so no view or
            // dialog is touched during teardown.
            if (isFinishing()) {
                return false;
            }

            MusicListInfo musicListInfo;

            switch (msg.what) {
                case 0: // wifi connect result
                    // Dismissing a dialog id that isn't shown can throw IllegalArgumentException;
                    // catching it lets the result dialog still open.
                    try {
                        dismissTwsDialog(1001);
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                    showActionDialog(msg.arg1);
                    break;
                case 22: // refresh the list
                    TwsLog.d("MusicListActivity", "MSG_UI_UPDATE");
                    // The refresh is skipped while action mode runs, so the rows and selection
                    // being edited aren't replaced under the user.
                    if (actionMode == null) {
                        musicListInfo = musicManager.getMusicListInfo(playlistName);
                        adapter.setData(musicListInfo.getMusicList());
                        // Empty list: hide the info and bottom bars, swap the loading animation
                        // for the empty view and hide the edit menu item.
                        if (adapter.getCount() <= 0) {
                            TwsLog.d("MusicListActivity", "MSG_UI_UPDATE count<0");
                            infosLayout.setVisibility(View.GONE);
                            bottomLayout.setVisibility(View.GONE);
                            findViewById(R.id.empty_view).setVisibility(View.VISIBLE);

                            loadingAnimation.clearAnimation();
                            findViewById(R.id.load_view).setVisibility(View.INVISIBLE);
                            hasMusic = false;
                            // invalidateOptionsMenu rebuilds the menu, where onCreateOptionsMenu
                            // hides item 0 for an empty adapter; the direct setVisible covers the
                            // menu already on screen.
                            invalidateOptionsMenu();
                            if(optionsMenu != null && optionsMenu.getItem(0) != null){
                                optionsMenu.getItem(0).setVisible(false);
                            }
                        } else {
                            TwsLog.d("MusicListActivity", "MSG_UI_UPDATE count>0");
                            infosLayout.setVisibility(View.VISIBLE);
                            // Fills the detail line with the song count as text and the total size
                            // from FileUtils.formatSize, the same text onCreate sets when songs
                            // are already loaded.
                            detailText.setText(String.format(getString(R.string.music_list_detail),
                                    String.valueOf(musicListInfo.getMusicCount()), FileUtils.formatSize(musicListInfo.getTotalSize())));
                            detailText.setTextColor(getResources().getColor(R.color.main_sub_1_text_color));
                            findViewById(R.id.empty_view).setVisibility(View.GONE);
                            bottomLayout.setVisibility(View.VISIBLE);
                            hasMusic = true;
                            if(optionsMenu != null && optionsMenu.getItem(0) != null){
                                optionsMenu.getItem(0).setVisible(true);
                            }
                        }
                    }

                    break;
                default:
                    break;
            }
            return false;
        }
    }

    /**
     * Maps a Wi-Fi connect result code to the next step: 0 opens the add screen, 1 and 2 show the
     * bluetooth failure dialog 1003, 3 the access point failure 1002, 4 the Wi-Fi failure 1004 and
     * 5 the socket failure 1005; any other code does nothing. For example, errCode 3 arrives as
     * message 0 with arg1 3 and opens 1002, whose positive button calls connectDevice again.
     */
    private void showActionDialog(final int errorCode) {

        switch (errorCode) {
            case 0:
                openAddMusic();
                break;
            case 1:
            case 2:
                showTwsDialog(1003);
                break;
            case 3:
                showTwsDialog(1002);
                break;
            case 4:
                showTwsDialog(1004);
                break;
            case 5:
                showTwsDialog(1005);
                break;
            default:
                break;
        }
    }

    /**
     * Delete task callbacks. Each one posts its UI work to handler so it runs on the main thread,
     * and each runnable checks isFinishing because it can run after the user has left.
     */
    private DeleteListener deleteCallback = new DeleteListener() {

        @Override
        public void onDeleteProgress(int progress, String playList, String title) {
            TwsLog.d("MusicListActivity", "onProgress : " + progress);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (!isFinishing()) {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.setProgress(progress);
                        }
                    }
                }
            });
        }

        @Override
        public void onDeleteError(int deletedCount, int errorCode) {
            TwsLog.d("MusicListActivity", "onError : " + errorCode);
            // The error path waits 500 ms, then closes the progress dialog and reports through id
            // 1006, which onCreateTwsDialog turns into a toast.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isFinishing()) {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        showTwsDialog(1006);
                    }
                }
            }, 500);

        }

        @Override
        public void onDeleteCancel(final int deletedCount) {

            TwsLog.d("MusicListActivity", "onCancel : " + deletedCount);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (!isFinishing()) {
                        MusicController.getInstance().refreshMusicList();
                        String msg = String.format(getString(R.string.music_delete_undelete), deletedCount);
                        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }

        @Override
        public void onDeleteComplete(final int deletedCount) {
            TwsLog.d("MusicController", "onComplete : " + deletedCount);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (!isFinishing()) {
                        MusicController.getInstance().refreshMusicList();
                        String msg = String.format(getString(R.string.music_delete_success), deletedCount);
                        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }
                }
            });

        }
    };

    /**
     * Result codes from MusicAddTask shown as toasts on the main thread: 0 added, 1 failed, 2
     * already present; other codes show nothing.
     */
    private AddTaskListener addCallback = new AddTaskListener() {
        @Override
        public void onAddResult(final int result) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (!isFinishing()) {
                        switch (result) {
                            case 0:
                                Toast.makeText(context, R.string.music_add_success, Toast.LENGTH_SHORT).show();
                                break;
                            case 1:
                                Toast.makeText(context, R.string.music_add_fail, Toast.LENGTH_SHORT).show();
                                break;
                            case 2:
                                Toast.makeText(context, R.string.music_add_exist, Toast.LENGTH_SHORT).show();
                                break;
                            default:
                                break;
                        }

                    }
                }
            });
        }
    };

    /**
     * With isNew true, builds a DeleteTask over the converted selection, creates the progress
     * dialog on first use and sizes it to the task. With false, it reuses the existing task and
     * dialog, so both must already exist. Either way the dialog opens at the task's current
     * progress before execute(isNew) runs.
     */
    private void startDelete(boolean isNew) {

        if (isNew) {
            deleteTask = new DeleteTask(convertToMusicInfos(adapter.getSelectedItems()));
            deleteTask.setCallback(deleteCallback);
            // The dialog is built once and reused across deletes; only its max changes per task.
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(this);
                progressDialog.setIconAttribute(android.R.attr.alertDialogIcon);
                progressDialog.setMessage(getString(R.string.music_delete_title));
                // Back and outside touches can't close it, so the negative button is the only way
                // to stop the delete from the dialog.
                progressDialog.setCancelable(false);
                // horizontal progress bar
                progressDialog.setProgressStyle(1);

                progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getText(R.string.music_delete_negative),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Reads the field at click time, so it cancels whichever task is
                                // current, not the one present when the button was created.
                                deleteTask.cancel();
                            }
                        });
            }
            // Max is the number of songs in this task, so the bar runs from 0 to that count.
            progressDialog.setMax(deleteTask.getCount());
            QStatExecutor.triggerUserActionCntByWifi("SPORTS_RUN_WIFI_COUNT_21");
        }
        progressDialog.show();
        // Set after show so a resumed task starts the bar at its current progress rather than at
        // zero.
        progressDialog.setProgress(deleteTask.getProgress());
        deleteTask.execute(isNew);
    }

    /**
     * Opens the add screen with load_music set; used by both add buttons and by a connect result
     * of 0.
     */
    private void openAddMusic() {
        Intent intent = new Intent(this, PrivateMusicAddActivity.class);
        intent.putExtra("load_music", true);
        startActivity(intent);
    }

    /**
     * Collapses bursts of store changes into one refresh: any pending message 22, including the
     * 3-second one from onCreate, is dropped and a single immediate one is queued.
     */
    @Override
    public void onStoreChanged() {
        if (handler.hasMessages(22)) {
            handler.removeMessages(22);
        }
        handler.sendEmptyMessage(22);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.music_add:
                openAddMusic();
                break;
            case R.id.music_empty_add_tv:
                openAddMusic();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing or empty playlist extra falls back to the personal playlist, so playlistName
        // is never null below.
        playlistName = getIntent().getStringExtra("playlist");
        if (TextUtils.isEmpty(playlistName) || TextUtils.equals(playlistName, "personalplaylist")) {
            playlistName = "personalplaylist";
            personalPlaylist = true;
        }
        if (personalPlaylist) {
            setTitle(getString(R.string.music_manager_title));
        } else {
            setTitle(playlistName);
        }
        setContentView(R.layout.music_transfer_main_layout);
        context = this;
        musicManager = MusicBusiness.getInstance();

        // Read once here to fill the adapter; later data arrives through message 22.
        MusicListInfo musicListInfo = musicManager.getMusicListInfo(playlistName);

        findViewById(R.id.music_add).setOnClickListener(this);

        // The animation loops until message 22 finds the list empty and swaps in the empty view.
        loadingAnimation = findViewById(R.id.load_image);
        loadingAnimation.setAnimation("page_loading.json");
        loadingAnimation.loop(true);
        loadingAnimation.playAnimation();

        adapter = new MusicAdapter<>(context, musicListInfo.getMusicList());
        bottomLayout = findViewById(R.id.bottom_layout);

        infosLayout = findViewById(R.id.infos);
        detailText = findViewById(R.id.detail);
        // The info and bottom bars show only when songs are already loaded; otherwise message 22
        // decides later.
        if (adapter.getCount() > 0) {
            bottomLayout.setVisibility(View.VISIBLE);
            infosLayout.setVisibility(View.VISIBLE);
            detailText.setText(String.format(getString(R.string.music_list_detail),
                    String.valueOf(musicListInfo.getMusicCount()), FileUtils.formatSize(musicListInfo.getTotalSize())));
            detailText.setTextColor(getResources().getColor(R.color.main_sub_1_text_color));
        }else {
            bottomLayout.setVisibility(View.GONE);
            infosLayout.setVisibility(View.GONE);
        }

        emptyView = findViewById(R.id.empty);
        listView = (ListView) findViewById(R.id.list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        // The list shows emptyView itself whenever the adapter has no rows.
        listView.setEmptyView(emptyView);
        //empty add button
        emptyAddButton = findViewById(R.id.music_empty_add_tv);
        emptyAddButton.setOnClickListener(this);
        // Created here on the main thread, so its callback runs on the main looper.
        handler = new Handler(new MessageHandler());

        // An empty store at start is checked again after 3 seconds; an onStoreChanged call before
        // then replaces this delayed message with an immediate one.
        if (adapter.getCount() <= 0) {
            handler.sendEmptyMessageDelayed(22, 3000);
        }

        // Register only after the handler exists, because onStoreChanged posts to the handler and
        // could otherwise run on a null field.
        musicManager.addStoreObserver(this);

        QStatExecutor.triggerUserActionCntByWifi("SPORTS_RUN_WIFI_COUNT_18");
    }

    @Override
    protected TwsDialog onCreateTwsDialog(int dialogId) {
        TwsDialog dialog = null;
        switch (dialogId) {
            case 1000: // wifi connect confirm
                dialog = new AlertDialog.Builder(this)
                        .setTitle(getString(R.string.wifi_connect_title))
                        .setMessage(getString(R.string.wifi_connect_content))
                        .setNegativeButton(getString(R.string.wifi_connect_negative),
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).setPositiveButton(getString(R.string.wifi_connect_positive), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Confirming starts a connection, which opens the connecting
                                // dialog 1001.
                                connectDevice();
                                dialog.dismiss();
                            }
                        }).create();
                break;
            case 1001: // wifi connecting
                dialog = new ProgressDialog(this);
                ((ProgressDialog) dialog).setMessage(getString(R.string.wifi_connect_doing));
                // spinner progress
                ((ProgressDialog) dialog).setProgressStyle(0);
                // The spinner can't be closed by an outside touch; closing it with back cancels
                // the pending Wi-Fi connection.
                dialog.setCanceledOnTouchOutside(false);
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        MusicController.getInstance().cancelWifiConnection();
                    }
                });
                break;
            case 1003: // bluetooth connect failed

                dialog = new AlertDialog.Builder(this).setTitle(getString(R.string.wifi_connect_fail_bt_title))
                        .setMessage(getString(R.string.wifi_connect_fail_bt_content))
                        .setNegativeButton(getString(R.string.wifi_connect_fail_bt_negative),
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).create();
                break;
            case 1004: // wifi connect failed

                dialog = new AlertDialog.Builder(this).setTitle(getString(R.string.wifi_connect_fail_title))
                        .setMessage(getString(R.string.wifi_connect_fail_content))
                        .setPositiveButton(getString(R.string.wifi_connect_fail_positive),
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        connectDevice();
                                        dialog.dismiss();
                                    }
                                }).setNegativeButton(getString(R.string.wifi_connect_fail_negative), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create();
                break;
            case 1005: // socket connect failed

                dialog = new AlertDialog.Builder(this).setTitle(getString(R.string.wifi_connect_fail_socket_title))
                        .setMessage(getString(R.string.wifi_connect_fail_socket_content))
                        .setNegativeButton(getString(R.string.wifi_connect_fail_socket_negative),
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).create();
                break;
            case 1002: // access point connect failed

                dialog = new AlertDialog.Builder(this).setTitle(getString(R.string.wifi_connect_fail_ap_title))
                        .setMessage(getString(R.string.wifi_connect_fail_ap_content))
                        .setPositiveButton(getString(R.string.wifi_connect_fail_ap_positive),
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        connectDevice();
                                        dialog.dismiss();
                                    }
                                }).setNegativeButton(getString(R.string.wifi_connect_fail_ap_negative),
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).create();
                break;
            case 1006: // delete failed

                Toast.makeText(context, getString(R.string.music_delete_fail_content), Toast.LENGTH_SHORT).show();

                break;
            case 1007: // delete confirm

                // Position 0 is delete and 1 is cancel; both paths end action mode.
                dialog = new AlertDialog.Builder(this, true)
                        .setMessage(String.format(getString(R.string.music_delete_confirm), FileUtils.formatSize(totalMusicSize())))
                        .setBottomButtonColorItems(new int[]{1, -16777216})
                        .setBottomButtonItems(new String[]{getString(R.string.music_dialog_delete), getString(R.string.music_dialog_cancel)}, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int position) {
                                // startDelete(true) reads the selected items, so it runs before
                                // exitActionMode ends select mode.
                                if (position == 0) {
                                    startDelete(true);
                                }
                                exitActionMode();
                            }
                        }).setOnCancelListener(new DialogInterface.OnCancelListener() {

                            @Override
                            public void onCancel(DialogInterface dialog) {
                                // Back on the prompt ends action mode too, the same as cancel.
                                exitActionMode();
                                dialog.dismiss();
                            }
                        }).create(true);
                break;
            case 1008: // add confirm

                // Add prompt, reachable only from playlists other than the personal one, since
                // only they get the add action item.
                dialog = new AlertDialog.Builder(this, true)
                        .setMessage(String.format(getString(R.string.music_add_confirm), FileUtils.formatSize(totalMusicSize())))
                        .setBottomButtonColorItems(new int[]{2, -1})
                        .setBottomButtonItems(new String[]{getString(R.string.music_dialog_ok), getString(R.string.music_dialog_cancel)}, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int position) {
                                if (position == 0) {
                                    // The target is always the personal playlist, whatever
                                    // playlistName is.
                                    addTask = new MusicAddTask(adapter.getSelectedItems(), "personalplaylist");
                                    addTask.setCallback(addCallback);
                                    addTask.execute();
                                }
                                exitActionMode();
                            }
                        }).setOnCancelListener(new DialogInterface.OnCancelListener() {

                            @Override
                            public void onCancel(DialogInterface dialog) {
                                exitActionMode();
                                dialog.dismiss();
                            }
                        }).create(true);
                break;
            default:
                break;
        }
        return dialog;
    }

    /**
     * Dialogs built once are shown again on later calls, so the delete and add prompts' size is
     * recomputed here each time the selection may have changed.
     */
    @Override
    protected void onPrepareTwsDialog(int id, TwsDialog dialog, Bundle args) {
        switch (id) {
            case 1006:
                dialog.setTitle(String.format(getString(R.string.music_delete_fail_title), deleteTask.getCount()));
                break;
            case 1007:
                ((AlertDialog) dialog).setMessage(String.format(getString(R.string.music_delete_confirm), FileUtils.formatSize(totalMusicSize())));
                break;
            case 1008:
                ((AlertDialog) dialog).setMessage(String.format(getString(R.string.music_add_confirm), FileUtils.formatSize(totalMusicSize())));
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops further onStoreChanged calls, and a null token clears every queued
        // message and posted runnable, including a delayed delete error report.
        musicManager.removeStoreObserver(this);
        musicManager.reset();
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Taps change the selection only in select mode; in normal mode they do nothing.
        if (adapter.getUiStatus() == MusicAdapter.UiStatus.UI_STATUS_SELECT) {
            toggleItemSelection(position);
        }

    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
        // A long press starts action mode and selects the pressed row in one step; returning true
        // consumes the press so no tap follows it.
        enterActionMode();
        toggleItemSelection(position);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any options item leads here; editing needs a connected device, otherwise only a toast
        // appears.
        if (MusicController.getInstance().isConnected()) {
            enterActionMode();
            enterSelectMode();
        } else {
            Toast.makeText(context, R.string.music_unconnect, Toast.LENGTH_LONG).show();
        }
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        TwsLog.d("MusicListActivity", "onCreateOptionsMenu:" + hasMusic);
        getMenuInflater().inflate(R.menu.menu_my_editor, menu);
        // Item 0, the edit entry, is shown only when the adapter has rows; the menu is kept in
        // optionsMenu so message 22 can change it later.
        if(menu.getItem(0) != null){
            menu.getItem(0).setVisible(false);
        }
        if(adapter.getCount() > 0){
            menu.getItem(0).setVisible(true);
        }else{
            menu.getItem(0).setVisible(false);
        }
        optionsMenu = menu;
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Group 0 equals Menu.NONE, the group of items inflated without one, so other playlists
        // hide those items.
        if (!personalPlaylist) {
            menu.setGroupVisible(0, false);
        }
        TwsLog.d("MusicListActivity", "onPrepareOptionsMenu:" + hasMusic);
        return super.onPrepareOptionsMenu(menu);
    }

    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            exitActionMode();
        }
    };

    /**
     * Item ids set here are read back by onActionItemClicked and updateActionModeTitle: 0 is
     * delete and 1 is add. Other playlists get both, with add ordered first; the personal playlist
     * gets delete only.
     */
    private ActionMode.Callback actionModeCallback = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // Long press is off while the mode runs, so it can't start a second action mode.
            listView.setLongClickable(false);
            if (personalPlaylist) {
                menu.add(Menu.NONE, 0, 1, getString(R.string.music_delete))
                        .setIcon(getResources().getDrawable(R.drawable.ic_menu_delete_music_white))
                        .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            } else {
                menu.add(Menu.NONE, 0, 1, getString(R.string.music_delete))
                        .setIcon(getResources().getDrawable(R.drawable.ic_menu_delete_music_white))
                        .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                menu.add(Menu.NONE, 1, 0, getString(R.string.music_add))
                        .setIcon(getResources().getDrawable(R.drawable.ic_menu_add_music))
                        .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            }

            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return true;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {

            // Every action needs a connection; without one a toast appears and action mode stays
            // open.
            if (!MusicController.getInstance().isConnected()) {
                Toast.makeText(context, R.string.music_unconnect, Toast.LENGTH_LONG).show();
                return true;
            }
            // The personal playlist has only the delete item, so any click there opens the delete
            // prompt.
            if (personalPlaylist) {
                showTwsDialog(1007);
                return true;
            }
            switch (item.getItemId()) {
                case 0:
                    showTwsDialog(1007);
                    break;
                case 1:
                    showTwsDialog(1008);
                    break;
                default:
                    break;
            }
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Runs when the mode finishes; clearing actionMode lets message 22 refresh again, and
            // the adapter returns to normal rows with long press re-enabled.
            getTwsActionBar().twsSetActionModeBackOnClickListener(null);
            actionMode = null;
            adapter.setUiStatus(MusicAdapter.UiStatus.UI_STATUS_NORMAL);
            listView.setLongClickable(true);
            bottomLayout.setVisibility(View.VISIBLE);
        }
    };


    /**
     * Shows the connecting spinner, then starts the connection. The listener hands errCode to the
     * handler as message 0 in arg1, so MessageHandler closes 1001 and maps the code through
     * showActionDialog on the main thread.
     */
    private void connectDevice() {
        showTwsDialog(1001);
        MusicController.getInstance().connectWifi(new WifiConnectListener() {
            @Override
            public void onConnectCallback(int errCode) {
                Message msg = handler.obtainMessage(0);
                msg.arg1 = errCode;
                handler.sendMessage(msg);
            }
        });
        QStatExecutor.triggerUserActionCntByWifi("SPORTS_RUN_WIFI_COUNT_19");
        // The music loader reloads right after the connection attempt starts, without waiting for
        // its result.
        MusicLoader.getInstance(context).reload();
    }

    /**
     * Sums getSize over the selected items into a long; a null or empty selection gives 0. For
     * example, sizes 3000000 and 5000000 give 8000000, which the prompts and the delete item title
     * pass through FileUtils.formatSize.
     */
    private long totalMusicSize() {
        long size = 0;
        ArrayList<MusicItem> items = adapter.getSelectedItems();
        if (items != null) {
            for (MusicItem item : items) {
                size += item.getSize();
            }
        }
        return size;
    }

    /**
     * Flips one row and keeps the select-all toggle in step. Its listener is removed around
     * setChecked, so the change doesn't fire selectAll and undo the single toggle. Example: with 4
     * rows and 3 selected, tapping the fourth makes 4 == 4, so the toggle shows checked.
     */
    private void toggleItemSelection(int position) {
        adapter.toggleItem(position);
        adapter.notifyDataSetChanged();
        updateActionModeTitle();
        ToggleButton toggleButton = (ToggleButton) getTwsActionBar().getMultiChoiceView();
        toggleButton.setOnCheckedChangeListener(null);
        toggleButton.setChecked(adapter.getSelectedCount() == adapter.getCount());
        toggleButton.setOnCheckedChangeListener(checkedChangeListener);
    }

    /**
     * Same toggle sync as toggleItemSelection, for entry from the options menu with no row tapped.
     */
    private void enterSelectMode() {

        adapter.setUiStatus(MusicAdapter.UiStatus.UI_STATUS_SELECT);
        adapter.notifyDataSetChanged();
        updateActionModeTitle();
        ToggleButton toggleButton = (ToggleButton) getTwsActionBar().getMultiChoiceView();
        toggleButton.setOnCheckedChangeListener(null);
        toggleButton.setChecked(adapter.getSelectedCount() == adapter.getCount());
        toggleButton.setOnCheckedChangeListener(checkedChangeListener);
    }

    /**
     * Does nothing for an empty list. Otherwise it switches the adapter to select mode, starts the
     * action mode, hides the bottom bar and labels the select-all toggle. The toggle's listener is
     * only created here; the following toggleItemSelection or enterSelectMode call attaches it.
     */
    private void enterActionMode() {
        TwsLog.d("MusicListActivity", "enterActionMode");
        if (adapter.getCount() <= 0) {
            TwsLog.d("MusicListActivity", "enterActionMode return");
            return;
        }
        adapter.setUiStatus(MusicAdapter.UiStatus.UI_STATUS_SELECT);

        actionMode = startActionMode(actionModeCallback);
        bottomLayout.setVisibility(View.GONE);

        getTwsActionBar().setOverflowButtonState(true, false);
        getTwsActionBar().twsSetActionModeBackOnClickListener(backClickListener);
        ToggleButton toggleButton = (ToggleButton) getTwsActionBar().getMultiChoiceView();
        toggleButton.setText(getString(R.string.music_select_all));
        toggleButton.setFixedText(false);
        toggleButton.setTextOff(getString(R.string.music_select_all));
        toggleButton.setTextOn(getString(R.string.music_unselect_all));
        ((Button) getTwsActionBar().getCloseView()).setText(getString(R.string.music_cancel));
        if (checkedChangeListener == null) {
            checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    adapter.selectAll(isChecked);
                    adapter.notifyDataSetChanged();
                    updateActionModeTitle();
                }
            };
        }
    }

    /**
     * Finishing the mode triggers onDestroyActionMode, which clears actionMode and resets the
     * adapter. When no mode is running, this only restores the bottom bar and hides the toggle.
     */
    private void exitActionMode() {
        TwsLog.d("MusicListActivity", "exitActionMode");
        if (actionMode != null) {
            actionMode.finish();
        }
        bottomLayout.setVisibility(View.VISIBLE);
        ToggleButton toggleButton = (ToggleButton) getTwsActionBar().getMultiChoiceView();
        toggleButton.setVisibility(View.GONE);
        toggleButton.setFixedText(false);
    }

    /**
     * Acts only during action mode. The title shows the selected count, and action items are
     * enabled only with at least one selection. In the personal playlist the delete item's title
     * also carries the selected size, going back to the plain label at zero.
     */
    private void updateActionModeTitle() {
        if (actionMode != null) {

            actionMode.setTitle(getString(R.string.music_select_count, adapter.getSelectedCount()));
            if (personalPlaylist) {
                actionMode.getMenu().findItem(0).setEnabled(adapter.getSelectedCount() > 0);
                if (adapter.getSelectedCount() > 0) {
                    actionMode.getMenu().findItem(0).setTitle(String.format(getString(R.string.music_delete_detail), FileUtils.formatSize(totalMusicSize())));
                } else {
                    actionMode.getMenu().findItem(0).setTitle(getString(R.string.music_delete));
                }
            } else {
                actionMode.getMenu().findItem(0).setEnabled(adapter.getSelectedCount() > 0);
                actionMode.getMenu().findItem(1).setEnabled(adapter.getSelectedCount() > 0);
            }

        }
    }

}
