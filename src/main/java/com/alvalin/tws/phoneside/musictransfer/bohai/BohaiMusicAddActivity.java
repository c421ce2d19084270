/*
 * Lets the user pick local songs and send them to the watch transfer screen once connection and
 * space checks pass. onCreate asks MusicTransferManager for the watch's free space and registers
 * its listeners on it. It also schedules message 3, which attaches a callback to LocalMusicLoader;
 * the loaded songs come back as message 2 on the handler and fill the adapter. A Wi-Fi broadcast
 * receiver and the pipe listeners set flags such as isWifiDisconnect, isPipeDisconnect and
 * isWatchConnected. checkBeforeTransfer reads these flags when the transfer button is pressed.
 * onDestroy clears the manager listeners and the loader callback, empties the handler queue and
 * unregisters the receiver.
 */
package com.alvalin.tws.phoneside.musictransfer.bohai;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.alvalin.SmartBle;
import com.alvalin.tws.phoneside.musictransfer.MusicBohaiAdapter;
import com.alvalin.tws.phoneside.musictransfer.R;
import com.alvalin.tws.phoneside.musictransfer.model.MusicInfo;
import com.alvalin.tws.phoneside.musictransfer.util.FileUtils;
import com.alvalin.tws.phoneside.musictransfer.util.MusicPrefs;
import com.tencent.tws.assistant.app.TwsDialog;
import com.tencent.tws.assistant.widget.AdapterView;
import com.tencent.tws.assistant.widget.ListView;
import com.tencent.tws.assistant.widget.ToggleButton;

import java.util.ArrayList;

import qrom.component.log.QRomLog;

import tws.component.log.TwsLog;

/**
 * Tapping a row toggles that song's selection, and the action-bar toggle selects or clears all
 * songs; both paths end in refreshTransferState.
 */
public class BohaiMusicAddActivity extends BohaiBaseActivity implements AdapterView.OnItemClickListener {
    private ListView listView;
    private MusicBohaiAdapter<MusicInfo> adapter;
    private Context activityContext;
    private ToggleButton selectAllToggle;
    private Handler handler;
    private WifiStateReceiver wifiReceiver;
    private TextView transferButton;
    /**
     * Set by onGetWatchSpace, or by onGetFail from the last saved value. Stays 0 until one of them
     * runs, and is compared with the summed sizes of the selected songs.
     */
    private long watchFreeSpace;
    /**
     * Set by the receiver when a new network differs from the one last saved and the Wi-Fi pipe is
     * down; it is only logged before a transfer.
     */
    private boolean isNotSameWifi;
    private boolean isWifiDisconnect;
    /**
     * Set by the manager's timeout listener and reset by checkBeforeTransfer the first time it
     * blocks a transfer.
     */
    private boolean isPipeDisconnect;
    private LottieAnimationView loadingView;
    private ImageView emptyImage;
    private View emptyView;
    /**
     * Is true after Wi-Fi is enabled, so that only the first disable event after that sets
     * isWifiDisconnect.
     */
    private boolean wifiStateNormal = true;
    private boolean wifiEnabled;
    private String ssid;
    private WifiInfo wifiInfo;
    private boolean isWatchConnected = false;

    private CompoundButton.OnCheckedChangeListener checkedListener;

    /**
     * Unregisters itself after the first result, so each registration in message 3 gets a single
     * delivery. It clears the delay-load preference so the next launch waits 400 ms instead of
     * 5000 ms, and passes a shallow copy of the list to the handler as message 2, so the adapter
     * never holds the loader's own list object.
     */
    private LocalMusicLoader.LoadCallback musicLoadCallback = new LocalMusicLoader.LoadCallback() {
        @Override
        public void onSongsLoaded(ArrayList<MusicInfo> infos) {
            TwsLog.d("BohaiMusicAddActivity", "onResult infos " + infos.size());
            MusicPrefs.saveNeedDelayLoad(false);
            LocalMusicLoader.getInstance(activityContext).removeLoadCallback(musicLoadCallback);
            final Message msg = handler.obtainMessage(2);
            msg.obj = infos.clone();
            handler.sendMessage(msg);
        }
    };

