/*
 * Connects the watch message layer to the stores: the constructor sets musicCmdListener on
 * MusicMsgReceiver, and each of its callbacks posts the received data to every registered Handler
 * under a code from 1000 to 1005, which MusicBusiness's worker dispatches. Outgoing requests are
 * passed to MusicMsgSender and Wi-Fi calls to WifiConnectManager. Connection state and the device
 * id come from ConnectionStrategy and DevMgr. An unpair broadcast runs uninit, which drops the
 * singleton so the next getInstance builds a new controller.
 */
package com.alvalin.tws.phoneside.musictransfer.business;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;

import com.alvalin.tws.phoneside.musictransfer.comunication.MusicMsgReceiver;
import com.alvalin.tws.phoneside.musictransfer.comunication.MusicMsgSender;
import com.alvalin.tws.phoneside.musictransfer.model.MusicInfo;
import com.tencent.tws.filetransfermanager.FileTransferManager;
import com.tencent.tws.framework.common.ConnectionStrategy;
import com.tencent.tws.framework.common.DevMgr;
import com.tencent.tws.framework.common.Device;
import com.tencent.tws.framework.global.GlobalObj;
import com.tencent.tws.phoneside.account.AccountManager;
import com.tencent.tws.wifi.connect.WifiConnectListener;
import com.tencent.tws.wifi.connect.WifiConnectManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import qrom.component.log.QRomLog;

import tws.component.log.TwsLog;

public class MusicController {
    private static MusicController instance;
    /**
     * Zero-length array used only as the monitor for getInstance's double check.
     */
    private static byte[] lock = new byte[0];

