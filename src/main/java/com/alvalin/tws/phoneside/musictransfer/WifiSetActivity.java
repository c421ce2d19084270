/*
 * Lets the user pass the phone's current Wi-Fi network to the music transfer pipe. A Wi-Fi
 * broadcast receiver fills in the SSID, band and secured flag. The connect button sends SSID and
 * password through MusicTransferManager.sendWifiInfo, and the manager's callbacks are posted to a
 * Handler as message codes 0 to 3. Each send arms a delayed timeout (code 1) that success, failure
 * and some error codes cancel, and two disconnect causes schedule a resend instead. On success the
 * credentials are saved and BohaiMusicAddActivity is started; onDestroy detaches the manager
 * listeners and drains the handler.
 */
package com.alvalin.tws.phoneside.musictransfer;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alvalin.SmartBle;
import com.alvalin.future.FailCallback;
import com.alvalin.future.SuccessCallback;
import com.alvalin.tws.phoneside.musictransfer.bohai.BluetoothWifiActivity;
import com.alvalin.tws.phoneside.musictransfer.bohai.BohaiMusicAddActivity;
import com.alvalin.tws.phoneside.musictransfer.bohai.MusicTransferManager;
import com.alvalin.tws.phoneside.musictransfer.bohai.MusicTransferUtils;
import com.alvalin.tws.phoneside.musictransfer.util.MusicPrefs;
import com.tencent.tws.assistant.app.ActionBar;
import com.tencent.tws.assistant.app.AlertDialog;
import com.tencent.tws.assistant.app.TwsDialog;
import com.tencent.tws.assistant.widget.ToggleButton;
import com.tencent.tws.filetransfermanager.protoband.main.BohaiWifiPasswordManager;
import com.tencent.tws.util.DensityUtils;

import java.util.List;

import qrom.component.log.QRomLog;

import tws.component.log.TwsLog;

