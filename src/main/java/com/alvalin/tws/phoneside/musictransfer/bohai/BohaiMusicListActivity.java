/*
 * Shows the music stored on a connected watch, lets the user select tracks and delete them, and
 * routes the add-music button to one of several guide or Wi-Fi screens. Reads from the watch go
 * through protocol.readMusicList into the MusicTransferManager singleton's watch and show lists.
 * List rebuilds mostly funnel into one handler message, MSG_UI_UPDATE, which refills the adapter
 * from the show list and switches the info, bottom, disconnect and loading views. Selection lives
 * inside an ActionMode, and confirming deletion picks the old or CRC-based delete call from the
 * device's ROM version. A Wi-Fi broadcast receiver tracks the connected SSID against the last one
 * saved, and onDestroy undoes the listener, handler and receiver setup done in onCreate.
 */
package com.alvalin.tws.phoneside.musictransfer.bohai;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.alvalin.SmartBle;
import com.alvalin.future.FailCallback;
import com.alvalin.future.SuccessCallback;
import com.alvalin.protocal.model.music.PaceMusic;
import com.alvalin.tws.phoneside.musictransfer.MusicChooseTtActivity;
import com.alvalin.tws.phoneside.musictransfer.R;
import com.alvalin.tws.phoneside.musictransfer.WifiSetActivity;
import com.alvalin.tws.phoneside.musictransfer.business.MusicItem;
import com.alvalin.tws.phoneside.musictransfer.util.FileUtils;
import com.alvalin.tws.phoneside.musictransfer.util.MusicPrefs;
import com.alvalin.tws.phoneside.musictransfer.util.SportPrefs;
import com.tencent.tws.assistant.app.ActionBar;
import com.tencent.tws.assistant.app.AlertDialog;
import com.tencent.tws.assistant.app.TwsDialog;
import com.tencent.tws.assistant.widget.AdapterView;
import com.tencent.tws.assistant.widget.ListView;
import com.tencent.tws.assistant.widget.ToggleButton;
import com.tencent.tws.filetransfermanager.protoband.main.CrcFileNameTest;
import com.tencent.tws.phoneside.controller.PaceDeviceManager;
import com.tencent.tws.util.DensityUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import qrom.component.statistic.QStatExecutor;

import tws.component.log.TwsLog;

/**
 * The protocol field, showToast, the loading dialog and the TwsDialog helpers used below are not
 * declared here and come from BluetoothWifiActivity.
 */
