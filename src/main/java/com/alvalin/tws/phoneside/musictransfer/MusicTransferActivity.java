/*
 * Runs a progress screen that sends the music list held by MusicController over a wifi link.
 * onCreate starts the connection, and the listener's result comes back as a handler message.
 * UiCallback then either starts the transfer through TransferManager or shows one of the failure
 * dialogs built in onCreateTwsDialog. Progress and end events arrive on transferCallback, which
 * reposts each one to the handler before it touches any view. A retry from the transfer-failure
 * dialog builds a new connection and resumes the same transfer id. The close paths here all call
 * finish, which also cancels the wifi connection.
 */
package com.alvalin.tws.phoneside.musictransfer;

import android.app.TwsActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.airbnb.lottie.LottieAnimationView;
import com.alvalin.tws.phoneside.musictransfer.business.MusicController;
import com.alvalin.tws.phoneside.musictransfer.business.transfer.DeleteListener;
import com.alvalin.tws.phoneside.musictransfer.business.transfer.TransferManager;
import com.alvalin.tws.phoneside.musictransfer.model.MusicInfo;
import com.alvalin.tws.phoneside.musictransfer.util.CyclicIdGenerator;
import com.tencent.tws.assistant.app.AlertDialog;
import com.tencent.tws.assistant.app.TwsDialog;
import com.tencent.tws.wifi.connect.WifiConnectListener;

import java.util.ArrayList;

import qrom.component.statistic.QStatExecutor;

import tws.component.log.TwsLog;

/**
 * The activity is its own click listener, and the only view that uses it is the cancel text.
 */
public class MusicTransferActivity extends TwsActivity implements View.OnClickListener {
    private static final String TAG = MusicTransferActivity.class.getSimpleName();

    /**
     * These are the what values for the handler. The first value marks the result of the first
     * connection, and the second marks the result of a reconnect after an interrupted transfer. In
     * both cases arg1 carries the WifiConnectCode value.
     */
    private static final int MSG_WIFI_CONNECT = 0;
    private static final int MSG_WIFI_RECONNECT = 1;

    /**
     * These are the ids passed to showTwsDialog, and onCreateTwsDialog builds the matching dialog
     * for each one.
     */
    private static final int DIALOG_WIFI_CONNECT = 1000;
    private static final int DIALOG_WIFI_CONNECTING = 1001;
    private static final int DIALOG_WIFI_CONNECT_FAIL_AP = 1002;
    private static final int DIALOG_WIFI_CONNECT_FAIL_BT = 1003;
    private static final int DIALOG_WIFI_CONNECT_FAIL = 1004;
    private static final int DIALOG_WIFI_SOCKET_BAD = 1005;
    private static final int DIALOG_WIFI_TRANSFER_FAIL = 1006;

    // Result codes delivered by WifiConnectListener.onConnectCallback
    private static final class WifiConnectCode {
        static final int SUCCESS = 0;
        static final int BT_ERROR = 1;
        static final int BLE_ERROR = 2;
        static final int NEED_AP = 3;
        static final int CONNECT_FAIL = 4;
        static final int SOCKET_BAD = 5;
    }

    /**
     * The handler is built in onCreate without a looper argument, so it runs on the main thread.
     * Connection results and transfer events are funnelled through it before they reach views or
     * dialogs.
     */
    private Handler handler;

    /**
     * This holds the activity itself and is used as the Toast context inside the anonymous
     * callbacks.
     */
    private Context context;
    private ProgressBar progressBar;
    private TextView cancelView;
    private TextView progressText;
    private TextView titleText;
    private TextView line1Text;

    private LottieAnimationView loadingView;

    private Animation connectAnimation;

    private ArrayList<MusicInfo> musicList;
    /**
     * The list size is taken once in onCreate. It is used as the progress bar maximum and as the
     * denominator of the "n/total" text.
     */
    private int musicCount;

    /**
     * The value stays -1 until the first successful connection calls startOrResumeTransfer(true).
     * The cancel and unsent-count calls pass whatever value it holds at that moment.
     */
    private long transferId = -1;

    /**
     * Handles both kinds of connection result on the main thread. The connection listeners only
     * package the code into a message.
     */
    private  class UiCallback implements Handler.Callback {

