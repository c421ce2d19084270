/*
 * Keeps the phone's in-memory copy of the watch's playlists, keyed by playlist name, and tells
 * each StoreObserver when it changes. Construction starts a worker HandlerThread, hands its
 * Handler to MusicController, registers a device connect receiver and posts a load request.
 * MusicController's watch replies (codes 1000 to 1005) arrive on that worker, where
 * handlerCallback sends each to a method that edits musicListMap under the public lock and mirrors
 * some changes into MusicDataManager and MusicTaskManager. The public readers take the same lock,
 * and reset releases what initWorker set up.
 */
package com.alvalin.tws.phoneside.musictransfer.business;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.alvalin.tws.phoneside.musictransfer.db.MusicDataManager;
import com.alvalin.tws.phoneside.musictransfer.model.MusicInfo;
import com.alvalin.tws.phoneside.musictransfer.task.MusicTaskInfo;
import com.alvalin.tws.phoneside.musictransfer.task.MusicTaskManager;
import com.alvalin.tws.phoneside.musictransfer.util.AppContextHolder;
import com.alvalin.tws.phoneside.musictransfer.util.MusicPrefs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import tws.component.log.TwsLog;

public class MusicBusiness {
    /**
     * Built lazily by getInstance with double-checked locking; reset sets it back to null so the
     * next getInstance builds a fresh store and worker.
     */
    private static volatile MusicBusiness instance;
    private Context context;
    /**
     * Copy-on-write lets notifyStoreObservers iterate while an observer adds or removes itself
     * from inside onStoreChanged.
     */
    private List<StoreObserver> storeObservers = new CopyOnWriteArrayList<StoreObserver>();

    private HandlerThread workThread;
    private Handler workHandler;
    private final String workThreadName = "MusicBusiness_work_thread";
    /**
     * Worker message codes: 1 loads the store, 2 asks the watch for its songs; codes 1000 to 1005
     * come from MusicController.
     */
    private final int loadDbWhat = 1;

    /**
     * Guards musicListMap; Java monitors are reentrant, so methods holding it can still call
     * clearMusicListMap and onMusicTransferRsp, which take it again.
     */
    public final Object lock = new Object();

    /**
     * Set by the first load; the device receiver only posts a sync after this is true, leaving the
     * sync before that to the load itself.
     */
    public boolean syncFromDbDone = false;

    private DeviceConnectReceiver deviceReceiver;

    /**
     * Usable watch space in bytes as sent with code 1004 (already reduced by MusicController's
     * reserve); 0 until the first reply.
     */
    private long watchSpace = 0;
    private final int syncWhat = 2;
    private MusicBusiness() {
        // The context is needed by initWorker to register the receiver and by the MusicPrefs
        // device-id reads.
        this.context = AppContextHolder.context;
        initWorker();
    }

    public static MusicBusiness getInstance() {
        if (instance == null) {
            synchronized (MusicBusiness.class) {
                // double check
                if (instance == null) {
                    instance = new MusicBusiness();
                }
            }
        }
        return instance;
    }

    /**
     * Insertion order is kept, so getMusicListInfos lists personalplaylist first (both
     * clearMusicListMap and buildMusicListMap insert it first), then the others in the order first
     * seen; mergeMusicListMap replaces the whole map.
     */
    private HashMap<String, MusicListInfo> musicListMap = new LinkedHashMap<String, MusicListInfo>();