    /**
     * Listens for both the radio on/off state and the connection state. The receiver object is
     * kept so onDestroy can unregister it.
     */
    private void registerWifiReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        wifiReceiver = new WifiStateReceiver();
        registerReceiver(wifiReceiver, intentFilter);
    }

    class WifiStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            TwsLog.i("BohaiMusicAddActivity", "onReceive  intent " + intent.getAction());
            if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                // Only the enabled and disabled states change the flags; intermediate states fall
                // through the switch.
                switch (intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0)) {
                    case WifiManager.WIFI_STATE_ENABLED:
                        wifiEnabled = true;
                        wifiStateNormal = true;
                        isWifiDisconnect = false;
                        break;
                    case WifiManager.WIFI_STATE_DISABLED:
                        wifiEnabled = false;
                        // wifiStateNormal is cleared here, so repeated disabled broadcasts flag
                        // the disconnect only once until Wi-Fi is enabled again.
                        if (wifiStateNormal) {
                            TwsLog.d("BohaiMusicAddActivity", "wifi  close error_add_wifi_disconnect");
                            isWifiDisconnect = true;
                            wifiStateNormal = false;
                        }
                        break;
                }
            } else if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                TwsLog.i("BohaiMusicAddActivity", "NETWORK_STATE_CHANGED_ACTION ");
                NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                // A dropped connection counts as a Wi-Fi disconnect only while the latest radio
                // event said Wi-Fi is off.
                if (info.getState().equals(NetworkInfo.State.DISCONNECTED)) {
                    TwsLog.i("BohaiMusicAddActivity", "wifi disconnect" + wifiEnabled);
                    if (!wifiEnabled) {
                        isWifiDisconnect = true;
                    }
                } else if (info.getState().equals(NetworkInfo.State.CONNECTED)) {
                    WifiManager wifiManager = (WifiManager) context.getSystemService(WIFI_SERVICE);
                    // Read before the save below, so the comparison uses the previously recorded
                    // network rather than the current one.
                    String lastSSID = MusicPrefs.getAddSsid();
                    wifiInfo = wifiManager.getConnectionInfo();
                    // wifiInfo must be set before getCurrentSsid runs, because that method reads
                    // it without a check.
                    ssid = getCurrentSsid();
                    TwsLog.i("BohaiMusicAddActivity", "mSSID " + ssid);
                    // Android reports "<unknown ssid>" when the name cannot be read, so such
                    // values are neither saved nor compared.
                    if (!ssid.contains("<unknown ssid>")) {
                        MusicPrefs.saveAddSsid(ssid);
                    }
                    TwsLog.i("BohaiMusicAddActivity", "lastSSID " + lastSSID);

                    // Example: last network "HomeNet", now "Office", and the pipe is down, so
                    // isNotSameWifi becomes true. A matching name leaves the flag as it was. Only
                    // an empty saved name clears it.
                    if (!lastSSID.equals("")) {
                        TwsLog.i("BohaiMusicAddActivity", "mWifiSSID---" + ssid);
                        if (!ssid.equals(lastSSID)) {
                            if (!ssid.contains("<unknown ssid>")) {
                                TwsLog.i("BohaiMusicAddActivity", "pipedisConnect" + MusicTransferManager.getInstance().isWifiPipeConnected());
                                if (!MusicTransferManager.getInstance().isWifiPipeConnected()) {
                                    isNotSameWifi = true;
                                }
                            }

                        }
                    } else {
                        isNotSameWifi = false;
                    }
                }
            }

        }
    }

    /**
     * Greys out the button and makes it unclickable. The text color is the same as in the enabled
     * state.
     */
    private void disableTransferButton() {
        transferButton.setBackgroundResource(R.drawable.music_bohai_transfer_unable_tv_border);
        transferButton.setTextColor(getResources().getColor(R.color.recommend_music_error_view_btn_text_color));
        transferButton.setClickable(false);
    }

    /**
     * Restores the active background and makes the button clickable again.
     */
    private void enableTransferButton() {
        transferButton.setBackgroundResource(R.drawable.music_bohai_transfer_tv_border);
        transferButton.setTextColor(getResources().getColor(R.color.recommend_music_error_view_btn_text_color));
        transferButton.setClickable(true);
    }

    private void initActionBar() {
        // The select-all toggle stays disabled until message 2 delivers the song list.
        selectAllToggle = (ToggleButton) getTwsActionBar().getMultiChoiceView(false);
        selectAllToggle.setText(getString(R.string.music_select_all));
        selectAllToggle.setEnabled(false);
        selectAllToggle.setFixedText(false);
        selectAllToggle.setTextOff(getString(R.string.music_select_all));
        selectAllToggle.setTextOn(getString(R.string.music_unselect_all));
        // Selecting or clearing all songs updates the title: the prompt when nothing is selected,
        // otherwise the count. Then the transfer button is refreshed.
        checkedListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                adapter.selectAll(isChecked);
                adapter.notifyDataSetChanged();
                if (adapter.getSelectedCount() == 0) {
                    getTwsActionBar().setTitle(getString(R.string.bohaiz_music_select_tip));
                } else {
                    getTwsActionBar().setTitle(getString(R.string.music_select_count, adapter.getSelectedCount()));
                }
                refreshTransferState();
            }
        };

        selectAllToggle.setOnCheckedChangeListener(checkedListener);
        // The close view is relabelled as cancel and simply finishes the screen.
        Button leftButton = (Button) getTwsActionBar().getCloseView(false);
        leftButton.setText(getString(R.string.music_cancel));
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        getTwsActionBar().setTitle(getString(R.string.bohaiz_music_select_tip));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 0:
                switch (resultCode) {
                    case RESULT_OK:

                        break;
                    default:
                        break;
                }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.music_bohai_add_layout);
        // The reply arrives through the music controller set further down in onCreate, which
        // stores the value in watchFreeSpace.
        MusicTransferManager.getInstance().queryWatchSpace();
        initActionBar();
        activityContext = this;
        // Every delayed step and listener callback goes through this handler, so it must exist
        // before the messages below are queued.
        handler = new Handler(new MusicLoadHandlerCallback());
        listView = (ListView) findViewById(R.id.list);
        // The adapter starts with no items; message 2 supplies them.
        adapter = new MusicBohaiAdapter<>(activityContext, null);
        adapter.setStatus(MusicBohaiAdapter.UiStatus.UI_STATUS_SELECT);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        emptyView = findViewById(R.id.empty);
        listView.setEmptyView(emptyView);
        loadingView = (LottieAnimationView) findViewById(R.id.load_image);
        emptyImage = (ImageView) findViewById(R.id.load_image_null);
        loadingView.setAnimation("page_loading.json");
        loadingView.loop(true);
        loadingView.playAnimation();
        TwsLog.d("BohaiMusicAddActivity", " isNeedDelayLoad " + MusicPrefs.isNeedDelayLoad());
        // The preference is cleared by musicLoadCallback after a load finishes. While it is set,
        // the loader is attached after 5000 ms instead of 400 ms.
        if (MusicPrefs.isNeedDelayLoad()) {
            handler.sendEmptyMessageDelayed(3, 5000);
        } else {
            handler.sendEmptyMessageDelayed(3, 400);
        }

        transferButton = (TextView) findViewById(R.id.transfer_tv);

        // A timer timeout does not block a transfer directly. It sets isPipeDisconnect, which the
        // next transfer attempt consumes.
        MusicTransferManager.getInstance().setTimeoutListener(new MusicTransferManager.OnTimeoutListener() {
            @Override
            public void onTimeout() {
                TwsLog.d("BohaiMusicAddActivity", " timeFinish ");
                isPipeDisconnect = true;
            }
        });

        MusicTransferManager.getInstance().setMusicController(new MusicTransferManager.OnMusicController() {
            @Override
            public void onGetMusic() {

            }

            @Override
            public void onGetWatchSpace(long space) {
                // Saved so that a later failed query in onGetFail can fall back to this value.
                watchFreeSpace = space;
                TwsLog.d("BohaiMusicAddActivity", " onGetWatchSpaceSuccess watchFreeSpace " + watchFreeSpace);
                MusicPrefs.saveSpace(watchFreeSpace);

            }

            @Override
            public void onGetFail(Throwable throwable) {
                TwsLog.d("BohaiMusicAddActivity", " onGetWatchSpaceFail throwable " + throwable.getMessage());
                // The failure message "Got disconnected" is treated as a Bluetooth drop. Any other
                // failure falls back to the last space value saved by onGetWatchSpace.
                if ("Got disconnected".equals(throwable.getMessage())) {
                    showToast(getString(R.string.bohai_global_bt_disconnect));
                } else {
                    long savedSpace = MusicPrefs.getSpace();
                    TwsLog.d("BohaiMusicAddActivity", " onGetWatchSpaceFail failSpace " + savedSpace);
                    watchFreeSpace = savedSpace;
                }
            }
        });

        MusicTransferManager.getInstance().setPipeConnectListener(new MusicTransferManager.OnPipeConnectListener() {
            @Override
            public void onPipeConnect() {
                QRomLog.i("BohaiMusicAddActivity", "onPipeConnect");
                handler.sendEmptyMessage(10);
                MusicTransferManager.getInstance().setMaxRetry(0);
            }

            @Override
            public void onPipeDisconnect(int reason) {
                QRomLog.d("BohaiMusicAddActivity", "onPipeDisconnect " + reason);
                // Reason 8: retry the Wi-Fi connection with the saved credentials
                if (reason == 8) {
                    // The reconnect is sent only if a successful SSID was saved; an empty password
                    // is sent as an empty string.
                    String savedSsid = MusicPrefs.getSavedConnectSuccessSsid();
                    QRomLog.i("BohaiMusicAddActivity", "pipeDisConnect mSsid " + savedSsid);
                    final String wifiPassword = MusicPrefs.getSavedWifiPassword();
                    QRomLog.i("BohaiMusicAddActivity", "pipeDisConnect wifiPassword " + (TextUtils.isEmpty(wifiPassword) ? "empty" : "set"));
                    if (!TextUtils.isEmpty(savedSsid)) {
                        if (!TextUtils.isEmpty(wifiPassword)) {
                            QRomLog.i("BohaiMusicAddActivity", "pipeDisConnect connect again has pass");
                            MusicTransferManager.getInstance().sendWifiInfo(savedSsid, wifiPassword);
                        } else {
                            QRomLog.i("BohaiMusicAddActivity", "pipeDisConnect connect again no pass");
                            MusicTransferManager.getInstance().sendWifiInfo(savedSsid, "");
                        }
                    }
                } else {
                    // Any other reason marks the watch disconnected through message 12 and sets
                    // the retry limit to 1.
                    handler.sendEmptyMessage(12);
                    MusicTransferManager.getInstance().setMaxRetry(1);
                }
            }

            @Override
            public void onTransferError(int errorCode) {
                QRomLog.d("BohaiMusicAddActivity", "error:" + errorCode);
                // Error 2 also drops the Wi-Fi link. Both 2 and 4 clear isWatchConnected and leave
                // pending timeout messages untouched only for 4. Other codes are only logged.
                switch (errorCode) {
                    case 2:
                        MusicTransferManager.getInstance().disconnectWifi();
                        handler.removeMessages(11);
                        isWatchConnected = false;
                        break;
                    case 4:
                        isWatchConnected = false;
                        break;
                }
            }
        });

        transferButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkBeforeTransfer();
            }
        });

        // The button starts disabled and hidden; message 2 shows it when there are songs.
        disableTransferButton();

        transferButton.setVisibility(View.GONE);

        // Registered last. It must stay paired with unregisterReceiver in onDestroy.
        registerWifiReceiver();
    }

    @Override
    protected TwsDialog onCreateTwsDialog(int dialogId) {
        TwsLog.d("BohaiMusicAddActivity", "onCreateTwsDialog " + dialogId);
        return null;
    }

    @Override
    protected void onPrepareTwsDialog(int id, TwsDialog dialog, Bundle args) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The listeners are detached so that later manager or loader callbacks cannot reach this
        // finished activity or its handler.
        LocalMusicLoader.getInstance(activityContext).removeLoadCallback(musicLoadCallback);
        MusicTransferManager.getInstance().setMusicController(null);
        MusicTransferManager.getInstance().setPipeConnectListener(null);
        MusicTransferManager.getInstance().setTimeoutListener(null);
        MusicTransferManager.getInstance().stopTimer();
        handler.removeCallbacksAndMessages(null);
        unregisterReceiver(wifiReceiver);
    }

    /**
     * Toggles one row, then syncs the title and the select-all toggle with the new selection
     * count.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        adapter.toggleSelection(position);
        adapter.notifyDataSetChanged();
        if (adapter.getSelectedCount() == 0) {
            getTwsActionBar().setTitle(getString(R.string.bohaiz_music_select_tip));
        } else {
            getTwsActionBar().setTitle(getString(R.string.music_select_count, adapter.getSelectedCount()));
        }
        ToggleButton toggleButton = (ToggleButton) getTwsActionBar().getMultiChoiceView(false);
        // The listener is detached while the toggle is set in code, otherwise setChecked would
        // call selectAll and overwrite the user's picks. Example: 3 songs, 2 selected, tap the
        // third: the count is 3, which equals getCount, so the toggle shows checked and all three
        // stay selected.
        toggleButton.setOnCheckedChangeListener(null);
        toggleButton.setChecked(adapter.getSelectedCount() == adapter.getCount());
        toggleButton.setOnCheckedChangeListener(checkedListener);
        refreshTransferState();
    }

    /**
     * The button is enabled only with at least one selection. The label adds the formatted total
     * size unless it formats as "0MB".
     */
    private void refreshTransferState() {
        if (adapter.getSelectedCount() > 0) {
            enableTransferButton();
        } else {
            disableTransferButton();
        }

        String spaceTotalSize = FileUtils.formatSize(getSelectedSize());

        if (TextUtils.equals(spaceTotalSize, "0MB")) {
            transferButton.setText(getString(R.string.bohai_music_add_transfer_tv));
        } else {
            transferButton.setText(String.format(getString(R.string.bohai_music_add_transfer_tv_count), spaceTotalSize));
        }
    }


    /**
     * A timeout is handled the same way as a failed connection.
     */
    private void onConnectTimeOut() {
        QRomLog.i("BohaiMusicAddActivity", "onConnectTimeOut");
        onConnectFail();
    }

    /**
     * Skipped once the activity is destroyed. Otherwise it marks the watch disconnected and drops
     * any pending message 11.
     */
    private void onConnectFail() {
        QRomLog.i("BohaiMusicAddActivity", "onConnectFail");
        if (!isDestroyed()) {
            isWatchConnected = false;
            handler.removeMessages(11);
        }
    }

    /**
     * The counterpart of onConnectFail: it marks the watch connected and drops any pending message
     * 11.
     */
    private void onConnectSuccess() {
        QRomLog.i("BohaiMusicAddActivity", "onConnectSuccess");
        if (!isDestroyed()) {
            isWatchConnected = true;
            handler.removeMessages(11);
        }
    }

    /**
     * The checks run in a fixed order and only the first failure shows a toast. The order is more
     * than 10 songs, no Wi-Fi pipe, pipe timeout, Wi-Fi off, Bluetooth down, then too little
     * space. Example: 11 songs selected is rejected before any connection state is read.
     */
    private void checkBeforeTransfer() {
        TwsLog.d("BohaiMusicAddActivity", "checkWatchSpaceSize " + isSpaceInsufficient());
        TwsLog.d("BohaiMusicAddActivity", "checkWatchIsConnect " + isWatchConnected());
        TwsLog.d("BohaiMusicAddActivity", "isNotSameWifi " + isNotSameWifi);
        TwsLog.d("BohaiMusicAddActivity", "isWifiDisConnect " + isWifiDisconnect);
        TwsLog.d("BohaiMusicAddActivity", "isWifiPipeConnected " + MusicTransferManager.getInstance().isWifiPipeConnected());
        TwsLog.d("BohaiMusicAddActivity", "getSelectedItems " + adapter.getSelectedItems().size());
        if (adapter.getSelectedItems().size() > 10) {
            showToast(getString(R.string.select_music_size_tip));
        } else {
            if (!MusicTransferManager.getInstance().isWifiPipeConnected()) {
                showToast(getString(R.string.bohai_add_wifi_connect_error));
            } else {
                TwsLog.d("BohaiMusicAddActivity", "isPipDisconnet " + isPipeDisconnect);
                if (isPipeDisconnect) {
                    // The timeout is answered by dropping the pipe once; after the pipe comes back a
                    // transfer goes through again.
                    isPipeDisconnect = false;
                    showToast(getString(R.string.bohai_add_wifi_connect_error));
                    MusicTransferManager.getInstance().stopTimer();
                    TwsLog.d("BohaiMusicAddActivity", "isPipDisconnet disConnectWifi ");
                    MusicTransferManager.getInstance().disconnectWifi();
                } else if (isWifiDisconnect) {
                    showToast(getString(R.string.bohai_add_wifi_disconn));
                } else if (!isWatchConnected()) {
                    showToast(getString(R.string.bohai_global_bt_disconnect));
                } else if (isSpaceInsufficient()) {
                    showToast(getString(R.string.bohai_music_space_no_sufficient));
                } else {
                    startTransfer();
                }
            }
        }
    }

    /**
     * Hands the selection to the manager before opening the transfer screen, then finishes this
     * screen so Back does not return to it.
     */
    private void startTransfer() {
        MusicTransferManager.getInstance().setMusicToSend(adapter.getSelectedItems());
        startActivity(new Intent(this, BohaiMusicTransferActivity.class));
        finish();
    }


    /**
     * Sums getSize over the selected songs; the sum is 0 when nothing is selected.
     */
    private long getSelectedSize() {
        long size = 0;
        for (MusicInfo info : adapter.getSelectedItems()) {
            size += info.getSize();
        }
        return size;

    }

    /**
     * From API 17, WifiInfo returns the SSID in double quotes when it is a plain name, so the
     * quotes are stripped. Example: "\"Home\"" becomes Home. Earlier versions return the value
     * unchanged.
     */
    public String getCurrentSsid() {
        String ssid = wifiInfo.getSSID();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (ssid.startsWith("\"") && ssid.endsWith("\"")) {
                ssid = ssid.substring(1, ssid.length() - 1);
            }
        } else {
            return ssid;
        }
        return ssid;
    }

    /**
     * The test uses >=, so a selection exactly equal to the free space counts as insufficient.
     * Example: free 100, selected 100 gives true. While watchFreeSpace is still 0, every selection
     * is reported insufficient.
     */
    public boolean isSpaceInsufficient() {
        long selectedSize = getSelectedSize();

        TwsLog.d("BohaiMusicAddActivity", "checkWatchSpaceSize  spaceSlectSize " + selectedSize);
        TwsLog.d("BohaiMusicAddActivity", "checkWatchSpaceSize  watchFreeSpace " + watchFreeSpace);


        if (selectedSize >= watchFreeSpace) {
            return true;
        } else {
            return false;
        }


    }

    /**
     * Reads the Bluetooth link state from SmartBle. The isWatchConnected field set by messages 10
     * and 12 is a separate value and is not read here.
     */
    public boolean isWatchConnected() {
        TwsLog.d("BohaiMusicAddActivity", "checkWatchIsConnect   " + watchFreeSpace);
        return SmartBle.getInstance().isConnect();
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Messages are dropped once the activity is finishing. Returning false lets the Handler's own
     * handleMessage also run.
     */
    private class MusicLoadHandlerCallback implements Handler.Callback {

        @Override
        public boolean handleMessage(Message msg) {
            if (!isFinishing()) {
                switch (msg.what) {
                    case 2:
                        ArrayList<MusicInfo> tmpInfos = (ArrayList<MusicInfo>) msg.obj;
                        // Songs have arrived, so the select-all toggle can now be used.
                        getTwsActionBar().getMultiChoiceView(false).setEnabled(true);
                        TwsLog.d("BohaiMusicAddActivity", "on Music loaded size : " + tmpInfos.size());
                        // A non-empty list fills the adapter and shows the transfer button. An
                        // empty list swaps the loading animation for the empty image, disables
                        // select-all and hides the button.
                        if (tmpInfos.size() > 0) {
                            adapter.setItems(tmpInfos);
                            String spaceTotalSize = FileUtils.formatSize(getSelectedSize());
                            transferButton.setVisibility(View.VISIBLE);
                            if (TextUtils.equals(spaceTotalSize, "0MB")) {
                                transferButton.setText(getString(R.string.bohai_music_add_transfer_tv));
                            } else {
                                transferButton.setText(String.format(getString(R.string.bohai_music_add_transfer_tv_count), spaceTotalSize));
                            }
                        } else {
                            emptyView.findViewById(R.id.empty_view).setVisibility(View.VISIBLE);
                            loadingView.cancelAnimation();
                            loadingView.setVisibility(View.GONE);
                            emptyView.findViewById(R.id.load_view).setVisibility(View.VISIBLE);
                            emptyImage.setImageResource(R.drawable.ic_music_empty);
                            emptyImage.setVisibility(View.VISIBLE);
                            emptyView.findViewById(R.id.load_title).setVisibility(View.GONE);
                            getTwsActionBar().getMultiChoiceView(false).setEnabled(false);
                            getTwsActionBar().setTitle(getString(R.string.bohaiz_music_select_tip));
                            transferButton.setVisibility(View.GONE);
                        }
                        break;

                    case 3:
                        // A fresh filtered scan starts only when the launching intent asks for it
                        // with bohai_load_music. Otherwise only the callback is registered.
                        if (getIntent().getBooleanExtra("bohai_load_music", false)) {
                            LocalMusicLoader.getInstance(activityContext).loadFilteredSongList();
                        }
                        LocalMusicLoader.getInstance(activityContext).addLoadCallback(musicLoadCallback);
                        break;

                    case 10:
                        onConnectSuccess();
                        break;

                    case 11:
                        onConnectTimeOut();
                        break;

                    case 12:
                        onConnectFail();
                        break;

                    default:
                        break;
                }
            }

            return false;
        }
    }

}
