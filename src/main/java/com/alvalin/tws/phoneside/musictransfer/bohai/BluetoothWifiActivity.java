/*
 * Serves as a base screen that listens for Bluetooth adapter and device-link broadcasts and
 * answers them by requesting numbered dialogs. It also gives subclasses helpers for a loading
 * dialog, toasts and a Wi-Fi check. onCreate fetches the shared protocol object and registers the
 * receiver, and onDestroy unregisters it, so those two steps must stay paired. onCreateTwsDialog
 * builds only dialog 1001, the Wi-Fi prompt.
 */
package com.alvalin.tws.phoneside.musictransfer.bohai;

import android.app.TwsActivity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.TwsLottieDialog;

import com.alvalin.SmartBle;
import com.alvalin.protocal.IPaceProtocal;
import com.alvalin.tws.phoneside.musictransfer.R;
import com.tencent.tws.assistant.app.AlertDialog;
import com.tencent.tws.assistant.app.TwsDialog;
import com.tencent.tws.assistant.widget.Toast;

import tws.component.log.TwsLog;

public class BluetoothWifiActivity extends TwsActivity {

    private static final String TAG = BluetoothWifiActivity.class.getSimpleName();
    /**
     * Taken from SmartBle in onCreate, so it is null before that, and left protected for
     * subclasses to use.
     */
    protected IPaceProtocal protocol;
    private BroadcastReceiver stateReceiver;
    private TwsLottieDialog loadingDialog;

    /**
     * Builds the receiver and its filter. It is called once from onCreate, and the field it sets
     * is what onDestroy unregisters.
     */
    private void registerStateReceiver() {
        stateReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                TwsLog.i(TAG, "onReceive " + intent.getAction());
                switch (intent.getAction()) {
                    case BluetoothAdapter.ACTION_STATE_CHANGED:
                        // A missing extra reads as 0, which matches no case below and is ignored.
                        int adapterState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                        switch (adapterState) {
                            case BluetoothAdapter.STATE_OFF:
                                showTwsDialog(1009);
                                break;
                            default:
                                break;
                        }
                        break;
                    default:
                        break;
                }
                // The custom device actions are checked after the switch, and the adapter action
                // matches none of them. A connection requests dialog 1010, while a passive
                // disconnect or a failed connect requests 1009, the same id used when the adapter
                // turns off.
                if ("Action.Tws.device_connected".equals(intent.getAction())) {
                    showTwsDialog(1010);
                } else if ("Action.Tws.device_passive_disconnected".equals(intent.getAction())) {
                    showTwsDialog(1009);
                } else if ("Action.Tws.device_connect_fail".equals(intent.getAction())) {
                    showTwsDialog(1009);
                }
            }
        };

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("Action.Tws.device_connected");
        intentFilter.addAction("Action.Tws.device_passive_disconnected");
        intentFilter.addAction("Action.Tws.device_connect_fail");
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        registerReceiver(stateReceiver, intentFilter);
    }

    /**
     * The field is cleared only after dismissing a dialog that is showing, so a dialog that exists
     * but is hidden stays referenced.
     */
    protected void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    protected void showLoadingDialog(String msg) {
        // Overwrites the field, so calling this twice without dismissing loses the reference to
        // the first dialog.
        loadingDialog = TwsLottieDialog.show(this, msg, false, null);
    }

    /**
     * Asks MusicTransferManager and, on false, requests dialog 1001 before returning, so callers
     * only need to stop when the result is false.
     */
    protected boolean isWifiConnected() {
        TwsLog.i(TAG, "checkWifiConnect " + MusicTransferManager.getInstance().isWifiConnected(this));
        if (!MusicTransferManager.getInstance().isWifiConnected(this)) {
            showTwsDialog(1001);
            return false;
        }
        return true;
    }

    protected void showToast(String msg) {
        Toast.makeText(this, msg, 0).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        protocol = SmartBle.getInstance().getProtocal();
        registerStateReceiver();
    }

    /**
     * Only id 1001 yields a dialog, and every other id returns null.
     */
    protected TwsDialog onCreateTwsDialog(int id) {
        TwsLog.i(TAG, "onCreateTwsDialog " + id);

        AlertDialog.Builder b = null;
        switch (id) {
            case 1001:
                b = new AlertDialog.Builder(this).setMessage(getString(R.string.error_wifi_no_conn_msg))
                        .setNegativeButton(getString(R.string.music_cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).setPositiveButton(getString(R.string.go_to_set), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
                            }
                        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                finish();
                            }
                        });
                return b.create();

            default:
                return null;
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate, and skipping it would leak the receiver.
        unregisterReceiver(stateReceiver);
        super.onDestroy();
    }

}