        @Override
        public boolean handleMessage(Message msg) {
            // Results that arrive after finish are dropped, so no dialog or toast appears while
            // the activity is closing.
            if (isFinishing()) {
                return false;
            }
            TwsLog.d(TAG, "UiCallback handleMessage" );
            switch (msg.what) {
                case MSG_WIFI_CONNECT:
                    TwsLog.d(TAG, "UiCallback handleMessage MSG_WIFI_CONNECT" );
                    // The loading animation is swapped from the page animation set in initViews to
                    // the pairing animation. It keeps looping while the result is applied.
                    loadingView.clearAnimation();
                    loadingView.setAnimation("pair_loading.json");
                    loadingView.loop(true);
                    loadingView.playAnimation();
                    // The catch ensures that applyConnectResult still runs if dismissTwsDialog
                    // throws IllegalArgumentException for this id.
                    try {
                        dismissTwsDialog(DIALOG_WIFI_CONNECTING);
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                    applyConnectResult(msg.arg1);
                    break;
                case MSG_WIFI_RECONNECT:
                    TwsLog.d(TAG, "UiCallback handleMessage MSG_WIFI_RECONNECT" );
                    // On a successful reconnect the existing transfer resumes instead of starting
                    // a new one. Any other code shows the transfer-failure dialog again, so the
                    // user can retry or give up.
                    if (msg.arg1 == WifiConnectCode.SUCCESS) {
                        startOrResumeTransfer(false);
                    } else {
                        showTwsDialog(DIALOG_WIFI_TRANSFER_FAIL);
                    }
                    break;

            }
            // Returning false lets the Handler also run its own handleMessage, which does nothing
            // on a plain Handler.
            return false;
        }
    }

    /**
     * Maps a connection code to its next step. Success starts a new transfer, and each failure
     * opens its own dialog. A code outside the six listed has no case, so it leaves the screen in
     * its connecting state.
     */
    private void applyConnectResult(int errorCode) {
        switch (errorCode) {
            case WifiConnectCode.SUCCESS:
                Toast.makeText(context, getString(R.string.wifi_connect_success), Toast.LENGTH_SHORT).show();
                startOrResumeTransfer(true);
                break;
            // Bluetooth and BLE errors share one dialog. That dialog offers no retry button.
            case WifiConnectCode.BT_ERROR:
            case WifiConnectCode.BLE_ERROR:
                showTwsDialog(DIALOG_WIFI_CONNECT_FAIL_BT);
                break;
            case WifiConnectCode.NEED_AP:
                showTwsDialog(DIALOG_WIFI_CONNECT_FAIL_AP);
                break;
            case WifiConnectCode.CONNECT_FAIL:
                showTwsDialog(DIALOG_WIFI_CONNECT_FAIL);
                break;
            case WifiConnectCode.SOCKET_BAD:
                showTwsDialog(DIALOG_WIFI_SOCKET_BAD);
                break;
        }
    }