    /**
     * Instance initializers run before the constructor body, so this callback and musicListMap
     * exist before initWorker uses them. It runs on the worker thread and returns false, so
     * Handler's own handleMessage also gets the message.
     */
    private Handler.Callback handlerCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case loadDbWhat:
                    asyncGetMusicListFromDb();
                    break;
                case syncWhat:
                    MusicController.getInstance().getMusic();
                    break;
                // Full song list from the watch, possibly null or empty.
                case 1000:
                    List<MusicInfo> listMusicFromWatch = (List<MusicInfo>) msg.obj;
                    onGetAllMusicFromWatch(listMusicFromWatch);
                    break;
                case 1001:
                    MusicInfo newMusic = (MusicInfo) msg.obj;
                    onMusicTransferRsp(newMusic);
                    break;
                case 1002:
                    MusicInfo delMusic = (MusicInfo) msg.obj;
                    onMusicDeleteRsp(delMusic);
                    break;
                case 1003:
                    List<MusicInfo> movedMusic = (List<MusicInfo>) msg.obj;
                    onMusicMoveRsp(movedMusic);
                    break;
                case 1004:
                    // MusicController puts a boxed long here, which unboxes into watchSpace.
                    Long space = (Long) msg.obj;
                    watchSpace = space;
                    TwsLog.v("MusicBusiness", "onWatchSpace space : " + watchSpace);
                    break;
                case 1005: {
                    List<MusicInfo> refreshedMusic = (List<MusicInfo>) msg.obj;
                    onMusicRefreshRsp(refreshedMusic);
                } break;
                default:
                    break;
            }

            return false;
        }
    };

    /**
     * Only onGetAllMusicFromWatch calls this, with a map from buildMusicListMap, which always
     * holds personalplaylist. The personal list is rewritten in the database (delete then insert),
     * the other lists go to the task manager, and the watch map becomes the store.
     */
    private void mergeMusicListMap(HashMap<String, MusicListInfo> watchListMap) {
        TwsLog.d("MusicBusiness", "mergeMusicListMap mMusicListMap.size:"+ musicListMap.size() + " watchlistMap:"+watchListMap.size());
        synchronized (lock) {
            MusicListInfo personalList = watchListMap.get("personalplaylist");
            if (personalList != null) {
                MusicDataManager.getInstance().deletePlayList("personalplaylist");
                MusicDataManager.getInstance().insertMusicList(personalList);
            }

            // HashMap.clone is shallow: the task manager gets the same MusicListInfo objects but a
            // separate map, so removing the personal key leaves the stored map whole.
            HashMap<String , MusicListInfo> transferListMap = (HashMap<String , MusicListInfo>)watchListMap.clone();
            transferListMap.remove("personalplaylist");

            MusicTaskManager.getInstance().syncTransferList(transferListMap);
            musicListMap = watchListMap;
        }

    }

    private void onGetAllMusicFromWatch(List<MusicInfo> applist) {
        TwsLog.e("MusicBusiness", "onGetAllMusicFromWatch");
        // An empty watch stops every transfer task and leaves the store with only an empty
        // personal list.
        if(applist == null || applist.size() == 0 ) {
            TwsLog.e("MusicBusiness", "onGetAllMusicFromWatch, list is empty");
            MusicTaskManager.getInstance().stopAllTasks();
            clearMusicListMap();
            notifyStoreObservers();
            return;
        }

        TwsLog.v("MusicBusiness", "onGetAllMusicFromWatch, applist size = " + applist.size());
        HashMap<String, MusicListInfo> watchMusicListMap = buildMusicListMap(applist);
        mergeMusicListMap(watchMusicListMap);
        notifyStoreObservers();
    }

    /**
     * Groups the watch songs by playlist name; each song becomes a new MusicItem, and MusicItem
     * keeps Object's identity equality, so addItem drops no same-titled songs here.
     */
    private HashMap<String, MusicListInfo> buildMusicListMap(List<MusicInfo> applist) {
        HashMap<String, MusicListInfo> localListMap = new LinkedHashMap<String, MusicListInfo>();
        String playList = "personalplaylist";
        localListMap.put("personalplaylist", new MusicListInfo("personalplaylist"));
        for (MusicInfo appinfo : applist) {
            if (!TextUtils.isEmpty(appinfo.getPlayList())) {
                // The name carries over: a song with an empty playlist joins the last non-empty
                // one seen, or the personal list if none yet. For songs A("x"), B(""), C("y"),
                // D(""), A and B go to "x", C and D to "y".
                playList = appinfo.getPlayList();
            }

            MusicItem music = toMusicItem(appinfo);
            if (localListMap.containsKey(playList)) {
                MusicListInfo info = localListMap.get(playList);
                info.addItem(music);
            } else {
                MusicListInfo info = new MusicListInfo();
                info.setPlayListName(playList);
                // Lists found on the watch get sort order 23; the personal list keeps the default
                // 0.
                info.setSortOrder(23);
                info.addItem(music);
                localListMap.put(playList, info);
                TwsLog.v("MusicBusiness", "MusicListInfo playList:"+playList + " title :" + info.getPlayListName() + " size:" + info.getTotalSize());
            }
        }
        return localListMap;
    }

    /**
     * Drops the first song in the named list whose title matches ignoring case, from memory and
     * database; the early returns below skip notifying observers.
     */
    private void onMusicDeleteRsp(MusicInfo delMusic) {
        TwsLog.d("MusicBusiness", "onMusicDeleteRsp info.title:"+delMusic.getTitle() + " info.playList:"
                + delMusic.getPlayList() );
        synchronized (lock) {
            MusicListInfo info = musicListMap.get(delMusic.getPlayList());
            if (info == null) {
                TwsLog.e("MusicBusiness", "onMusicDeleteRsp playlist not exis");
                return;
            }
            ArrayList<MusicItem> itemlist = info.getItems();

            if (itemlist == null || itemlist.size() == 0)  {
                TwsLog.e("MusicBusiness", "onMusicDeleteRsp list == empty");
                return;
            }

            MusicItem deleteMusic = null;
            for (MusicItem item : itemlist) {
                if (item.getTitle().equalsIgnoreCase(delMusic.getTitle())) {
                    deleteMusic = item;
                    break;
                }
            }

            if (deleteMusic != null) {
                info.removeItem(deleteMusic);
                MusicDataManager.getInstance().deleteMusicEntity(info.getPlayListName(), deleteMusic);
            }

            // An emptied list leaves the map unless it is the personal one, which stays as an
            // empty entry; either way its database rows and pending task are removed.
            if (info.getItemCount() == 0) {
                if(!info.getPlayListName().equalsIgnoreCase("personalplaylist")) {
                    musicListMap.remove(info.getPlayListName());
                }
                MusicDataManager.getInstance().deletePlayList(info.getPlayListName());
                MusicTaskManager.getInstance().removePendingTask(info.getPlayListName());
            }
        }
        notifyStoreObservers();
    }

    /**
     * Stores by MusicItem's field aliases: the byte size goes into duration (read back by
     * getSize), the song id into fileSize (getId), state 2 is the watch status, and checked false
     * is the not-invalid flag.
     */
    private MusicItem toMusicItem(MusicInfo appinfo) {
        MusicItem item = new MusicItem();
        item.setTitle(appinfo.getTitle());
        item.setArtist(appinfo.getArtist());
        item.setAlbum(appinfo.getAlbum());
        item.setDuration(appinfo.getSize());
        item.setTrackIndex(appinfo.getTrackIndex());
        item.setFileSize(appinfo.getId());
        item.setChecked(false);
        item.setDeviceId(appinfo.getDeviceId());
        item.setState(2);
        return item;
    }

    /**
     * Adds each moved song to its target list unless a same-titled song (ignoring case) is there,
     * writing it to the database with the list's type.
     */
    private void onMusicMoveRsp(List<MusicInfo> infos) {
        TwsLog.d("MusicBusiness", "onMusicMoveRsp infos.size:"+infos.size());
        synchronized (lock) {
            for(MusicInfo info:infos) {
                MusicListInfo listInfo = musicListMap.get(info.getPlayList());
                if (listInfo == null) {
                    TwsLog.e("MusicBusiness", "onMusicMoveRsp playlist not exist");
                    // A missing target list ends the whole call: later songs are skipped and
                    // observers are not told, even of songs already added.
                    return;
                }
                ArrayList<MusicItem> itemlist = listInfo.getItems();
                boolean isExist = false;

                if (itemlist != null && itemlist.size() != 0) {
                    for (MusicItem item : itemlist) {
                        if (item.getTitle().equalsIgnoreCase(info.getTitle())) {
                            isExist = true;
                            break;
                        }
                    }
                }
                if (isExist == false) {
                    MusicItem music = toMusicItem(info);
                    listInfo.addItem(music);
                    MusicDataManager.getInstance().insertMusicEntity(listInfo.getListType(), listInfo.getPlayListName(), music);
                }
            }

        }

        notifyStoreObservers();
    }

    /**
     * Holding the lock across the loop keeps readers from seeing a half-applied batch; observers
     * are still told once per song by onMusicTransferRsp.
     */
    private void onMusicRefreshRsp(List<MusicInfo> infos) {
        TwsLog.d("MusicBusiness", "onMusicRefreshRsp infos.size:"+infos.size());
        synchronized (lock) {
            //把个ACK变成onMusicTransferRsp处理。
            for (MusicInfo info : infos) {
                onMusicTransferRsp(info);
            }
        }
    }

    private void initWorker() {
        // The thread must be started before getLooper, which waits for its looper; the Handler is
        // registered with MusicController before the load is posted, so the sync that the load may
        // send already has a handler for the reply.
        workThread = new HandlerThread(workThreadName);
        workThread.start();
        workHandler = new Handler(workThread.getLooper(), handlerCallback);
        // Gives the store its personal list before any data arrives.
        clearMusicListMap();
        MusicController.getInstance().addHandler(workHandler);

        registerDeviceReceiver();
        requestLoadFromDb();
    }

    private void registerDeviceReceiver() {
        deviceReceiver = new DeviceConnectReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("Action.Tws.device_active_disconnected");
        filter.addAction("Action.Tws.device_passive_disconnected");
        filter.addAction("Action.Tws.device_connected");
        // No Handler is given, so onReceive runs on the main thread, not the worker.
        context.registerReceiver(deviceReceiver, filter);
    }

    /**
     * Leaves exactly one entry, an empty personal list.
     */
    private void clearMusicListMap() {
        synchronized (lock) {
            musicListMap.clear();
            MusicListInfo info = new MusicListInfo("personalplaylist");
            musicListMap.put("personalplaylist",info);
        }
    }

    /**
     * Observers run on the thread that made the change: mostly the worker, the main thread for a
     * receiver clear, or the caller of onMusicTransferRsp or reset.
     */
    private void notifyStoreObservers() {
        if (storeObservers == null || storeObservers.size() == 0) {
            return;
        }

        for (StoreObserver observer : storeObservers) {
            observer.onStoreChanged();
        }
    }

    private void requestLoadFromDb() {
        workHandler.sendEmptyMessage(loadDbWhat);
    }

    /**
     * When a watch is connected the database is skipped: a new or unsaved device id is saved and
     * the old device's tasks stop, then a sync is posted, and the store holds only the personal
     * list until the 1000 reply. Offline, the database lists fill the map and observers are told.
     */
    private void asyncGetMusicListFromDb() {
        TwsLog.e("MusicBusiness", "asyncGetMusicListFromDb");
        synchronized (lock) {
            clearMusicListMap();

            //设备已经连接，就直接发送获取歌曲列表消息。
            if (MusicController.getInstance().isConnected()) {
                String deviceId = MusicController.getInstance().getLastDeviceId();
                String lastId = MusicPrefs.getLastWatchDeviceId(context);
                TwsLog.v("MusicBusiness", "asyncGetMusicListFromDb lastDeviceId:" + deviceId + " savedDeviceId:" + lastId);
                if (TextUtils.isEmpty(lastId) || !lastId.equalsIgnoreCase(deviceId)) {
                    MusicPrefs.saveLastWatchDeviceId(context, deviceId);
                    // 设备ID不一致，停止上一个设备的所有任务
                    MusicTaskManager.getInstance().stopAllTasks();
                }
                workHandler.sendEmptyMessage(syncWhat);
            } else {
                List<MusicListInfo> infolist = MusicDataManager.getInstance()
                        .getMusicLists();
                for (MusicListInfo info : infolist) {
                    // A database list named personalplaylist replaces the empty one from
                    // clearMusicListMap.
                    musicListMap.put(info.getPlayListName(), info);
                }
                notifyStoreObservers();
            }

            TwsLog.v("MusicBusiness", "asyncGetMusicListFromDb, mMusicListMap.size :" + musicListMap.size());

            syncFromDbDone = true;
        }
    }

    /**
     * Never returns null; an unknown name gives a new empty list that is not added to the map, so
     * edits to it do not reach the store.
     */
    public MusicListInfo getMusicListInfo(String playListName) {
        synchronized (lock) {
            MusicListInfo info = musicListMap.get(playListName);

            if(info == null) {
                info = new MusicListInfo(playListName);
            }

            return info;
        }
    }

    public void addStoreObserver(StoreObserver observer) {
        if (observer != null) {
            TwsLog.i("MusicBusiness", "addStoreObserver - observer = " + observer);
            // Null is ignored and an observer already present is not added twice.
            if (!storeObservers.contains(observer)) {
                storeObservers.add(observer);
            }
        }
    }

    public void removeStoreObserver(StoreObserver observer) {
        if (storeObservers != null) {
            storeObservers.remove(observer);
        }
    }

    /**
     * Reached for codes 1001 and 1005 and from outside; creates the list if needed and adds the
     * song unless a same-titled one (ignoring case) exists. Only personal-list songs are written
     * to the database.
     */
    public void onMusicTransferRsp(MusicInfo info) {
        TwsLog.d("MusicBusiness", "onMusicTranferRsp info.title:"+info.getTitle()+ " info.playList:"+info.getPlayList());
        synchronized (lock) {

            // A list named 私人歌单 is stored under the personalplaylist key, and the caller's
            // MusicInfo is changed to match.
            if(info.getPlayList().equalsIgnoreCase("私人歌单")) {
                info.setPlayList("personalplaylist");
            }

            MusicListInfo listInfo = musicListMap.get(info.getPlayList());
            if (listInfo == null) {
                listInfo = new MusicListInfo(info.getPlayList());
                // The list id is its task's (none: 0, as for a list built from the watch's songs).
                MusicTaskInfo task = MusicTaskManager.getInstance().getTaskData(info.getPlayList());
                listInfo.setListType(task == null ? 0 : task.getListId());
                musicListMap.put(info.getPlayList(),listInfo);
            }
            ArrayList<MusicItem> itemlist = listInfo.getItems();
            if (itemlist == null || itemlist.size() == 0) {
                // An empty personal list is written whole with insertMusicList; later songs are
                // added one at a time with insertMusicEntity below.
                listInfo.addItem(toMusicItem(info));
                if(info.getPlayList().equalsIgnoreCase("personalplaylist"))
                       MusicDataManager.getInstance().insertMusicList(listInfo);
            } else {
                //判断是否有重名
                boolean isExist = false;
                for (MusicItem item : itemlist) {
                    if (item.getTitle().equalsIgnoreCase(info.getTitle())) {
                        isExist = true;
                        break;
                    }
                }
                if (isExist == false) {
                    MusicItem item = toMusicItem(info);
                    listInfo.addItem(item);
                    if(info.getPlayList().equalsIgnoreCase("personalplaylist"))
                        MusicDataManager.getInstance().insertMusicEntity(listInfo.getListType(),listInfo.getPlayListName(), item);
                }
            }

        }
        notifyStoreObservers();
    }

    /**
     * Checks items in order: the first item with an empty device id ends the search with false,
     * and the first match ignoring case gives true. For items "x", "", "d" and deviceId "d", the
     * empty second item returns false before "d" is reached.
     */
    public boolean hasMusic(String playList, String deviceId) {
        boolean hasMusic = false;
        synchronized (lock) {
            MusicListInfo musicListInfo = musicListMap.get(playList);
            if (musicListInfo == null || musicListInfo.getItems() == null
                    || musicListInfo.getItems().size() == 0) {
                hasMusic = false;
            } else {
                for (MusicItem item : musicListInfo.getItems()) {
                    if (TextUtils.isEmpty(item.getDeviceId())) {
                        hasMusic = false;
                        break;
                    }
                    if (item.getDeviceId().equalsIgnoreCase(
                            deviceId)) {
                        hasMusic = true;
                        break;
                    }
                }
            }
        }
        return hasMusic;
    }

    /**
     * Lets go of what initWorker took (the handler on MusicController, the receiver, the worker
     * thread) and drops the singleton reference. Observers are told, so they move to the live store
     * that the next getInstance builds.
     */
    public void reset() {
        MusicController.getInstance().removeHandler(workHandler);
        context.unregisterReceiver(deviceReceiver);
        // Quitting the looper drops messages still queued on the worker.
        workThread.quit();
        instance = null;
        notifyStoreObservers();
    }
    
    /**
     * Disconnect broadcasts are matched but change nothing; only a connect while MusicController
     * reports a connection acts.
     */
    private class DeviceConnectReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context receiverContext, Intent intent) {
            String deviceId = MusicController.getInstance().getLastDeviceId();
            TwsLog.v("MusicBusiness", "deviceId = " + deviceId + ", Action = " + (intent == null ? "intent NULL" : intent.getAction()));

            if (intent != null) {
                if (intent == null
                        || intent.getAction().equals(
                                "Action.Tws.device_active_disconnected") || intent.getAction().equals(
                                "Action.Tws.device_passive_disconnected")) {
                } else if (intent.getAction().equals("Action.Tws.device_connected")) {
                    TwsLog.v("MusicBusiness", "device connected ");

                    if(MusicController.getInstance().isConnected()) {
                        String currentDeviceId = MusicController.getInstance().getLastDeviceId();
                        String lastId = MusicPrefs.getLastWatchDeviceId(context);
                        TwsLog.v("MusicBusiness", "DeviceConnectReceiver lastDeviceId:" + currentDeviceId + " savedDeviceId:" + lastId);
                        // A different or unsaved watch id stops the old watch's tasks and clears
                        // its lists, since they belong to another device.
                        if (TextUtils.isEmpty(lastId) || !lastId.equalsIgnoreCase(currentDeviceId)) {
                            MusicPrefs.saveLastWatchDeviceId(context, currentDeviceId);
                            //设备ID不一致，停止任务并清空列表
                            MusicTaskManager.getInstance().stopAllTasks();
                            clearMusicListMap();
                        }

                        TwsLog.v("MusicBusiness", "DeviceConnectReceiver syncMusicFromDBDone : " + syncFromDbDone);
                        // Before the first load finishes nothing is posted here; after it, any
                        // queued sync is replaced by one, so repeated connects send a single
                        // getMusic.
                        if(syncFromDbDone){
                            if(workHandler.hasMessages(syncWhat)) {
                                workHandler.removeMessages(syncWhat);
                            }
                            workHandler.sendEmptyMessage(syncWhat);
                        }
                        // The reply arrives later as code 1004 and updates watchSpace.
                        MusicController.getInstance().queryAvailableSpace();
                    }
                }
            }
        }

    }

    /**
     * The returned list is new, but it holds the stored MusicListInfo objects, so callers see
     * later changes and share them outside the lock.
     */
    public ArrayList<MusicListInfo> getMusicListInfos() {
        synchronized (lock) {
            TwsLog.v("MusicBusiness", "getMusicListEntityArray mMusicListMap.size:" + musicListMap.size());
            ArrayList<MusicListInfo> listInfos = new ArrayList<MusicListInfo>();
            for (Map.Entry<String, MusicListInfo> entry : musicListMap.entrySet()) {
                TwsLog.v("MusicBusiness", "getMusicListEntityArray list : " + entry.getValue().getPlayListName());
                listInfos.add(entry.getValue());
            }

            return listInfos;
        }
    }

    /**
     * Flattens all lists in map order into a new list of the stored MusicItem objects.
     */
    public ArrayList<MusicItem> getAllMusicItems() {
        synchronized (lock) {
            ArrayList<MusicItem> items = new ArrayList<MusicItem>();
            for(Map.Entry<String, MusicListInfo> entry : musicListMap.entrySet()) {
                ArrayList<MusicItem> temp = entry.getValue().getItems();
                if(temp != null && temp.size() > 0) {
                    items.addAll(temp);
                }
            }
            return items;
        }
    }

    public long getWatchSpace() {
        return watchSpace;
    }
}