public class WifiSetActivity extends BluetoothWifiActivity implements
        View.OnClickListener {

    private static final String TAG = "WifiSetActivity";
    private ActionBar actionBar;
    private Button closeButton;
    private ToggleButton connectButton;
    private TextView wifiNameView;
    private TextView wifiTipView;
    private TextView settingTipView;
    private EditText passwordEdit;
    private View showPasswordToggle;
    /**
     * Password read from the edit box at the moment connect is pressed; reused by tryConnectWifi
     * for resends and saved on success, so later edits to the box do not affect a retry.
     */
    private String connectPassword;
    private String ssid;
    /**
     * Result of isWifiSecured for the connected network; on success the password is stored per
     * SSID only when this is true.
     */
    private boolean hasPassword;
    private MusicTransferManager wifiPipe;
    /**
     * Set when Wi-Fi is switched off or the network drops while Wi-Fi is off, and cleared on the
     * next CONNECTED broadcast; error code 2 uses it to choose dialog 1051 over 1050.
     */
    private boolean wifiDisconnected;
    /**
     * Starts false, so a DISCONNECTED network broadcast that arrives before any ENABLED state
     * broadcast is treated as Wi-Fi being off.
     */
    private boolean wifiEnabled;
    /**
     * Value from MusicTransferUtils.getWifiBand; only 0, 1 and 2 change the input area in
     * updateInputForBand.
     */
    private int wifiBand;
    /**
     * Toggled only through dialog ids 1009 and 1010 in onCreateTwsDialog; while true, connect
     * clicks show a toast instead of sending.
     */
    private boolean btDisconnected;
    /**
     * Becomes true once dialog 1050 is built and is never reset here, so afterwards
     * handleConnectTimeout shows no dialog of its own.
     */
    private boolean passwordError;
    private WifiInfo wifiInfo;
    private WifiStateReceiver wifiStateReceiver;
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    handleConnectSuccess();
                    break;
                case 1:
                    handleConnectTimeout();
                    break;
                case 2:
                    handleConnectFail();
                    showTwsDialog(1051);
                    if (passwordEdit != null) {
                        blurInput(passwordEdit);
                    }
                    break;
                case 3:
                    // Drops any other queued resend so that two disconnect callbacks in quick
                    // succession lead to a single tryConnectWifi.
                    handler.removeMessages(3);
                    tryConnectWifi();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Registered for two sticky broadcasts, so it gets the current Wi-Fi and network state as soon
     * as registerWifiReceiver runs; that first CONNECTED delivery is what fills ssid, band and the
     * name view.
     */
    class WifiStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            TwsLog.i(TAG, "onReceive  intent " + intent.getAction());
            if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                // The default of 0 is WIFI_STATE_DISABLING, which matches no case and is ignored.
                switch (intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0)) {
                    case WifiManager.WIFI_STATE_DISABLED:
                        wifiEnabled = false;
                        dismissLoadingDialog();
                        showTwsDialog(1001);
                        // With wifiDisconnected true, a later transfer error 2 shows dialog 1051
                        // rather than 1050.
                        wifiDisconnected = true;
                        if (passwordEdit != null) {
                            blurInput(passwordEdit);
                        }
                        break;
                    case WifiManager.WIFI_STATE_ENABLED:
                        wifiEnabled = true;
                        break;
                }
            } else if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                if (networkInfo.getState().equals(NetworkInfo.State.DISCONNECTED)) {
                    // A drop while Wi-Fi stays enabled, such as a switch between networks, is
                    // ignored here and left to the next CONNECTED broadcast.
                    if (!wifiEnabled) {
                        dismissLoadingDialog();
                        showTwsDialog(1001);
                        wifiDisconnected = true;
                        if (passwordEdit != null) {
                            blurInput(passwordEdit);
                        }
                    }
                } else if (networkInfo.getState().equals(NetworkInfo.State.CONNECTED)) {
                    wifiDisconnected = false;
                    WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                    wifiInfo = wifiManager.getConnectionInfo();
                    // Each CONNECTED broadcast refreshes ssid, band and the secured flag, so a
                    // network change while this screen is open updates the target of the next
                    // send.
                    ssid = MusicTransferUtils.getSsidWithoutQuotes(wifiInfo);
                    TwsLog.i(TAG, "mSSID " + ssid);
                    wifiBand = MusicTransferUtils.getWifiBand(WifiSetActivity.this);
                    TwsLog.i(TAG, "is5g " + wifiBand);
                    if (wifiInfo != null) {
                        wifiNameView.setText(ssid);
                    }
                    // isWifiSecured reads the current connection itself, so this reflects the
                    // network just connected.
                    hasPassword = isWifiSecured(ssid);
                    TwsLog.i(TAG, "hasPassword " + hasPassword);
                    updateInputForBand();
                    // Pre-fills a password stored earlier for this SSID by handleConnectSuccess;
                    // an empty result leaves whatever the user typed.
                    BohaiWifiPasswordManager.getInstance().getPassword(ssid)
                            .success(new SuccessCallback<String>() {
                                @Override
                                public void onSuccess(String password) {
                                    TwsLog.i(TAG, "wifi xin");
                                    if (!TextUtils.isEmpty(password)) {
                                        passwordEdit.setText(password);
                                        // Puts the caret after the filled text instead of at
                                        // position 0.
                                        passwordEdit.setSelection(passwordEdit.length());
                                    }
                                }
                            }).fail(new FailCallback() {
                        @Override
                        public void onFail(Throwable e) {
                            QRomLog.i(TAG, "onFail " + e.getMessage());
                        }
                    });
                }
            }
        }
    }

    /**
     * Saves and restores the selection start so the caret stays where it was across the input type
     * change.
     */
    private void setPasswordVisible(boolean visible) {
        showPasswordToggle.setSelected(visible);
        int selectionStart = passwordEdit.getSelectionStart();
        if (!visible) {
            passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        } else {
            passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        passwordEdit.setSelection(selectionStart);
    }

    /**
     * Band 0 hides and clears the password field and disables connect; bands 1 and 2 show the
     * field; any other value leaves the views as they are.
     */
    private void updateInputForBand() {
        switch (wifiBand) {
            case 0:
                hideInputView();
                break;
            case 1:
                showPasswordInput();
                break;
            case 2:
                showPasswordInput();
                break;
            default:
                break;
        }
    }

    private void showPasswordInput() {
        wifiTipView.setVisibility(View.GONE);
        settingTipView.setVisibility(View.VISIBLE);
        connectButton.setTextColor(getResources().getColor(R.color.black));
        connectButton.setEnabled(true);
        passwordEdit.requestFocus();
        // Passes the inverse of the toggle's current selection, so every call flips the toggle;
        // onClick relies on this to switch password visibility on each tap.
        setPasswordVisible(!showPasswordToggle.isSelected());
        showPasswordToggle.setVisibility(View.VISIBLE);
        focusInput(passwordEdit);
    }

    private void hideInputView() {
        settingTipView.setVisibility(View.GONE);
        wifiTipView.setVisibility(View.VISIBLE);
        connectButton.setEnabled(false);
        connectButton.setTextColor(getResources().getColor(R.color.common_black_50));
        // Clearing the text here means a later connect on a band-0 network sends an empty
        // password.
        passwordEdit.setText("");
        showPasswordToggle.setSelected(false);
        showPasswordToggle.setVisibility(View.GONE);
        blurInput(passwordEdit);
    }


    private void registerWifiReceiver() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        wifiStateReceiver = new WifiStateReceiver();
        // Must run after initViews, because the sticky broadcasts can be delivered straight away
        // and the receiver writes to the views set up there.
        registerReceiver(wifiStateReceiver, intentFilter);
    }

    private void initActionBar() {
        actionBar = getTwsActionBar();
        actionBar.setTitle(getString(R.string.set_wifi_title));
        initCloseButton();
        initConnectButton();
    }

    private void handleConnectTimeout() {
        QRomLog.i(TAG, "onConnectTimeOut");
        handleConnectFail();
        QRomLog.i(TAG, "isPasswordError " + passwordError);
        if (!passwordError) {
            // When dialog 1050 has already been built, no second dialog is shown for the timeout.
            showTwsDialog(1051);
        }
    }

    private void handleConnectFail() {
        QRomLog.i(TAG, "onConnectFail");
        // The guard stops dialog work after the activity is gone; removeMessages(1) removes every
        // queued timeout, including extra ones armed by error code 4.
        if (!isDestroyed()) {
            handler.removeMessages(1);
            dismissLoadingDialog();
        }
    }

    private void handleConnectSuccess() {
        QRomLog.i(TAG, "onConnectSuccess");
        if (!isDestroyed()) {
            handler.removeMessages(1);
            dismissLoadingDialog();
            QRomLog.i(TAG, "update ui connectPassword");
            // The per-SSID store only receives a non-empty password for a secured network; the
            // prefs below are written in all cases, even with an empty password.
            if (!TextUtils.isEmpty(connectPassword)) {
                QRomLog.i(TAG, "saveWifiPassword connectPassword " + hasPassword);
                if (hasPassword) {
                    BohaiWifiPasswordManager.getInstance().saveWifiInfo(ssid, connectPassword);
                }
            }
            // The Add screen reconnects with these.
            MusicPrefs.saveConnectSuccessSsid(ssid);
            MusicPrefs.saveWifiPassword(connectPassword);
            // Starts the manager's timer before this screen finishes, so the pipe stays managed
            // while the Add screen loads.
            wifiPipe.startTimer();
            Intent intent = new Intent(WifiSetActivity.this, BohaiMusicAddActivity.class);
            // Asks BohaiMusicAddActivity to load music on start.
            intent.putExtra("bohai_load_music", true);
            startActivity(intent);
            finish();
        }
    }

    private void initCloseButton() {
        actionBar.getActionBarHome().setVisibility(View.GONE);
        actionBar.setDisplayShowHomeEnabled(false);
        closeButton = (Button) actionBar.getCloseView(false);
        closeButton.setText(getString(R.string.relogin_cancel));
        closeButton.setVisibility(View.VISIBLE);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel tears down the Wi-Fi pipe before closing, so leaving this screen does not
                // keep a half-set-up link.
                wifiPipe.disconnectWifi();
                finish();
            }
        });
    }

    private void initConnectButton() {
        connectButton = (ToggleButton) getTwsActionBar().getMultiChoiceView(false);
        connectButton.setPadding(0, 0, DensityUtils.dip2px(this, 20.0F), 0);
        connectButton.setTextColor(getResources().getColor(R.color.black));
        // Text for on and off is set to the same label so the toggle's checked state never changes
        // what the button says.
        connectButton.setText(getString(R.string.connect));
        connectButton.setTextOn(getString(R.string.connect));
        connectButton.setTextOff(getString(R.string.connect));
        connectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onConnectClick();
            }
        });
    }

    private void initViews() {
        wifiNameView = (TextView) findViewById(R.id.tv_wifi_name);
        passwordEdit = (EditText) findViewById(R.id.et_wifi_password);
        showPasswordToggle = findViewById(R.id.iv_pw_show_toggle);
        wifiTipView = (TextView) findViewById(R.id.tv_wifi_network_tip);
        settingTipView = (TextView) findViewById(R.id.tv_wifi_setting_network_tip);
        showPasswordToggle.setSelected(false);
        showPasswordToggle.setVisibility(View.VISIBLE);
        showPasswordToggle.setOnClickListener(this);
        // A long press only rebuilds the action bar, without the input refresh that a normal tap
        // also does.
        showPasswordToggle.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                initActionBar();
                return true;
            }
        });
        // wifiInfo is filled by the receiver, so the name view is normally set later by the
        // CONNECTED broadcast rather than here.
        if (wifiInfo != null) {
            wifiNameView.setText(ssid);
        }
        focusInput(passwordEdit);
        // The manager is a shared instance, so this listener holds a reference to the activity
        // until onDestroy sets it back to null.
        wifiPipe.setPipeConnectListener(new MusicTransferManager.OnPipeConnectListener() {
            @Override
            public void onPipeConnect() {
                QRomLog.i(TAG, "onPipeConnect");
                handler.sendEmptyMessage(0);
            }

            @Override
            public void onPipeDisconnect(int cause) {
                QRomLog.d(TAG, "onPipeDisconnect xin " + cause);
                // Causes 8 and 6 trigger a resend instead of failing: the timeout is cancelled,
                // the pipe dropped, and message 3 calls tryConnectWifi after 5 seconds. Any other
                // cause goes to the failure path and dialog 1051.
                if (cause == 8 || cause == 6) {
                    handler.removeMessages(1);
                    wifiPipe.disconnectWifi();
                    handler.sendEmptyMessageDelayed(3, 5000);
                } else {
                    handler.sendEmptyMessage(2);
                }
            }

            @Override
            public void onTransferError(int errorCode) {
                QRomLog.d(TAG, "onError:" + errorCode + " wifiDisconnect : " + wifiDisconnected);
                switch (errorCode) {
                    case 2:
                        wifiPipe.disconnectWifi();
                        handler.removeMessages(1);
                        dismissLoadingDialog();
                        // The dialog depends on why it failed: 1051 if the phone itself lost
                        // Wi-Fi, otherwise 1050, which also sets passwordError.
                        if (wifiDisconnected) {
                            showTwsDialog(1051);
                        } else {
                            showTwsDialog(1050);
                        }
                        showPasswordToggle.setVisibility(View.VISIBLE);
                        break;
                    case 4:
                        QRomLog.d(TAG, "WIFI_CONNECT_WATTING_ERROR ");
                        wifiPipe.disconnectWifi();
                        // Arms a 5-second timeout without removing the 38-second one. Whichever
                        // code 1 message runs first calls handleConnectFail, which removes the
                        // others, so the user sees a single timeout.
                        handler.sendEmptyMessageDelayed(1, 5 * 1000);
                        showPasswordToggle.setVisibility(View.VISIBLE);
                        break;
                    case 1014:
                        QRomLog.d(TAG, "STATE_RETRY ");
                        // Cancels the timeout but leaves the loading dialog up, so the attempt now
                        // ends only through a later pipe callback.
                        handler.removeMessages(1);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    private void tryConnectWifi() {
        QRomLog.i(TAG, "tryConnectWifi connectPassword");
        // A null or empty password is sent as "" so an open network can still be retried.
        if (!TextUtils.isEmpty(connectPassword)) {
            if (ssid != null) {
                QRomLog.i(TAG, "connectPassword connect again");
                wifiPipe.sendWifiInfo(ssid, connectPassword);
            }
        } else {
            if (ssid != null) {
                QRomLog.i(TAG, "connectPassword null again");
                wifiPipe.sendWifiInfo(ssid, "");
            }
        }
        // Armed even when ssid is null and nothing was sent, so that case still ends after 25
        // seconds through handleConnectTimeout.
        handler.sendEmptyMessageDelayed(1, 25 * 1000);
    }

    /*
     * 给手表端发消息:wifi名称和密码
     */
    private void onConnectClick() {
        QRomLog.i(TAG, "btDisconnetd " + btDisconnected);
        // Needs both a live connection from SmartBle and no bluetooth-disconnect signal (dialog id
        // 1009) since the last 1010.
        if (SmartBle.getInstance().isConnect() && !btDisconnected) {
            connectPassword = passwordEdit.getEditableText().toString();
            QRomLog.i(TAG, "toConnectWifi:" + ssid);
            showLoadingDialog(getString(R.string.connecting));
            wifiPipe.sendWifiInfo(ssid, connectPassword);
            // The first attempt gets 38 seconds before the timeout, longer than the 25 seconds
            // given to a resend.
            handler.sendEmptyMessageDelayed(1, 38 * 1000);
        } else {
            dismissLoadingDialog();
            showToast(getString(R.string.bohai_global_bt_disconnect));
            if (passwordEdit != null) {
                blurInput(passwordEdit);
            }
        }
    }

    public void focusInput(EditText editText) {
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        // Asks for the soft keyboard to stay shown for this window; blurInput sets the opposite
        // mode.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    /**
     * Walks the saved network configurations for the first entry marked CURRENT whose SSID matches
     * the current connection, ignoring case and surrounding quotes. It returns false only when
     * that entry allows KeyMgmt.NONE; no match, no connection info, or an exception all give true.
     * Example: a connection SSID of "Home" in quotes becomes Home and matches a CURRENT config of
     * "home" in quotes.
     */
    public boolean isWifiSecured(String pSsid) {
        try {
            WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifiManager.getConnectionInfo();
            List<WifiConfiguration> wifiConfigs = wifiManager.getConfiguredNetworks();
            String curSsid = info.getSSID();
            // The length > 2 check means a value that is only two quote marks is never stripped or
            // matched, and the method returns true.
            if (curSsid != null && curSsid.length() > 2) {
                if (curSsid.startsWith("\"") && curSsid.endsWith("\"")) {
                    curSsid = curSsid.substring(1, curSsid.length() - 1);
                }
                if (wifiConfigs != null && wifiConfigs.size() > 0) {
                    for (WifiConfiguration conf : wifiConfigs) {
                        if (conf != null && conf.status == WifiConfiguration.Status.CURRENT) {
                            String configSsid = null;
                            if (!TextUtils.isEmpty(conf.SSID)) {
                                configSsid = conf.SSID;
                                if (conf.SSID.startsWith("\"") && conf.SSID.endsWith("\"")) {
                                    configSsid = conf.SSID.substring(1, conf.SSID.length() - 1);
                                }
                            }
                            // A CURRENT entry for a different SSID is skipped rather than
                            // returned, so the loop goes on to later entries.
                            if (!TextUtils.isEmpty(curSsid) && !curSsid.equalsIgnoreCase(configSsid)) {
                                continue;
                            }
                            return !conf.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // on any failure the network is treated as secured
        }
        return true;
    }


    public void blurInput(EditText editText) {
        // Making the field unfocusable, not just clearing focus, stops a tap from reopening the
        // keyboard until focusInput restores it.
        editText.setFocusable(false);
        editText.setFocusableInTouchMode(false);
        editText.clearFocus();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    public void onClick(View view) {
        // A tap rebuilds the action bar and then runs updateInputForBand, which on bands 1 and 2
        // flips password visibility through showPasswordInput.
        if (view == showPasswordToggle) {
            initActionBar();
            updateInputForBand();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_set);
        // Must be set before initActionBar and initViews, since the close button and the pipe
        // listener both use wifiPipe.
        wifiPipe = MusicTransferManager.getInstance();
        initActionBar();
        initViews();
        registerWifiReceiver();
    }

    @Override
    protected TwsDialog onCreateTwsDialog(int id) {
        AlertDialog alertDialog = null;

        // Ids 1009 and 1010 create no dialog and return null; they only set or clear
        // btDisconnected, which onConnectClick checks.
        switch (id) {
            case 1001:
                alertDialog = new AlertDialog.Builder(this)
                        .setMessage(getString(R.string.error_wifi_no_conn_msg))
                        .setNegativeButton(getString(R.string.music_cancel),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        wifiPipe.disconnectWifi();
                                        dialog.dismiss();
                                    }
                                })
                        .setPositiveButton(getString(R.string.go_to_set),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                                        WifiSetActivity.this.startActivity(intent);
                                    }
                                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Dismissing the Wi-Fi-off dialog with back ends the screen, while the
                        // buttons leave it open.
                        finish();
                    }
                }).create();
                break;
            case 1009:
                TwsLog.i(TAG, "ID_BT_DISCONNECT_DIALOG ");
                dismissLoadingDialog();
                btDisconnected = true;
                break;
            case 1010:
                btDisconnected = false;
                break;
            case 1050:
                TwsLog.i(TAG, "ID_WIFI_CONNECT_FAIL_DIALOG ");
                // Same dialog as 1051 except that building it sets passwordError, which stops
                // handleConnectTimeout from adding a second dialog.
                passwordError = true;
                alertDialog = new AlertDialog.Builder(this).setTitle(getString(R.string.bohai_wifi_other_error)).
                        setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dismissLoadingDialog();
                                // Clears the password that failed and re-enables the field, so the
                                // user can type it again.
                                passwordEdit.setText("");
                                focusInput(passwordEdit);
                                dialog.dismiss();
                            }
                        }).create();
                break;
            case 1051:
                TwsLog.i(TAG, "ID_WIFI_CONNECT_FAIL_OTHER_DIALOG ");
                alertDialog = new AlertDialog.Builder(this).setTitle(getString(R.string.bohai_wifi_other_error)).
                        setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dismissLoadingDialog();
                                passwordEdit.setText("");
                                focusInput(passwordEdit);
                                dialog.dismiss();
                            }
                        }).create();
                break;
            default:
                break;
        }
        return alertDialog;
    }

    @Override
    protected void onDestroy() {
        TwsLog.i(TAG, "onDestroy ");
        dismissLoadingDialog();
        // Clears both manager listeners so the shared manager no longer calls back into this
        // finished activity.
        wifiPipe.setExternalFtListener(null);
        wifiPipe.setPipeConnectListener(null);
        // Removes pending timeouts and the delayed resend (codes 1 and 3) so none of them fires
        // after destruction.
        handler.removeCallbacksAndMessages(null);
        // Pairs with registerWifiReceiver in onCreate; the receiver is registered exactly once, so
        // it is unregistered exactly once here.
        unregisterReceiver(wifiStateReceiver);
        focusInput(passwordEdit);
        super.onDestroy();
    }
}