    /**
     * A set, so a Handler added twice is posted to once; the listener callbacks iterate it
     * directly.
     */
    private Set<Handler> handlers;
    private final BroadcastReceiver unpairReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("action_unpair_device".equals(intent.getAction())) {
                TwsLog.d("MusicController", "mReceiver, ACTION_UNPAIR_DEVICE!");
                // After uninit the next getInstance registers the receiver and the listener again.
                uninit();
            }
        }
    };


    private ArrayList<MusicInfo> musicList;

    private HashSet<Object> pendingTasks = new HashSet<Object>();

    private WifiConnectManager wifiManager = WifiConnectManager.getInstance();
    private FileTransferManager fileTransferManager = FileTransferManager.getInstance();
    private AccountManager accountManager = AccountManager.getInstance();
    private MusicMsgReceiver msgReceiver = MusicMsgReceiver.getInstance();
    private MusicMsgSender msgSender = MusicMsgSender.getInstance();

    /**
     * Each callback posts the same data object to every handler: 1005 batch refresh, 1002 delete,
     * 1000 full list, 1003 move, 1001 single refresh, 1004 usable space.
     */
    private final MusicMsgReceiver.IMusicCmdListener musicCmdListener = new MusicMsgReceiver.IMusicCmdListener() {
        @Override
        public void onMultiMusicRefresh(List<MusicInfo> infos) {
            TwsLog.d("MusicController", "onMultiMusicRefresh:");
            for (Handler handler : handlers) {
                if (handler != null) {
                    Message msg = handler.obtainMessage(1005);
                    msg.obj = infos;
                    handler.sendMessage(msg);
                }
            }
        }

        @Override
        public void onMusicDelete(MusicInfo info) {
            TwsLog.d("MusicController", "onMusicDelete:"+info.title);
            for (Handler handler : handlers) {
                if (handler != null) {
                    Message msg = handler.obtainMessage(1002);
                    msg.obj = info;
                    handler.sendMessage(msg);
                }
            }
        }

        @Override
        public void onMusicGet(List<MusicInfo> infos) {
            //上层处理onGetAllMusicFromWatch.
            TwsLog.d("MusicController", "onMusicGet "+(infos==null?0:infos.size()));
            for (Handler handler : handlers) {
                if (handler != null) {
                    Message msg = handler.obtainMessage(1000);
                    msg.obj = infos;
                    handler.sendMessage(msg);
                }
            }
        }

        @Override
        public void onMusicMove(List<MusicInfo> infos) {
            TwsLog.d("MusicController", "onMusicMove");
            for (Handler handler : handlers) {
                if (handler != null) {
                    Message msg = handler.obtainMessage(1003);
                    msg.obj = infos;
                    handler.sendMessage(msg);
                }
            }
        }

        @Override
        public void onSingleMusicRefresh(MusicInfo info) {
            TwsLog.d("MusicController", "onSingleMusicRefresh:"+info.title);
            for (Handler handler : handlers) {
                if (handler != null) {
                    Message msg = handler.obtainMessage(1001);
                    msg.obj = info;
                    handler.sendMessage(msg);
                }
            }
        }

        @Override
        public void onWatchSpace(long space) {
            TwsLog.e("MusicController", "onWatchSpace space : " + space);
            // 500*1024*1024 is 524,288,000, which fits in an int before the long multiply. A
            // reported 629,145,600 bytes posts 104,857,600; anything under the reserve posts 0.
            long reserve= 500*1024*1024L;//手表上预留500兆空间。
            long usableSpace = space - reserve;

            if(usableSpace <0)
                   usableSpace = 0;

            for (Handler handler : handlers) {
                if (handler != null) {
                    Message msg = handler.obtainMessage(1004);
                    msg.obj = usableSpace;
                    handler.sendMessage(msg);
                }
            }
        }
    };

    private MusicController() {
        handlers = new HashSet<Handler>();
        // From here on, replies from the watch reach the handlers through musicCmdListener.
        msgReceiver.setListener(musicCmdListener);

        registerReceiver();

    }

    public static MusicController getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new MusicController();
                }
            }
        }
        return instance;
    }

    private void registerReceiver() {
        TwsLog.d("MusicController", "registerReciever");
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_unpair_device");
        GlobalObj.g_appContext.registerReceiver(unpairReceiver, filter);
    }

    private void unregisterReceiver() {
        TwsLog.d("MusicController", "unRegisterReciever");
        GlobalObj.g_appContext.unregisterReceiver(unpairReceiver);
    }

    public void addHandler(Handler handler) {
        if (handler != null) {
            handlers.add(handler);
        }
    }

    public void refreshMusic(MusicInfo info) {
        msgSender.refreshMusic(info);
    }

    public void buildWifiConnection(WifiConnectListener l) {
        wifiManager.buildWifiConnection(l);
    }

    public void setMusicList(ArrayList<MusicInfo> list) {
        this.musicList = list;
    }

    public void refreshMusics(List<MusicInfo> infos) {
        msgSender.refreshMusics(infos);
    }

    public void uninit() {
        // The RuntimeException is only passed to the log, not thrown, so the log shows who called
        // uninit.
        QRomLog.d("MusicController", "uninit", new RuntimeException());
        unregisterReceiver();
        wifiManager.unInit();
        instance = null;
    }

    public void removeHandler(Handler handler) {
        if (handler != null) {
            handlers.remove(handler);
        }
    }

    public void deleteMusic(MusicInfo info) {
        msgSender.deleteMusic(info);
    }

    public void moveMusic(List<MusicInfo> infos) {
        msgSender.moveMusic(infos);
    }

    public void cancelWifiConnection() {
        wifiManager.cancelWifiConnection();
    }

    public boolean isWifiConnect() {
        return wifiManager.isWifiConnect();
    }

    public void queryAvailableSpace() {
        msgSender.queryAvailableSpace();

    }

    public void getMusic() {
        msgSender.getMusic();
    }

    /**
     * Same request as getMusic; the song list comes back as code 1000.
     */
    public void refreshMusicList() {
        getMusic();
    }

    public void connectWifi(WifiConnectListener l) {
        buildWifiConnection(l);
    }

    public ArrayList<MusicInfo> getMusicList() {
        return musicList;
    }

    public boolean isConnected() {
        return ConnectionStrategy.getInstance().isConnected();
    }

    /**
     * Returns an empty string rather than null when DevMgr has no last device, so callers can call
     * string methods on the result.
     */
    public String getLastDeviceId() {
        Device device = DevMgr.getInstance().lastConnectedDev();
        String deviceId = "";
        if(device != null) {
            deviceId = device.devString();
        }
        return deviceId;
    }

}