    /**
     * TransferManager calls these methods on an unshown thread. Each one therefore posts a
     * Runnable to the handler and checks isFinishing, so views and dialogs are only touched on the
     * main thread while the activity is alive.
     */
    private DeleteListener transferCallback = new DeleteListener() {

        @Override
        public void onTransferComplete(final int successTotal) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (isFinishing()) {
                        return;
                    }
                    // The free space is queried again after the transfer, because the receiving
                    // side now holds the new files.
                    MusicController.getInstance().queryAvailableSpace();
                    // The success string is formatted with the count of files sent, for example 8
                    // when 8 of 10 succeeded.
                    String toastContent = String.format(getString(R.string.wifi_transfer_success), successTotal);
                    Toast.makeText(context, toastContent, Toast.LENGTH_SHORT).show();
                    loadingView.clearAnimation();
                    finish();
                }
            });
        }

        @Override
        public void onTransferStopped(final int successTotal) {
            // The unsent count is read on the calling thread before posting. The value shown
            // therefore reflects the moment the stop was reported.
            final int countUnsent = TransferManager.getInstance().getUnsentCount(transferId);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (isFinishing()) {
                        return;
                    }
                    MusicController.getInstance().queryAvailableSpace();
                    String toastContent = String.format(getString(R.string.wifi_transfer_unsend), countUnsent);
                    Toast.makeText(context, toastContent, Toast.LENGTH_SHORT).show();
                    finish();
                }
            });
        }

        @Override
        public void onFileTransferred(final int count, final String localPath, final String watchPath) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (isFinishing()) {
                        return;
                    }
                    // The count is used directly as progress against the maximum set in
                    // startOrResumeTransfer. For example, a count of 3 with 10 songs shows a bar
                    // at 3 of 10 and the text "3/10".
                    progressBar.setProgress(count);
                    progressText.setText(count + "/" + musicCount);
                }
            });
        }

        @Override
        public void onTransferInterrupted(final int errorCode, final int count) {
            // The error code and count are not shown. The dialog's title takes the unsent count
            // from TransferManager instead.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (isFinishing()) {
                        return;
                    }
                    showTwsDialog(DIALOG_WIFI_TRANSFER_FAIL);
                }
            });
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TwsLog.d(TAG, "onCreate");
        // The layout must be set before initViews can find its views. The handler must exist
        // before startWifiConnect, whose listener posts to it. musicCount must be set before
        // initViews writes "0/" plus the count.
        setContentView(R.layout.music_dialog_transfer);
        getTwsActionBar().hide();
        handler = new Handler(new UiCallback());
        musicList = MusicController.getInstance().getMusicList();
        musicCount = musicList.size();
        context = this;
        initViews();
        startWifiConnect();
    }

    /**
     * Switches the texts from the connecting stage to the transfer stage. With isStart true it
     * creates a new transfer id and hands the list to TransferManager. With false it resumes the
     * transfer already known by transferId and refreshes the bar.
     */
    private void startOrResumeTransfer(boolean isStart) {
        titleText.setText(getResources().getString(R.string.music_transfer_progress_transfer_title));
        line1Text.setText(getResources().getString(R.string.music_transfer_progress_transfer_line1));
        if (isStart) {
            // Each start takes a fresh id from the generator. That id is the key for every later
            // resume, cancel and count query.
            transferId = CyclicIdGenerator.getInstance().nextId();
            TransferManager.getInstance().startTransfer(transferId, musicList, transferCallback);
            // The maximum is set before the progress so the current count is measured against the
            // song count. Without this it would be measured against the bar's earlier maximum.
            progressBar.setMax(musicCount);
            progressBar.setProgress(TransferManager.getInstance().getTransferredCount(transferId));
            // A usage counter is recorded only when a new transfer starts, not when one resumes.
            QStatExecutor.triggerUserActionCntByWifi("SPORTS_RUN_WIFI_COUNT_20");
        } else {
            // resume the existing transfer after the wifi link came back
            TransferManager.getInstance().resumeTransfer(transferId);
            // The bar catches up to the files already sent before the interruption, because
            // onFileTransferred only reports later files.
            progressBar.setProgress(TransferManager.getInstance().getTransferredCount(transferId));
        }
    }

    /**
     * Looks up the views and puts the screen in its connecting state: "0/" plus the total, the
     * connect texts, and a looping page animation. The animation starts playing only when
     * startWifiConnect calls playAnimation.
     */
    private void initViews() {
        progressBar = (ProgressBar) findViewById(R.id.progress);
        cancelView = (TextView) findViewById(R.id.dialog_cancle);
        progressText = (TextView) findViewById(R.id.dialog_progress_text);
        progressText.setText("0/" + musicCount);
        titleText = (TextView) findViewById(R.id.music_progress_title);
        line1Text = (TextView) findViewById(R.id.music_progress_line1);
        titleText.setText(getResources().getString(R.string.music_transfer_progress_connect_title));
        line1Text.setText(getResources().getString(R.string.music_transfer_progress_connect_line1));
        loadingView = (LottieAnimationView) findViewById(R.id.load_image);
        loadingView.setAnimation("page_loading.json");
        loadingView.loop(true);

        cancelView.setOnClickListener(this);
    }


    /**
     * Used by the retry button on the transfer-failure dialog. It builds a new connection whose
     * result is routed as MSG_WIFI_RECONNECT, so a success resumes the current transfer instead of
     * starting another.
     */
    private void listenWifiReconnect() {
        MusicController.getInstance().buildWifiConnection(new WifiConnectListener() {
            public void onConnectCallback(int errorCode) {
                Message msg = handler.obtainMessage(MSG_WIFI_RECONNECT);
                msg.arg1 = errorCode;
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * Called from onCreate and from the retry buttons of the connect dialogs. The result is routed
     * as MSG_WIFI_CONNECT, so on success applyConnectResult starts a new transfer with a new id.
     */
    private void startWifiConnect() {
        TwsLog.d(TAG, "handleWifiStartConnect" );
        connectAnimation = AnimationUtils.loadAnimation(this, R.anim.music_transfer_img_connecting);
        loadingView.playAnimation();
        // This listener is the only route for the first connection result. UiCallback handles the
        // message once it is queued.
        MusicController.getInstance().buildWifiConnection(new WifiConnectListener() {
            public void onConnectCallback(int errorCode) {
                TwsLog.d(TAG, "handleWifiStartConnect onConnectCallback:" + errorCode );
                Message msg = handler.obtainMessage(MSG_WIFI_CONNECT);
                msg.arg1 = errorCode;
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * super.finish runs first, so isFinishing is already true when the connection is cancelled.
     * Any result or transfer event posted after this point is ignored by the handler code. The
     * transfer itself is not cancelled here.
     */
    @Override
    public void finish() {
        super.finish();
        MusicController.getInstance().cancelWifiConnection();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_cancle:
                // finish only cancels the wifi connection, so the transfer is cancelled here first.
                TransferManager.getInstance().cancelTransfer(transferId);
                finish();
                break;
        }
    }

    /**
     * Builds the dialog for each id. The retry buttons call startWifiConnect again. The close
     * buttons and the cancel listeners call finish, so dismissing a failure dialog by back or
     * outside tap also leaves the screen. An id with no case gets null.
     */
    protected TwsDialog onCreateTwsDialog(int id) {
        switch (id) {
            // The positive button retries the connection. Cancelling the dialog closes the screen.
            case DIALOG_WIFI_CONNECT:
                return new AlertDialog.Builder(this).setTitle(getString(R.string.wifi_connect_title))
                        .setMessage(getString(R.string.wifi_connect_content))
                        .setPositiveButton(getString(R.string.wifi_connect_positive),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        startWifiConnect();
                                        dialog.dismiss();
                                    }
                                })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                finish();
                            }
                        })
                        .create();
            // The AP case offers both a retry and a close button.
            case DIALOG_WIFI_CONNECT_FAIL_AP:
                return new AlertDialog.Builder(this).setTitle(getString(R.string.wifi_connect_fail_ap_title))
                        .setMessage(getString(R.string.wifi_connect_fail_ap_content))
                        .setPositiveButton(getString(R.string.wifi_connect_fail_ap_positive),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        startWifiConnect();
                                        dialog.dismiss();
                                    }
                                })
                        .setNegativeButton(getString(R.string.wifi_connect_fail_ap_negative),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        finish();
                                    }
                                })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                finish();
                            }
                        })
                        .create();
            // Bluetooth and BLE failures can only be closed, because this dialog has no retry
            // button.
            case DIALOG_WIFI_CONNECT_FAIL_BT: {
                return new AlertDialog.Builder(this).setTitle(getString(R.string.wifi_connect_fail_bt_title))
                        .setMessage(getString(R.string.wifi_connect_fail_bt_content))
                        .setNegativeButton(getString(R.string.wifi_connect_fail_bt_negative),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        finish();
                                    }
                                })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                finish();
                            }
                        })
                        .create();
            }
            // A general connect failure can be retried or closed.
            case DIALOG_WIFI_CONNECT_FAIL: {
                return new AlertDialog.Builder(this).setTitle(getString(R.string.wifi_connect_fail_title))
                        .setMessage(getString(R.string.wifi_connect_fail_content))
                        .setPositiveButton(getString(R.string.wifi_connect_fail_positive),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        startWifiConnect();
                                        dialog.dismiss();
                                    }
                                })
                        .setNegativeButton(getString(R.string.wifi_connect_fail_negative),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        finish();
                                    }
                                })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                finish();
                            }
                        }).create();
            }
            // A bad socket can only be closed.
            case DIALOG_WIFI_SOCKET_BAD: {
                return new AlertDialog.Builder(this).setTitle(getString(R.string.wifi_connect_fail_socket_title))
                        .setMessage(getString(R.string.wifi_connect_fail_socket_content))
                        .setNegativeButton(getString(R.string.wifi_connect_fail_socket_negative),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        finish();
                                    }
                                })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                finish();
                            }
                        }).create();
            }
            case DIALOG_WIFI_TRANSFER_FAIL: {
                // The title is formatted with the unsent count at the moment the dialog is
                // created; onPrepareTwsDialog renews it on later shows.
                return new AlertDialog.Builder(this)
                        .setTitle(String.format(getString(R.string.wifi_transfer_fail_title),
                                TransferManager.getInstance().getUnsentCount(transferId)))
                        .setMessage(getString(R.string.wifi_transfer_fail_content))
                        .setPositiveButton(getString(R.string.wifi_transfer_fail_positive),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The transfer is not cancelled here. The reconnect result
                                        // later either resumes the transfer or brings this dialog
                                        // back.
                                        listenWifiReconnect();
                                    }
                                })
                        .setNegativeButton(getString(R.string.wifi_transfer_fail_negative),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The transfer is cancelled before finish, because finish
                                        // only tears down the wifi connection. The same order is
                                        // used in the cancel listener below.
                                        TransferManager.getInstance().cancelTransfer(transferId);
                                        dialog.dismiss();
                                        finish();
                                    }
                                })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                TransferManager.getInstance().cancelTransfer(transferId);
                                finish();
                            }
                        }).create();
            }
        }
        return null;
    }

    /** A dialog kept from an earlier interruption gets the unsent count of this one. */
    @Override
    protected void onPrepareTwsDialog(int id, TwsDialog dialog, Bundle args) {
        // Only the transfer-failure dialog has text that depends on state. The other dialogs are
        // shown unchanged.
        if (id == DIALOG_WIFI_TRANSFER_FAIL) {
            dialog.setTitle(String.format(getString(R.string.wifi_transfer_fail_title),
                    TransferManager.getInstance().getUnsentCount(transferId)));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The handler is removed from the controller, and its queued messages and Runnables are
        // cleared. Events that are posted later still pass through the isFinishing checks.
        MusicController.getInstance().removeHandler(handler);
        handler.removeCallbacksAndMessages(null);
    }
}