public class BohaiMusicListActivity extends BluetoothWifiActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    private static final String TAG = "BohaiMusicListActivity";

    private ListView listView;

    private RelativeLayout infoLayout;
    private TextView detailText;


    private View emptyView;

    private RelativeLayout disconnectView;
    private RelativeLayout bottomLayout;

    private Context context;

    private Handler handler;

    private MusicTransferManager musicManager;

    /**
     * When true, WifiStateReceiver ignores the next broadcast of either action and clears the
     * flag. It is set only when a different SSID is seen while the Wi-Fi pipe is down.
     */
    private boolean skipWifiEvent;
    private ActionBar actionBar;
    private ToggleButton multiChoiceToggle;
    private BohaiMusicAdapter<MusicItem> musicAdapter;
    /**
     * Set during MSG_UI_UPDATE handling to whether the adapter held any items after the rebuild.
     */
    private boolean hasMusic = false;
    /**
     * Non-null only while the selection action mode is live. MSG_UI_UPDATE skips rebuilding the
     * adapter while it is set, so a background refresh does not replace the rows being selected.
     */
    private ActionMode actionMode;
    /**
     * Created once, on the first startSelectMode, and then reused. selectItem and enterSelectMode
     * detach it around their own setChecked calls so that syncing the toggle does not fire
     * selectAll.
     */
    private CompoundButton.OnCheckedChangeListener checkedChangeListener;
    private LottieAnimationView loadingAnimation;
    /**
     * Taken from the intent extra spelled "needUpate". When true, onCreate schedules a watch sync
     * 200 ms later.
     */
    private boolean needUpdate;
    /**
     * Refilled by each delete path from the selected items. The success callbacks read its length
     * as the number of tracks deleted.
     */
    private int[] deleteIds;
    private int deleteCount = 0;
    /**
     * True when the connected SSID differs from the saved list SSID and the Wi-Fi pipe is down.
     * Cleared on a same-SSID or unknown-SSID connect; onAddMusicClick only logs it.
     */
    private boolean listNotSameWifi;

    private WifiInfo wifiInfo;
    private String ssid;

    private WifiStateReceiver wifiReceiver;


    /**
     * The "what" codes handled by MessageHandler. Handling MSG_UI_UPDATE removes any queued
     * copies, so several quick requests collapse into one rebuild.
     */
    static final int MSG_DELETE_OVER_SIZE = 11;
    static final int MSG_UI_UPDATE = 22;
    static final int MSG_DELETE_ERROR = 23;
    static final int MSG_MUSIC_DELETE_SUCCESS_DELAY = 24;
    static final int MSG_NO_MUSIC = 25;
    static final int MSG_MUSIC_SYNCHRONIZE = 26;
    static final int MSG_DELETE_TIMEOUT = 300;
    static final int MSG_MUSIC_OLD_DELETE_SUCCESS_DELAY = 301;

    /**
     * Ids passed to showTwsDialog and switched on in onCreateTwsDialog and onPrepareTwsDialog.
     */
    private static final int ID_DELETE_CONFIRM_DIALOG = 1007;
    private static final int ID_BT_DISCONNECT_DIALOG = 1009;
    private static final int ID_BT_CONNECT_DIALOG = 1010;
    private static final int ID_WIFI_UNCONNECT_DIALOG = 1140;
    private static final int ID_PLEASE_CONNECT_WIFI_DIALOG = 1200;


    /**
     * Registered with the manager in onCreate and cleared in onDestroy; it overrides no callbacks.
     */
    private MusicTransferManager.OnStateListener musicListener = new MusicTransferManager.OnStateListener() {
    };

    /**
     * When the manager reports a timeout, this stops the manager's timer and drops its Wi-Fi link.
     */
    private MusicTransferManager.OnTimeoutListener timeFinishListener = new MusicTransferManager.OnTimeoutListener() {

        @Override
        public void onTimeout() {
            TwsLog.i(TAG, "list timeFinish ");
            musicManager.stopTimer();
            musicManager.disconnectWifi();
        }
    };

    /**
     * Counts calls to readMusicListFromWatch since the last reset. Calls one to three send a
     * request; the fourth raises it to 4 and sends nothing. It is reset on a successful read and
     * before each MSG_MUSIC_SYNCHRONIZE.
     */
    private int listRetryCount = 0;

    /**
     * Installed on the shared manager in onCreate and again in onResume, and removed in onDestroy.
     * Only onGetMusic reacts; the space and failure callbacks are empty.
     */
    private MusicTransferManager.OnMusicController getMusicListener = new MusicTransferManager.OnMusicController() {
        @Override
        public void onGetWatchSpace(long space) {
        }


        @Override
        public void onGetMusic() {
            TwsLog.i(TAG, "onGetMusic ");

            // Posting to handler runs the refresh on the looper handler was built on, the main
            // thread of onCreate, whatever thread delivered the callback.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    requestUiUpdate();
                }
            });
        }

        @Override
        public void onGetFail(Throwable e) {

        }
    };

    /**
     * Leaves select mode when the action mode's back button is clicked.
     */
    private View.OnClickListener cancelSelectClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // LISTISCHECKED is written by checkedChangeListener. If select-all was last switched
            // on, every row is cleared before leaving select mode.
            boolean isChecked = SportPrefs.getBoolean(BohaiMusicListActivity.this, "LISTISCHECKED");
            if (isChecked) {
                musicAdapter.selectAll(false);
            }

            exitSelectMode();
        }
    };

    /**
     * Drives the selection action mode. Its single delete item has id 0, and the callback restores
     * normal list behaviour when the mode ends.
     */
    private ActionMode.Callback actionModeCallback = new ActionMode.Callback() {

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            // Only the BLE link is checked here. The delete itself goes through the confirm
            // dialog, whose handler picks the protocol.
            if (!SmartBle.getInstance().isConnect()) {

                showToast(getString(R.string.bohai_global_bt_disconnect));

            } else {
                TwsLog.d(TAG, "ID_DELETE_CONFIRM_DIALOG ");
                showTwsDialog(ID_DELETE_CONFIRM_DIALOG);

            }
            return true;
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // Long clicks are turned off while the mode is live, so a long press cannot start
            // select mode again; onDestroyActionMode turns them back on.
            listView.setLongClickable(false);
            // The item id 0 given here is what updateSelectionTitle looks up with findItem(0) to
            // enable or disable deletion.
            menu.add(0, 0, 1, getString(R.string.bohai_music_delete)).setIcon(getResources().getDrawable(R.drawable
                    .ic_menu_delete_music_white)).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {

            getTwsActionBar().twsSetActionModeBackOnClickListener(null);
            // Clearing actionMode lets MSG_UI_UPDATE rebuild the adapter again and makes
            // updateSelectionTitle a no-op.
            actionMode = null;
            musicAdapter.setUiStatus(BohaiMusicAdapter.UiStatus.UI_STATUS_NORMAL);
            listView.setLongClickable(true);
            bottomLayout.setVisibility(View.VISIBLE);

        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return true;
        }
    };


    /**
     * Flips one row's selection, redraws, and sets the select-all toggle to checked exactly when
     * every row is selected. With 3 rows and 2 selected, tapping the third gives 3 == 3, so the
     * toggle turns on; tapping it again gives 2 != 3, so it turns off.
     */
    private void selectItem(int position) {
        musicAdapter.toggleSelection(position);
        musicAdapter.notifyDataSetChanged();
        updateSelectionTitle();
        ToggleButton view = (ToggleButton) getTwsActionBar().getMultiChoiceView();
        // The listener is removed for the duration of setChecked; otherwise onCheckedChanged would
        // call selectAll and override the single-row change just made.
        view.setOnCheckedChangeListener(null);
        view.setChecked(musicAdapter.getSelectedCount() == musicAdapter.getCount());
        view.setOnCheckedChangeListener(checkedChangeListener);

    }

    /**
     * The action bar's multi-choice toggle serves as the "manage" button outside select mode. Its
     * clicks reach onClick, which starts select mode, and startSelectMode later relabels it as
     * select-all.
     */
    private void setupActionBar() {

        actionBar = getTwsActionBar();
        multiChoiceToggle = (ToggleButton) actionBar.getMultiChoiceView(false);
        multiChoiceToggle.setPadding(0, 0, DensityUtils.dip2px(this, 8), 0);
        multiChoiceToggle.setTextColor(getResources().getColor(R.color.item_text_primary_color));
        multiChoiceToggle.setText(getString(R.string.music_manager));
        multiChoiceToggle.setTextOn(getString(R.string.music_manager));
        multiChoiceToggle.setTextOff(getString(R.string.music_manager));
        multiChoiceToggle.setOnClickListener(this);

    }

    /**
     * Registered once in onCreate and unregistered in onDestroy, so it receives broadcasts for the
     * activity's whole lifetime.
     */
    private void registerWifiReceiver() {

        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        wifiReceiver = new WifiStateReceiver();
        registerReceiver(wifiReceiver, filter);
    }

    class WifiStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            TwsLog.i(TAG, "onReceive  intent " + intent.getAction());

            // A pending skip consumes exactly one broadcast, whichever of the two registered
            // actions it is.
            if (skipWifiEvent) {
                skipWifiEvent = false;
            } else {
                if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                    TwsLog.i(TAG, "NETWORK_STATE_CHANGED_ACTION");
                    NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                    // Only a transition to CONNECTED is examined; disconnects and Wi-Fi on/off
                    // changes fall through with no effect.
                    if (info.getState().equals(NetworkInfo.State.CONNECTED)) {
                        TwsLog.i(TAG, "wifi网络已连接");
                        WifiManager wm =
                                (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                        wifiInfo = wm.getConnectionInfo();
                        TwsLog.i(TAG, "wifiInfo " + wifiInfo);
                        if (wifiInfo != null) {
                            // If getConnectionInfo returns null, ssid keeps its value from an
                            // earlier broadcast.
                            ssid = MusicTransferUtils.getSsidWithoutQuotes(wifiInfo);
                        }

                        TwsLog.i(TAG, "mSSID " + ssid);
                        // The stored SSID is read before the new one may be saved below, so the
                        // comparison is against the previous connection.
                        String listlastSsid = MusicPrefs.getListSsid();
                        TwsLog.i(TAG, "listlastSsid " + listlastSsid);

                        // The platform reports "<unknown ssid>" when the name is unavailable; such
                        // a value is never stored or treated as a network change.
                        if (!ssid.contains("<unknown ssid>")) {
                            MusicPrefs.saveListSsid(ssid);
                        }

                        // The comparison runs only when an SSID from an earlier connection is on
                        // record.
                        if (!listlastSsid.equals("")) {
                            TwsLog.i(TAG, " mSSID ----" + ssid);
                            // For example, with "NetA" saved and "NetB" now connected and no pipe
                            // link, listNotSameWifi becomes true and the next Wi-Fi broadcast is
                            // ignored.
                            if (!ssid.equals(listlastSsid) && !ssid.contains("<unknown ssid>")) {
                                TwsLog.i(TAG, "pipedisConnect " + musicManager.isWifiPipeConnected());
                                if (!musicManager.isWifiPipeConnected()) {
                                    listNotSameWifi = true;
                                    skipWifiEvent = true;
                                }
                            } else if (!ssid.equals(listlastSsid) || !skipWifiEvent) {
                                listNotSameWifi = false;
                            }

                        }

                    }
                }

            }
        }
    }

    /**
     * Starts the looping page_loading.json animation in load_image. MSG_UI_UPDATE stops it and
     * hides load_view only when the list turns out empty.
     */
    private void showLoadingAnimation() {
        loadingAnimation = findViewById(R.id.load_image);
        loadingAnimation.setAnimation("page_loading.json");
        loadingAnimation.loop(true);
        loadingAnimation.playAnimation();
    }

    /**
     * With BLE connected this re-reads the list from the watch, whose callbacks end in
     * MSG_UI_UPDATE. Otherwise it just redraws from the manager's cached show list.
     */
    private void refreshMusicList() {
        TwsLog.i(TAG, "isBTConnect : " + SmartBle.getInstance().isConnect());
        if (SmartBle.getInstance().isConnect()) {
            syncWatchMusicList();
        }else{
            requestUiUpdate();
        }
    }

    private void requestUiUpdate() {
        handler.sendEmptyMessage(MSG_UI_UPDATE);

    }

    /**
     * Fills the detail line with the show-list count and total size. For example, 12 tracks
     * totalling a size FileUtils.formatSize renders as "48MB" give the format arguments "12" and
     * "48MB".
     */
    private void updateDetailText() {
        detailText.setText(String.format(getString(R.string.bohai_music_list_detail), String.valueOf(musicManager
                .getShowMusicCount()), FileUtils.formatSize(musicManager.getShowMusicTotalSize())));
        detailText.setTextColor(getResources().getColor(R.color.main_sub_1_text_color));
    }

    /**
     * Sets NeedDelayLoad true for the read and clears it only on success, so every failure path
     * leaves it true. Failures other than the two recognised messages re-enter this method until
     * listRetryCount exceeds 3.
     */
    private void readMusicListFromWatch() {

        MusicPrefs.saveNeedDelayLoad(true);
        TwsLog.i(TAG, "sendWatchGetMusic mGetListRetry:" + listRetryCount);
        listRetryCount++;
        if (listRetryCount > 3) {
            TwsLog.i(TAG, "sendWatchGetMusic mGetListRetry > ");
        } else {
            protocol.readMusicList(null).fail(new FailCallback() {
                @Override
                public void onFail(final Throwable e) {
                    TwsLog.i(TAG, "readMusicList onFail " + e.getMessage());

                    // This message is taken to mean the watch has no tracks, so both cached lists
                    // are emptied and the UI shows the empty state.
                    if (("read page no data").equals(e.getMessage())) {
                        TwsLog.i(TAG, "error onFail read page no data ");

                        // The show list is cleared only when the watch list is non-null.
                        if (musicManager.getWatchMusicList() != null) {
                            musicManager.getWatchMusicList().clear();
                            musicManager.getShowMusicList().clear();
                        }

                        requestUiUpdate();
                    } else {

                        // Here the failure message is the literal string "null". The screen is
                        // redrawn from whatever the show list already holds.
                        if ("null".equals(e.getMessage())) {
                            TwsLog.i(TAG, "null");

                            requestUiUpdate();

                        } else {
                            TwsLog.i(TAG, "other error");
                            // Recursive retry. Each call bumps listRetryCount first, so at most
                            // three requests go out per reset.
                            readMusicListFromWatch();
                        }
                    }

                }
            }).success(new SuccessCallback<List<PaceMusic>>() {


                // Converts the PaceMusic entries to MusicItems and hands the same list to both the
                // watch list and the show list, then asks for a redraw.
                void handleMusicList(List<PaceMusic> paceMusics) {
                    TwsLog.i(TAG, "readMusicList onSuccess");

                    // Resetting here gives the next sync a fresh budget of three attempts.
                    resetRetryCount();

                    ArrayList<MusicItem> musicItemList = MusicTransferUtils.fromPaceMusicList(paceMusics);

                    TwsLog.i(TAG, "readMusicList " + musicItemList.size());

                    MusicTransferManager.getInstance().setWatchMusicList(musicItemList);
                    MusicTransferManager.getInstance().replaceShowMusicList(musicItemList);

                    TwsLog.i(TAG, "readMusicList synchronizeListShowMusicList " + MusicTransferManager.getInstance
                            ().getShowMusicList().size());

                    MusicPrefs.saveNeedDelayLoad(false);
                    requestUiUpdate();
                }

                @Override
                public void onSuccess(List<PaceMusic> paceMusics) {
                    handleMusicList(paceMusics);
                }

            });
        }

    }

    private void resetRetryCount() {
        listRetryCount = 0;
    }

    /**
     * Routes the add button. If the guide flag is set, it opens the Wi-Fi guide or the chooser
     * depending on the pipe. Without a phone Wi-Fi connection it shows the connect-Wi-Fi dialog.
     * With the pipe up it opens BohaiMusicAddActivity with bohai_load_music set; otherwise it
     * leads to the Wi-Fi setup screens.
     */
    private void onAddMusicClick() {


        TwsLog.i(TAG, "toMusicAddActivity " + MusicPrefs.isShowGuide());

        if (MusicPrefs.isShowGuide()) {
            TwsLog.i(TAG, "!mBohaiMusicManager.isWifiPipeConnected()");
            if (!musicManager.isWifiPipeConnected()) {
                TwsLog.i(TAG, "! isWifiPipeConnected MusicGuideWifiActivity");
                startActivity(new Intent(BohaiMusicListActivity.this, MusicGuideWifiActivity.class));
            } else {
                startActivity(new Intent(BohaiMusicListActivity.this, MusicChooseTtActivity.class));
            }

        } else {
            if (!isWifiConnected()) {
                TwsLog.i(TAG, "!checkWifiConnect");

                showTwsDialog(ID_PLEASE_CONNECT_WIFI_DIALOG);

            } else {

                if (musicManager.isWifiPipeConnected()) {
                    TwsLog.i(TAG, " isWifiPipeConnected " + musicManager.isWifiPipeConnected());
                    Intent intent = new Intent(BohaiMusicListActivity.this, BohaiMusicAddActivity.class);
                    intent.putExtra("bohai_load_music", true);
                    startActivity(intent);

                } else {
                    TwsLog.i(TAG, "listNotSameWifi " + listNotSameWifi);

                    if (MusicPrefs.isListNeedDelete()) {
                        TwsLog.i(TAG, "click add listGetWatchMusicAndDelete ");
                    }

                    TwsLog.i(TAG, "isWifiPipeConnected " + musicManager.isWifiPipeConnected());
                    // isWifiPipeConnected is queried again here. The guide-or-setup choice in its
                    // else branch applies only if the pipe came up after the check above.
                    if (!musicManager.isWifiPipeConnected()) {
                        startActivity(new Intent(BohaiMusicListActivity.this, WifiSetActivity.class));
                    } else {
                        TwsLog.i(TAG, "isShowWifiGuide " + MusicPrefs.isNeedShowWifiGuide());
                        if (!MusicPrefs.isNeedShowWifiGuide()) {
                            startActivity(new Intent(BohaiMusicListActivity.this, MusicGuideWifiActivity.class));
                        } else {
                            startActivity(new Intent(BohaiMusicListActivity.this, WifiSetActivity.class));
                        }

                    }
                }

            }
        }

    }

    /**
     * Delete path for older ROMs: it sends only ids, no name CRCs. On success the dialog text
     * switches to refreshing, and the toast and list refresh come 3500 ms later through
     * MSG_MUSIC_OLD_DELETE_SUCCESS_DELAY.
     */
    private void deleteMusicsByOldProtocol() {


        ArrayList<MusicItem> listToDelete = musicAdapter.getSelectedItems();
        if (listToDelete == null || listToDelete.size() == 0) {
            return;
        }

        deleteIds = new int[listToDelete.size()];

        for (int i = 0; i < listToDelete.size(); i++) {

            // The value sent per track is its getFileSize narrowed to int, so sizes above
            // Integer.MAX_VALUE wrap to other numbers.
            deleteIds[i] = (int) listToDelete.get(i).getFileSize();

            TwsLog.d(TAG, "handleDeleteSong " + deleteIds[i]);
            TwsLog.d(TAG, "handleDeleteSong " + deleteIds.length);
        }

        showLoadingDialog(getString(R.string.bohai_deleting_music));


        protocol.deleteMusics(deleteIds, deleteIds.length).fail(new FailCallback() {
            @Override
            public void onFail(Throwable e) {


                TwsLog.d(TAG, "onFail");

                handler.sendEmptyMessage(MSG_DELETE_ERROR);
            }
        }).success(new SuccessCallback<Void>() {

            void handleDeleteSuccess(Void ok) {
                TwsLog.d(TAG, "onSuccess");
                dismissLoadingDialog();
                showLoadingDialog(getString(R.string.bohai_refresh_music));

                // deleteIds still holds this request's array here unless another delete replaced
                // it before the callback ran.
                deleteCount = deleteIds.length;

                // arg1 carries the count to the handler. With 3 tracks selected, the toast after
                // 3.5 s reads "3" followed by the delete tip string.
                Message message = handler.obtainMessage(MSG_MUSIC_OLD_DELETE_SUCCESS_DELAY);
                message.arg1 = deleteCount;
                handler.sendMessageDelayed(message, 3500);
            }

            @Override
            public void onSuccess(Void ok) {
                handleDeleteSuccess(ok);
            }
        });

    }

    /**
     * Called from onClick right after startSelectMode. It redraws rows in select style and syncs
     * the title and select-all toggle, detaching checkedChangeListener as selectItem does.
     */
    private void enterSelectMode() {

        musicAdapter.setUiStatus(BohaiMusicAdapter.UiStatus.UI_STATUS_SELECT);
        musicAdapter.notifyDataSetChanged();
        updateSelectionTitle();
        ToggleButton view = (ToggleButton) getTwsActionBar().getMultiChoiceView();
        view.setOnCheckedChangeListener(null);
        view.setChecked(musicAdapter.getSelectedCount() == musicAdapter.getCount());
        view.setOnCheckedChangeListener(checkedChangeListener);
    }

    /**
     * Does nothing outside select mode. With 0 selected, the title shows the tip and delete is
     * disabled; with 4 selected, it shows the counted string and delete is enabled.
     */
    private void updateSelectionTitle() {
        if (actionMode != null) {

            if (musicAdapter.getSelectedCount() == 0) {

                actionMode.setTitle(getString(R.string.bohaiz_music_select_tip));

            } else {
                actionMode.setTitle(getString(R.string.music_select_count, musicAdapter.getSelectedCount()));
            }

            actionMode.getMenu().findItem(0).setEnabled(musicAdapter.getSelectedCount() > 0);
        }
    }

    /**
     * Does nothing on an empty list. Otherwise it starts the action mode, hides the bottom bar,
     * relabels the toggle as select-all/unselect-all and the close button as cancel, and attaches
     * the back handler.
     */
    private void startSelectMode() {

        if (musicAdapter.getCount() > 0) {
            musicAdapter.setUiStatus(BohaiMusicAdapter.UiStatus.UI_STATUS_SELECT);
            multiChoiceToggle.setChecked(true);
            actionMode = this.startActionMode(actionModeCallback);
            bottomLayout.setVisibility(View.GONE);

            getTwsActionBar().setOverflowButtonState(true, false);

            getTwsActionBar().twsSetActionModeBackOnClickListener(cancelSelectClickListener);

            ToggleButton view = (ToggleButton) getTwsActionBar().getMultiChoiceView();

            view.setText(getString(R.string.music_select_all));
            view.setFixedText(false);
            view.setTextOff(getString(R.string.music_select_all));
            view.setTextOn(getString(R.string.music_unselect_all));

            Button closeView = (Button) getTwsActionBar().getCloseView();
            closeView.setText(getString(R.string.music_cancel));
            if (checkedChangeListener == null) {
                checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Stored so cancelSelectClickListener knows whether select-all was left on
                        // and the rows must be cleared.
                        SportPrefs.putBoolean(BohaiMusicListActivity.this, "LISTISCHECKED", isChecked);
                        TwsLog.i(TAG, "onCheckedChanged isChecked " + isChecked);

                        musicAdapter.selectAll(isChecked);
                        musicAdapter.notifyDataSetChanged();
                        updateSelectionTitle();
                    }
                };
            }
        }

    }

    /**
     * Finishing the action mode runs onDestroyActionMode, which restores the normal adapter state.
     * The toggle stays hidden until MSG_UI_UPDATE finds music and shows it again.
     */
    private void exitSelectMode() {

        if (actionMode != null) {
            actionMode.finish();
        }
        bottomLayout.setVisibility(View.VISIBLE);
        ToggleButton view = (ToggleButton) getTwsActionBar().getMultiChoiceView();
        view.setVisibility(View.GONE);
        view.setFixedText(false);

    }

    /**
     * Delete path for newer ROMs. It refuses more than 50 tracks and sends each track's id plus a
     * CRC of its GBK-encoded title. On success it shows the count toast at once and re-reads the
     * list.
     */
    private void deleteMusicsWithCrc() {

        ArrayList<MusicItem> listToDelete = musicAdapter.getSelectedItems();


        // For example, 51 selected tracks post MSG_DELETE_OVER_SIZE, which shows the limit toast,
        // and nothing is sent; exactly 50 goes through.
        if (listToDelete.size() > 50) {
            TwsLog.d(TAG, "handleDeleteSong listToDelete 50 size");
            handler.sendEmptyMessage(MSG_DELETE_OVER_SIZE);
            return;
        }


        TwsLog.d(TAG, "handleDeleteSong listToDelete " + listToDelete.size());

        if (listToDelete == null || listToDelete.size() == 0) {
            return;
        }

        showLoadingDialog(getString(R.string.bohai_deleting_music));
        deleteIds = new int[listToDelete.size()];
        int[] deleteCrcs = new int[listToDelete.size()];

        for (int i = 0; i < listToDelete.size(); i++) {

            deleteIds[i] = (int) listToDelete.get(i).getFileSize();
            String title = listToDelete.get(i).getTitle();
            TwsLog.d(TAG, "handleDeleteSong title " + title);

            try {
                // The CRC covers the title's GBK bytes, with the byte length passed separately. If
                // GBK is unsupported, the catch leaves that track's CRC slot at its default 0.
                deleteCrcs[i] = CrcFileNameTest.calculator(title.getBytes("GBK").length, title.getBytes("GBK"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            TwsLog.d(TAG, "handleDeleteSong ids " + deleteIds[i]);
            TwsLog.d(TAG, "handleDeleteSong crcs " + deleteCrcs[i]);
            TwsLog.d(TAG, "handleDeleteSong count " + deleteIds.length);
        }

        protocol.deleteMusics(deleteIds, deleteCrcs, deleteIds.length).fail(new FailCallback() {
            @Override
            public void onFail(Throwable e) {
                TwsLog.d(TAG, "onFail");

                handler.sendEmptyMessage(MSG_DELETE_ERROR);
            }
        }).success(new SuccessCallback<Void>() {

            void handleDeleteSuccess(Void arg) {

                TwsLog.d(TAG, "onSuccess");


                dismissLoadingDialog();

                showLoadingDialog(getString(R.string.bohai_refresh_music));

                deleteCount = deleteIds.length;

                // Unlike the old path, this toast message is queued immediately. refreshMusicList
                // then triggers a watch read whose result posts MSG_UI_UPDATE.
                Message message = handler.obtainMessage(MSG_MUSIC_DELETE_SUCCESS_DELAY);
                message.arg1 = deleteCount;
                handler.sendMessage(message);

                TwsLog.d(TAG, "handleDeleteSong onSuccess refreshMusicReq");
                refreshMusicList();

            }

            @Override
            public void onSuccess(Void arg) {
                handleDeleteSuccess(arg);
            }
        });

    }

    /**
     * Delegates to readMusicListFromWatch without resetting listRetryCount; only
     * MSG_MUSIC_SYNCHRONIZE and a successful read reset it.
     */
    public void syncWatchMusicList() {
        readMusicListFromWatch();
    }


    /**
     * Both checks run for every click: first the identity test for the action-bar toggle, then the
     * switch on the view id.
     */
    @Override
    public void onClick(View v) {
        if (v.equals(multiChoiceToggle)) {

            // Select mode needs a live BLE link, because deleting later talks to the watch.
            if (SmartBle.getInstance().isConnect()) {
                startSelectMode();
                enterSelectMode();
            } else {

                showToast(getString(R.string.bohai_global_bt_disconnect));

            }
        }
        switch (v.getId()) {
            case R.id.music_add:
                TwsLog.d(TAG, "music_add " + SmartBle.getInstance().isConnect());
                if (SmartBle.getInstance().isConnect()) {
                    // Adding music also requires BLE, since onAddMusicClick branches on the
                    // watch's Wi-Fi pipe state.
                    onAddMusicClick();
                } else {

                    showToast(getString(R.string.bohai_global_bt_disconnect));

                }
                break;
            default:
                break;
        }
    }

    /**
     * Builds the adapter over the manager's current show list so cached tracks appear at once, and
     * sets the initial visibility from that count. It then installs the handler, schedules any
     * delayed refresh or sync, and registers the Wi-Fi receiver.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.music_bohai_transfer_main_layout);
        setTitle(getString(R.string.bohai_music_manager_title));


        this.context = this;

        musicManager = MusicTransferManager.getInstance();

        setupActionBar();
        findViewById(R.id.music_add).setOnClickListener(this);
        showLoadingAnimation();

        TwsLog.i(TAG, "showMusicList " + musicManager.getShowMusicList().size());
        musicAdapter = new BohaiMusicAdapter<>(this.context, musicManager.getShowMusicList());
        bottomLayout = (RelativeLayout) findViewById(R.id.bottom_layout);
        disconnectView = (RelativeLayout) findViewById(R.id.disconnect_view);
        musicManager.setStateListener(musicListener);
        musicManager.setTimeoutListener(timeFinishListener);
        musicManager.setMusicController(getMusicListener);


        infoLayout = (RelativeLayout) findViewById(R.id.infos);
        detailText = (TextView) findViewById(R.id.detail);


        // With cached tracks, the info and bottom bars show right away; otherwise they stay hidden
        // until MSG_UI_UPDATE finds music.
        if (musicAdapter.getCount() > 0) {
            bottomLayout.setVisibility(View.VISIBLE);
            infoLayout.setVisibility(View.VISIBLE);
            updateDetailText();

        } else {

            bottomLayout.setVisibility(View.GONE);
            infoLayout.setVisibility(View.GONE);
        }
        emptyView = findViewById(R.id.empty);
        listView = (ListView) findViewById(R.id.list);
        listView.setAdapter(musicAdapter);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);


        listView.setEmptyView(emptyView);

        handler = new Handler(new MessageHandler());
        // With nothing cached, the empty or disconnected state is drawn after 10 s. Any earlier
        // MSG_UI_UPDATE run removes this pending copy.
        if (musicAdapter.getCount() <= 0) {
            handler.sendEmptyMessageDelayed(MSG_UI_UPDATE, 10000);
        }

        needUpdate = getIntent().getBooleanExtra("needUpate", false);
        TwsLog.i(TAG, "onCreate isNeedUpate " + needUpdate);
        if (needUpdate) {
            TwsLog.d(TAG, "isListNeedDelete " + MusicPrefs.isListNeedDelete());
            if (MusicPrefs.isListNeedDelete()) {
            }

            // The sync goes through the handler so it resets listRetryCount first; the 200 ms
            // delay lets onCreate finish before the watch read starts.
            handler.sendEmptyMessageDelayed(MSG_MUSIC_SYNCHRONIZE, 200);
        }


        registerWifiReceiver();

        QStatExecutor.triggerUserActionCntByWifi("SPORTS_RUN_WIFI_COUNT_18");
    }

    /**
     * The two Bluetooth ids only log and return null. Each of the other three ids builds and
     * returns its dialog, and unknown ids also return null.
     */
    @Override
    protected TwsDialog onCreateTwsDialog(int id) {

        TwsDialog twsDialog = null;
        switch (id) {
            case ID_BT_CONNECT_DIALOG:
                TwsLog.i(TAG, "ID_BT_CONNECT_DIALOG");

                break;
            case ID_BT_DISCONNECT_DIALOG:
                TwsLog.i(TAG, "ID_BT_DISCONNECT_DIALOG");

                break;


                // Asks the user to join Wi-Fi. The positive button opens the system Wi-Fi
                // settings; cancelling with back finishes this activity.
                case ID_PLEASE_CONNECT_WIFI_DIALOG:
                    twsDialog = new AlertDialog.Builder(this).setMessage(getString(R.string
                                    .error_wifi_no_conn_msg))
                            .setNegativeButton(getString(R.string.music_cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).setPositiveButton(getString(R.string.go_to_set), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);

                                    startActivity(intent);

                                }
                            }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    finish();
                                }
                            }).create();
                    return twsDialog;

                case ID_DELETE_CONFIRM_DIALOG:
                    // Bottom button 0 is delete. For any button, exitSelectMode runs after the
                    // switch, so the selection is read by the delete methods while select mode is
                    // still active.
                    twsDialog = new AlertDialog.Builder(this, true)
                            .setMessage(String.format(getString(R.string.bohai_music_delete_confirm)))
                            .setBottomButtonColorItems(new int[]{1, Color.BLACK})
                            .setBottomButtonItems(new String[]{getString(R.string.bohai_music_delete), getString(R
                                            .string.music_dialog_cancel)},
                                    new DialogInterface.OnClickListener() {

                                        public void onClick(DialogInterface dialog, int which) {
                                            switch (which) {
                                                case 0:

                                                    String romversion = PaceDeviceManager.getInstance().getRomVersion();
                                                    TwsLog.i(TAG, "romVersion " + romversion);


                                                    // MusicTransferUtils.isOldVersion on the ROM version
                                                    // decides between the id-only delete call and the
                                                    // CRC delete call.
                                                    boolean oldVersion = MusicTransferUtils.isOldVersion(romversion);
                                                    TwsLog.i(TAG, "version " + oldVersion);

                                                    if (oldVersion) {
                                                        deleteMusicsByOldProtocol();
                                                    } else {
                                                        deleteMusicsWithCrc();
                                                    }


                                            }
                                            exitSelectMode();
                                        }
                                    })
                            .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    // Backing out of the confirm dialog also leaves select mode,
                                    // matching the cancel button's behaviour.
                                    exitSelectMode();
                                    dialog.dismiss();
                                }
                            })
                            .create(true);
                    return twsDialog;

                // Shown when the watch Wi-Fi link is missing. The positive button opens
                // WifiSetActivity; cancelling finishes this activity.
                case ID_WIFI_UNCONNECT_DIALOG:

                    twsDialog = new AlertDialog.Builder(this).
                            setMessage(getString(R.string.bohai_transfer_not_connect_watcj_wifi)).
                            setNegativeButton(getString(R.string.music_cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).setPositiveButton(getString(R.string.go_to_set), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Intent intent = new Intent(BohaiMusicListActivity.this, WifiSetActivity.class);
                            startActivity(intent);

                        }
                    }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {

                            finish();

                        }
                    }).create();

                    return twsDialog;


            }
        return twsDialog;
        }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops queued work such as the 10 s fallback redraw, the 3.5 s delete result and the 600
        // ms no-music redirect, so none of it runs after the activity is gone.
        handler.removeCallbacksAndMessages(null);
        // The manager is a shared singleton, so its references to this activity's listeners are
        // cleared here.
        musicManager.setStateListener(null);
        musicManager.setTimeoutListener(null);
        musicManager.setMusicController(null);

        unregisterReceiver(wifiReceiver);

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // This is called when user clicked on a music item
        if (musicAdapter.getUiStatus() == BohaiMusicAdapter.UiStatus.UI_STATUS_SELECT) {
            selectItem(position);
        }
    }

    /**
     * A long press enters select mode and selects the pressed row in one step. Returning true
     * keeps the plain click from also firing.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        startSelectMode();
        selectItem(position);
        return true;

    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    /**
     * Runs each time a managed dialog is shown again; it resets the delete-confirm message on the
     * reused dialog.
     */
    @Override
    protected void onPrepareTwsDialog(int id, TwsDialog dialog, Bundle args) {
        switch (id) {

            case ID_DELETE_CONFIRM_DIALOG:
                TwsLog.i(TAG, "ID_DELETE_CONFIRM_DIALOG");
                AlertDialog alertDialog = ((AlertDialog) dialog);

                alertDialog.setMessage(String.format(getString(R.string.bohai_music_delete_confirm)));

                break;

            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Puts this screen's controller back on the shared manager and redraws from the cached
        // show list. It leaves view visibility as the last MSG_UI_UPDATE set it.
        musicManager.setMusicController(getMusicListener);
        TwsLog.i(TAG, "onResume " + musicManager.getShowMusicList().size());
        musicAdapter.updateItems(musicManager.getShowMusicList());
        updateDetailText();
        // Clears the no-music guide flag that MSG_NO_MUSIC sets just before it leaves this screen.
        MusicPrefs.saveNeedShowNoMusicGuide(false);
    }

    /**
     * Runs on the main thread, the looper handler was created on in onCreate. Once the activity is
     * finishing, every message is ignored, so late results cannot touch torn-down views.
     */
    private class MessageHandler implements Handler.Callback {
        @Override
        public boolean handleMessage(Message msg) {
            if (!isFinishing()) {
                switch (msg.what) {

                    case MSG_DELETE_OVER_SIZE:
                        showToast(getString(R.string.delete_song_tips));
                        dismissLoadingDialog();
                        break;

                    case MSG_DELETE_ERROR:
                        showToast(getString(R.string.bohai_delete_music_tip));
                        dismissLoadingDialog();
                        break;

                    case MSG_DELETE_TIMEOUT:
                        handler.removeMessages(MSG_DELETE_TIMEOUT);
                        showToast(getString(R.string.bohai_delete_music_tip));
                        dismissLoadingDialog();
                        break;


                    // Closes any loading dialog and drops queued duplicates. Outside select mode
                    // it rebuilds the adapter from the show list and switches the empty,
                    // disconnected or populated views.
                    case MSG_UI_UPDATE:
                        dismissLoadingDialog();
                        handler.removeMessages(MSG_UI_UPDATE);
                        TwsLog.i(TAG, "removeMessages MSG_UI_UPDATE ");

                        if (actionMode == null) {
                            musicAdapter.updateItems(musicManager.getShowMusicList());
                            TwsLog.i(TAG, "getListShowMusicList " + musicManager.getShowMusicList().size());


                            // Empty list: with BLE connected, the no-music guide opens after 600
                            // ms; without it, the disconnect view is shown instead. In both cases
                            // the loading view is hidden.
                            if (musicAdapter.getCount() <= 0) {

                                if (SmartBle.getInstance().isConnect()) {
                                    disconnectView.setVisibility(View.GONE);
                                    handler.sendEmptyMessageDelayed(MSG_NO_MUSIC, 600);

                                } else {

                                    disconnectView.setVisibility(View.VISIBLE);
                                }
                                TwsLog.i(TAG, "MSG_UI_UPDATE count<0");
                                infoLayout.setVisibility(View.GONE);
                                bottomLayout.setVisibility(View.GONE);
                                loadingAnimation.clearAnimation();
                                findViewById(R.id.load_view).setVisibility(View.INVISIBLE);
                                hasMusic = false;
                                multiChoiceToggle.setVisibility(View.GONE);
                            } else {
                                TwsLog.i(TAG, "MSG_UI_UPDATE count>0");
                                infoLayout.setVisibility(View.VISIBLE);
                                updateDetailText();
                                disconnectView.setVisibility(View.GONE);
                                bottomLayout.setVisibility(View.VISIBLE);
                                hasMusic = true;
                                multiChoiceToggle.setVisibility(View.VISIBLE);
                            }

                        }
                        break;

                    // Second stage of the old delete path. It shows the count that arrived in arg1
                    // and then refreshes the list from the watch.
                    case MSG_MUSIC_OLD_DELETE_SUCCESS_DELAY:
                        dismissLoadingDialog();
                        handler.removeMessages(MSG_MUSIC_OLD_DELETE_SUCCESS_DELAY);
                        int count = msg.arg1;

                        TwsLog.i(TAG, "oldDeletesuccess " + count);
                        showToast(count + getString(R.string.bohai_transfer_delete_tip));
                        TwsLog.d(TAG, "MSG_MUSIC_OLD_DELETE_SUCCESS_DELAY refreshMusicReq");
                        refreshMusicList();
                        break;

                    // The CRC path already called refreshMusicList when it queued this, so here
                    // only the toast is shown.
                    case MSG_MUSIC_DELETE_SUCCESS_DELAY:
                        dismissLoadingDialog();
                        int deletedCount = msg.arg1;
                        TwsLog.i(TAG, "deletecount " + deletedCount);
                        showToast(deletedCount + getString(R.string.bohai_transfer_delete_tip));
                        break;

                    case MSG_MUSIC_SYNCHRONIZE:
                        resetRetryCount();
                        refreshMusicList();

                        break;
                    // Switches to the guide screen with no transition animation and finishes this
                    // one, so back does not return to an empty list.
                    case MSG_NO_MUSIC:

                        MusicPrefs.saveNeedShowNoMusicGuide(true);
                        Intent intent = new Intent(BohaiMusicListActivity.this, MusicGuideActivity.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finish();
                        break;

                    default:
                        break;
                }
            }
            // Returning false lets Handler go on to its own handleMessage, which does nothing for
            // a plain Handler.
            return false;
        }
    }
}
