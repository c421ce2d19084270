/*
 * Keeps the phone-side records for music lists that are downloaded and then transferred. It tracks
 * a controller per started list, pending lists that have no controller yet, the last request per
 * list, and the subsets now downloading or transferring. initTasks must run first, since it builds
 * every map and a main-looper handler and reloads stored tasks. Controllers report back through
 * the single taskObserver, which passes each change to the registered observers and then moves the
 * list between maps by its status. Prompts and Wi-Fi connect results go out as messages, so
 * handleMessage shows dialogs and toasts on the main thread and throttles repeated tips.
 */
package com.alvalin.tws.phoneside.musictransfer.task;

import android.app.TwsActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.alvalin.tws.phoneside.musictransfer.MusicApplication;
import com.alvalin.tws.phoneside.musictransfer.R;
import com.alvalin.tws.phoneside.musictransfer.business.MusicController;
import com.alvalin.tws.phoneside.musictransfer.business.MusicListInfo;
import com.alvalin.tws.phoneside.musictransfer.db.MusicDataManager;
import com.alvalin.tws.phoneside.musictransfer.util.AppContextHolder;
import com.alvalin.tws.phoneside.musictransfer.util.FileUtils;
import com.alvalin.tws.phoneside.musictransfer.util.NetworkUtil;
import com.alvalin.tws.phoneside.musictransfer.wup.MusicDetailInfo;
import com.alvalin.tws.phoneside.musictransfer.wup.MusicListItem;
import com.alvalin.tws.phoneside.musictransfer.views.ActivityHolder;
import com.tencent.tws.assistant.app.AlertDialog;
import com.tencent.tws.assistant.widget.Toast;
import com.tencent.tws.wifi.connect.WifiConnectListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingDeque;

import tws.component.log.TwsLog;

public class MusicTaskManager implements Handler.Callback {

    private static final String TAG = "RunMusicTaskManager";

    /**
     * Both paths are built once when the class loads, from the external storage root; iconDir
     * receives the list icons that downloadIcon saves.
     */
    public static String recommendMusicDir = Environment.getExternalStorageDirectory().getAbsolutePath()
            + File.separator + "FTSports" + File.separator + "RecommendMusic";
    public static String iconDir = Environment.getExternalStorageDirectory().getAbsolutePath()
            + File.separator + "FTSports" + File.separator + "IconDir";

    /**
     * All five maps are ConcurrentHashMaps created in initTasks and are null until then; the list
     * name is the key in each.
     */
    private Map<String, MusicTaskController> tasks; // 全部Task集合(包括已完成和未完成Task)
    private Map<String, MusicTaskInfo> pendingTasks; // 新加入列表, 但未创建MusicTask
    private Map<String, MusicDetailInfo> transferRequests; // 传输请求
    private Map<String, MusicTaskController> runningTasks; // 下载中Task
    private Map<String, MusicTaskController> transferringTasks; // 传输中Task
    /**
     * Bound to the main looper with this class as callback, so every message sent here, and the
     * timeout posted by handleWifiConnect, runs on the main thread.
     */
    private Handler handler;
    /**
     * Only removePendingTask, stopAllTasks, pauseOngoingTask and resumeOngoingTask take this
     * monitor; syncTransferList locks the manager instance instead, and the other methods use
     * neither.
     */
    private final Object lock = new Object();

    /**
     * A LinkedBlockingDeque lets listeners be added or removed while another thread iterates it;
     * its iterators are weakly consistent, so a listener added during a notification may or may
     * not receive that change.
     */
    private Queue<MusicTaskListener> observers = new LinkedBlockingDeque<MusicTaskListener>();

    /**
     * The one listener set on every controller. It forwards each change to all observers before
     * updating the maps, so observers see the new status while the list still sits in its old map.
     */
    private MusicTaskListener taskObserver = new MusicTaskListener() {

        @Override
        public void onTaskChanged(MusicTaskInfo taskData) {
            if (taskData == null) {
                TwsLog.e(TAG, "onTaskStateChanged() MusicTaskData is NULL");
                return;
            }
            int newStat = taskData.getStatus();
            String listName = taskData.getListName();
            TwsLog.v(TAG, "onTaskStateChanged " + listName + " status : " + newStat);

            for (MusicTaskListener listener : observers) {
                listener.onTaskChanged(taskData);
            }

            // Status 20 pauses every download in runningTasks but leaves them listed there, so
            // resumeOngoingTask or a later Wi-Fi connection restarts them; the reminder toast is
            // sent only when at least one was running.
            if (newStat == 20) {
                for (Entry<String, MusicTaskController> entry : runningTasks.entrySet()) {
                    entry.getValue().pauseDownload();
                }
                if (runningTasks.size() > 0) {
                    handler.sendEmptyMessage(MUSIC_LIST_REMINDER);
                }
            } else if (newStat == 22 || newStat == 12) {
                // prompt task result

                showStatePrompt(taskData);

            } else if (newStat == 23) {
                // put to pending

                transferringTasks.remove(listName);
                // Status 23 drops the controller: the list leaves tasks and transferringTasks and
                // is kept only as a pending entry, the same form initTasks gives stored status-23
                // tasks.
                tasks.remove(listName);
                pendingTasks.put(listName, taskData);
            } else if (newStat == 13) {
                // Status 13 moves the list from the download set to the transfer set, reusing its
                // existing controller from tasks.
                runningTasks.remove(listName);
                transferringTasks.put(listName, tasks.get(listName));
            }
        }
    };

    /**
     * Times of the last tip of each kind, in epoch milliseconds; starting at 0 means the first tip
     * of each kind passes the 500 ms throttle in showStatePrompt.
     */
    private long lastDisconnectTipTime = 0;
    private long lastNoSpaceTipTime = 0;
    private long lastLowSpaceTipTime = 0;

    /**
     * Message codes for handleMessage; each value is distinct so one handler serves toasts,
     * dialogs and Wi-Fi connect results.
     */
    private static final int MUSIC_LIST_REMINDER = 1000;
    private static final int BT_DISCONNECTED_TIP = 1001;
    private static final int GLASSES_NO_SPACE = 1002;
    private static final int SDCARD_NO_SPACE = 1003;
    private static final int WIFI_CONNECT_RESULT = 1004;
    private static final int WIFI_TRANS_FAIL_TIP = 1005;
    private static final int WIFI_RETRY_TIP = 1006;

    /**
     * The callback cancels the 90 * 1000 = 90000 ms timeout. If the timeout runs first, it reports
     * the result with true and code 0 instead, and the later callback is dropped. The callback
     * hands its result to the main looper rather than acting on its calling thread. Always returns
     * true.
     */
    public boolean handleWifiConnect(final MusicTaskController task) {
        TwsLog.d(TAG,"handleWifiConnect task:"+task.getTaskInfo().getListName());
        final WifiConnectTimeout timeout = new WifiConnectTimeout(task);
        // The timeout is posted before the connection is requested, so a callback that arrives at
        // once can still remove it.
        handler.postDelayed(timeout, 90 * 1000);
        MusicController.getInstance().buildWifiConnection(new WifiConnectListener() {

            @Override
            public void onConnectCallback(int result) {
                TwsLog.d(TAG,"handleWifiConnect task result "+result);
                handler.removeCallbacks(timeout);
                // a connect that the timeout already reported is not reported again
                if (timeout.fired) {
                    return;
                }
                // arg1 carries the raw result code and obj the controller; handleMessage passes
                // them on to handleWifiConnectResult with false as the first argument.
                Message msg = handler.obtainMessage(WIFI_CONNECT_RESULT);
                msg.arg1 = result;
                msg.obj = task;
                handler.sendMessage(msg);
            }
        });
        return true;
    }

    /**
     * Runs on the main looper once the 90 s delay elapses; fired is volatile because the connect
     * callback may read it from another thread.
     */
    private class WifiConnectTimeout implements Runnable {

        private MusicTaskController task;
        private volatile boolean fired = false;

        public WifiConnectTimeout(MusicTaskController t) {
            task = t;
        }

        @Override
        public void run() {
            fired = true;
            // The listener is reattached before reporting so the status changes caused by the
            // result reach taskObserver.
            task.setListener(taskObserver);
            task.handleWifiConnectResult(true, 0);
        }

    }

    private static class InstanceHolder {
        /**
         * The holder class is initialised on the first getInstance call, and the JVM runs class
         * initialisation once, so every caller gets the same manager.
         */
        private static MusicTaskManager instance = new MusicTaskManager();
    }

    private MusicTaskManager() {
    }

    public static MusicTaskManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Must run before any other method, because every map and the handler are null until it does.
     * Calling it again replaces all maps, dropping the controllers they held, and registers one
     * more ConnectivityReceiver.
     */
    public void initTasks(Context context) {
        tasks = new ConcurrentHashMap<String, MusicTaskController>();
        pendingTasks = new ConcurrentHashMap<String, MusicTaskInfo>();
        transferRequests = new ConcurrentHashMap<String, MusicDetailInfo>();
        runningTasks = new ConcurrentHashMap<String, MusicTaskController>();
        transferringTasks = new ConcurrentHashMap<String, MusicTaskController>();
        handler = new Handler(Looper.getMainLooper(), this);
        // A null or empty result from the database leaves all maps empty.
        ArrayList<MusicTaskInfo> taskData = MusicDataManager.getInstance().getMusicTasks();
        if (taskData != null && taskData.size() != 0) {
            for (MusicTaskInfo td : taskData) {
                // Stored tasks with status 23 come back as pending entries with no controller.
                // Every other status gets a controller wired to taskObserver. The personal list is
                // stored with status 23 too but is no task.
                if ("personalplaylist".equals(td.getListName())) {
                    continue;
                }
                if (td.getStatus() == 23) {
                    pendingTasks.put(td.getListName(), td);
                } else {
                    MusicTaskController task = new MusicTaskController(context, td);
                    task.setListener(taskObserver);
                    tasks.put(td.getListName(), task);
                }
            }
        }
        // From here on, connectivity changes can restart the downloads in runningTasks when a
        // suitable Wi-Fi network connects.
        ConnectivityReceiver cr = new ConnectivityReceiver();
        IntentFilter wifiFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(cr, wifiFilter);
    }

    /**
     * New pending entries start at status 23, the status that initTasks and taskObserver treat as
     * pending.
     */
    private MusicTaskInfo createTaskData(MusicListInfo listInfo) {
        MusicTaskInfo data = new MusicTaskInfo(listInfo.getPlayListName());
        data.setStatus(23);
        return data;
    }

    /**
     * Starts or restarts the download for the request's list. A new list gets task info seeded
     * from the request, is stored in the database and has its icon fetched; a known list reuses
     * its controller. In both cases the listener is set, the download starts, the request replaces
     * any earlier one for that list and the list joins runningTasks. The list is not removed from
     * pendingTasks here.
     */
    public void addTransfer(Context context, MusicDetailInfo request) {
        String listName = request.getListItem().getListName();
        MusicTaskController task = null;
        if (!tasks.containsKey(listName)) {
            MusicTaskInfo taskData = new MusicTaskInfo(listName);
            MusicListItem musicListItem = request.getListItem();
            taskData.setStatus(request.getStatus());
            taskData.setProgress(request.getPosition());
            taskData.setTotalSize(request.getTotalSize());
            taskData.setPendingList(request.getMusicList());
            taskData.setCurrentUrl(musicListItem.getTitle());
            task = new MusicTaskController(context, taskData);

            tasks.put(listName, task);
            MusicDataManager.getInstance().insertMusicTask(taskData);
            // The icon URL passed is the value just stored as the current URL, which here is the
            // list item's title.
            downloadIcon(context, listName, taskData.getCurrentUrl());
        } else {
            task = tasks.get(listName);
        }
        task.setListener(taskObserver);
        task.startDownload();

        transferRequests.put(listName, request);
        runningTasks.put(listName, task);
    }

    /**
     * Volley scales the image to fit within 300 by 300 in RGB_565 and delivers it on the main
     * thread; the result is saved in iconDir under the list name with a .png suffix.
     */
    private void downloadIcon(final Context context, final String listName, String recommendIconUrl) {
        ImageRequest bitmapRequest = new ImageRequest(recommendIconUrl, new Response.Listener<Bitmap>() {

            @Override
            public void onResponse(Bitmap response) {
                try {
                    TwsLog.d(TAG, "ImageRequest onResponse :" + response);
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    // PNG is lossless, so the quality value of 100 has no effect on the bytes
                    // written.
                    response.compress(Bitmap.CompressFormat.PNG, 100, bos);
                    FileUtils.saveFile(bos.toByteArray(), iconDir + File.separator, listName + ".png");
                    bos.close();
                } catch (IOException e) {
                    // A failed write is only logged; the list's download is not affected.
                    e.printStackTrace();
                }
            }

        }, 300, 300, Bitmap.Config.RGB_565, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors are only logged, so a list can end up with no icon file.
                TwsLog.d(TAG, "ImageRequest onErrorResponse :" + error.getMessage());
            }
        });
        MusicApplication.requestQueue.add(bitmapRequest);
    }

    /**
     * Null is rejected with an exception; an observer already present (by equals) is not added
     * again, so it receives each change once.
     */
    public void addTaskObserver(MusicTaskListener newOb) {
        if (newOb == null) {
            throw new NullPointerException("addTaskObserver() listener is NULL");
        }
        if (!observers.contains(newOb)) {
            observers.add(newOb);
        }
    }

    /**
     * Removing an observer that is not registered does nothing.
     */
    public void removeTaskObserver(MusicTaskListener ob) {
        observers.remove(ob);
    }

    /**
     * 
     * 删除待下载Task
     */
    public void removePendingTask(String listName) {
        // Setting status 0 before notifying tells observers the pending list is gone; unlike
        // syncTransferList and stopAllTasks, this does not delete the stored list.
        synchronized (lock) {
            MusicTaskInfo pendingTaskData = pendingTasks.get(listName);
            if (pendingTaskData == null) {
                return;
            }
            pendingTasks.remove(listName);
            pendingTaskData.setStatus(0);
            for (MusicTaskListener listener : observers) {
                listener.onTaskChanged(pendingTaskData);
            }
        }

    }

    /**
     * MA端更新传输列表时传来，该列表未创建过，将其添加到pendingtasks后，不会立刻创建下载任务
     */
    public synchronized void syncTransferList(HashMap<String, MusicListInfo> recvLists) {
        // The snapshot collects pending lists not yet matched. Each received list that is already
        // pending is struck from it, so whatever remains after the loop is absent from the new
        // set. Example: pending A and B, received A and C; A's stored list is refreshed, C becomes
        // pending at status 23, and B is removed and reported with status 0.
        HashMap<String, MusicTaskInfo> tmpPendingTasks = new HashMap<String, MusicTaskInfo>();
        tmpPendingTasks.putAll(pendingTasks);

        for (HashMap.Entry<String, MusicListInfo> entry : recvLists.entrySet()) {
            String currentList = entry.getKey();
            MusicListInfo currentListInfo = entry.getValue();
            if (tmpPendingTasks.containsKey(currentList)) {
                MusicDataManager.getInstance().removePlayList(currentList);
                MusicDataManager.getInstance().insertMusicList(currentListInfo);
                tmpPendingTasks.remove(currentList);
                continue;
            }

            if (tasks.containsKey(currentList)) {
                MusicTaskController task = tasks.get(currentList);
                MusicTaskInfo taskInfo = task.getTaskInfo();
                // A started list above status 13 has its transfer cancelled and is set back to 13
                // in memory and in the database. At 13 or below it gets a fresh pending entry at
                // status 23 while its controller stays in tasks, so getTaskData still returns the
                // controller's info.
                if (taskInfo.getStatus() > 13) {
                    taskInfo.setStatus(13);
                    task.cancelTransfer();
                    MusicDataManager.getInstance().updateMusicTaskStatus(taskInfo);
                } else {
                    taskInfo = createTaskData(currentListInfo);
                    pendingTasks.put(currentList, taskInfo);
                    MusicDataManager.getInstance().removePlayList(currentList);
                    MusicDataManager.getInstance().insertMusicList(currentListInfo);
                }
                for (MusicTaskListener ob : observers) {
                    ob.onTaskChanged(taskInfo);
                }
            } else {
                MusicTaskInfo data = createTaskData(currentListInfo);
                pendingTasks.put(currentList, data);
                MusicDataManager.getInstance().insertMusicList(currentListInfo);
                for (MusicTaskListener ob : observers) {
                    ob.onTaskChanged(data);
                }
            }
        }
        // Status 0 is set inside the observer loop, so with no observers these entries keep their
        // old status; they are still removed from pendingTasks and from storage.
        for (HashMap.Entry<String, MusicTaskInfo> entry : tmpPendingTasks.entrySet()) {
            String oldList = entry.getKey();
            MusicTaskInfo oldListData = entry.getValue();
            pendingTasks.remove(oldList);
            MusicDataManager.getInstance().removePlayList(oldList);
            for (MusicTaskListener ob : observers) {
                oldListData.setStatus(0);
                ob.onTaskChanged(oldListData);
            }
        }

    }

    /**
     * When a name is in both maps, which syncTransferList can cause, the controller's info wins
     * over the pending entry; the result is null when the name is in neither.
     */
    public MusicTaskInfo getTaskData(String listName) {
        if (tasks.containsKey(listName)) {
            return tasks.get(listName).getTaskInfo();
        }
        if (pendingTasks.containsKey(listName)) {
            return pendingTasks.get(listName);
        }
        return null;
    }

    /**
     * Every pending list is removed from storage, reported with status 0 and then cleared. Started
     * lists above status 13 have their transfer cancelled and go back to 13; lists at 13 or below,
     * and runningTasks, are left as they are.
     */
    public void stopAllTasks() {
        synchronized (lock) {
            for (Entry<String, MusicTaskInfo> entry : pendingTasks.entrySet()) {
                MusicTaskInfo taskData = entry.getValue();
                MusicDataManager.getInstance().removePlayList(taskData.getListName());
                for (MusicTaskListener ob : observers) {
                    taskData.setStatus(0);
                    ob.onTaskChanged(taskData);
                }
            }
            pendingTasks.clear();
            for (Entry<String, MusicTaskController> entry : tasks.entrySet()) {
                MusicTaskInfo taskData = entry.getValue().getTaskInfo();
                if (taskData.getStatus() > 13) {
                    taskData.setStatus(13);
                    entry.getValue().cancelTransfer();
                    MusicDataManager.getInstance().updateMusicTaskStatus(taskData);
                    for (MusicTaskListener ob : observers) {
                        ob.onTaskChanged(taskData);
                    }
                }
            }
        }
    }

    /**
     * The null check covers calls made before initTasks; after that, null means no request was
     * recorded for the name.
     */
    public MusicDetailInfo getTransferRequest(String listName) {
        if (transferRequests != null) {
            return transferRequests.get(listName);
        } else {
            return null;
        }
    }

    /**
     * Only lists with a controller are returned, not pending entries. The list itself is new, but
     * the task infos in it are the live objects.
     */
    public ArrayList<MusicTaskInfo> getAllTaskData() {
        ArrayList<MusicTaskInfo> taskList = new ArrayList<MusicTaskInfo>();
        for (Entry<String, MusicTaskController> entry : tasks.entrySet()) {
            taskList.add(entry.getValue().getTaskInfo());
        }
        return taskList;
    }

    /**
     * Neither map changes here, so a later resumeOngoingTask restarts the same downloads and
     * transfers.
     */
    public void pauseOngoingTask() {
        TwsLog.d(TAG, "pauseOngoingTask");
        // pause all running download task
        // pause current transferring task
        synchronized (lock) {
            for (Entry<String, MusicTaskController> entry : runningTasks.entrySet()) {
                entry.getValue().pauseDownload();
            }
            for (Entry<String, MusicTaskController> entry : transferringTasks.entrySet()) {
                entry.getValue().pauseTransfer();
            }
        }
    }

    /**
     * An unknown name is only logged. A known one is started and tracked, so pauseOngoingTask,
     * resumeOngoingTask and Wi-Fi reconnection cover it.
     */
    public void doDownload(String listName) {
        MusicTaskController task = tasks.get(listName);
        if(task!=null){
            task.startDownload();
            runningTasks.put(listName, task);
        }
        TwsLog.d(TAG,"doDownload ,list:"+listName+" task:"+task);
    }
    

    public void resumeOngoingTask() {
        TwsLog.d(TAG, "resumeOngoingTask");
        // resume all running download task
        // resume current transferring task
        synchronized (lock) {
            for (Entry<String, MusicTaskController> entry : runningTasks.entrySet()) {
                entry.getValue().startDownload();
            }
            for (Entry<String, MusicTaskController> entry : transferringTasks.entrySet()) {
                entry.getValue().startTransfer();
            }
        }
    }

    /**
     * Removing the list from runningTasks keeps resumeOngoingTask and the connectivity receiver
     * from restarting it.
     */
    public void pauseDownload(String listName) {
        MusicTaskController task = tasks.get(listName);
        if(task!=null){
            task.pauseDownload();
            runningTasks.remove(listName);
        }
        TwsLog.d(TAG,"pauseDownload ,list:"+listName+" task:"+task);
    }

    /**
     * Tracked in transferringTasks so pauseOngoingTask and resumeOngoingTask pause and restart
     * this transfer.
     */
    public void doTransfer(String listName) {
        MusicTaskController task = tasks.get(listName);
        if(task!=null){
            task.startTransfer();
            transferringTasks.put(listName, task);
        }
        TwsLog.d(TAG,"doTransfer ,list:"+listName+" task:"+task);
    }

    /**
     * Only lists with a controller are deleted; a name that is only pending returns at once.
     * Status group 2 clears the transfer list, group 1 deletes the download, and any other group
     * does neither. The list then leaves all three controller maps and storage, and observers get
     * status 0, which is set inside their loop.
     */
    public void deleteMusicTask(String listName) {
        MusicTaskController task = tasks.get(listName);
        TwsLog.d(TAG, "deleteMusicTask_1:" + tasks.size() + " task:" + task);
        if (task == null) {
            return;
        }
        MusicTaskInfo taskData = task.getTaskInfo();
        if (taskData.getStatusGroup() == 2) {
            task.clearTransferList();
        }else if (taskData.getStatusGroup() == 1) {
            task.deleteDownload();
        }
        runningTasks.remove(listName);
        transferringTasks.remove(listName);
        tasks.remove(listName);
        MusicDataManager.getInstance().removePlayList(listName);
        for (MusicTaskListener ob : observers) {
            taskData.setStatus(0);
            ob.onTaskChanged(taskData);
        }
        TwsLog.d(TAG,"deleteMusicTask_2:"+tasks.size());

    }

    /**
     * Acts only while an active network is connected. Downloads in runningTasks restart only on
     * Wi-Fi with a non-empty SSID that lacks the WifiTrans- prefix; other networks change nothing,
     * and losing a connection pauses nothing here.
     */
    private class ConnectivityReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            String intentAction = intent.getAction();
            if (intentAction.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                ConnectivityManager connManager = (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeInfo = connManager.getActiveNetworkInfo();

                // getActiveNetworkInfo returns null when no network is active, which this check
                // covers.
                if (activeInfo != null && activeInfo.isConnected()) {
                    String currentSsid = NetworkUtil.getWifiSsid(context);
                    TwsLog.d(TAG, "current connected wifi ssid = " + currentSsid);
                    // Example: a quoted SSID Home gives true, while a quoted SSID beginning
                    // WifiTrans- gives false, because the check skips the opening quote.
                    boolean resumeDownload;
                    // the SSID is quoted, so the prefix is checked from offset 1
                    if (activeInfo.getType() == ConnectivityManager.TYPE_WIFI
                            && !TextUtils.isEmpty(currentSsid)
                            && !currentSsid.startsWith("WifiTrans-", 1)) {
                        resumeDownload = true;
                    } else {
                        resumeDownload = false;
                    }
                    if(resumeDownload){
                        for (Map.Entry<String, MusicTaskController> entry : runningTasks.entrySet()) {
                            MusicTaskController task = entry.getValue();
                            task.startDownload();
                        }
                    }
                    TwsLog.d(TAG, "onReceive connectivity change resumeDownload:" + resumeDownload
                            + " activeInfo:" + activeInfo.getExtraInfo());
                }
            }
        }
    }

    /**
     * Error type 7 keeps the list in both the download and transfer sets; any other type drops it
     * from both, so pause, resume and reconnection skip it. Types 2, 3 and 5 post their tip at
     * most once per 500 ms each: after a tip at 1000 ms, one at 1300 is dropped (300 is not over
     * 500) and one at 1600 is sent. Types 4 and 8 always post and carry the controller, which is
     * null if the list has left tasks.
     */
    private void showStatePrompt(MusicTaskInfo taskData) {
        if (taskData.getErrorType() != 7) {
            runningTasks.remove(taskData.getListName());
            transferringTasks.remove(taskData.getListName());
        }
        long currentTime = System.currentTimeMillis();
        switch (taskData.getErrorType()) {
            case 2:
                if (currentTime - lastLowSpaceTipTime > 500) {
                    handler.sendEmptyMessage(SDCARD_NO_SPACE);
                    lastLowSpaceTipTime = currentTime;
                }
                break;
            case 3:
                if (currentTime - lastDisconnectTipTime > 500) {
                    handler.sendEmptyMessage(BT_DISCONNECTED_TIP);
                    lastDisconnectTipTime = currentTime;
                }
                break;
            case 4:
                Message retryMsg = handler.obtainMessage(WIFI_RETRY_TIP);
                retryMsg.obj = tasks.get(taskData.getListName());
                handler.sendMessage(retryMsg);
                break;
            case 5:
                if (currentTime - lastNoSpaceTipTime > 500) {
                    handler.sendEmptyMessage(GLASSES_NO_SPACE);
                    lastNoSpaceTipTime = currentTime;
                }
                break;
            case 8:
                Message msg = handler.obtainMessage(WIFI_TRANS_FAIL_TIP);
                msg.obj = tasks.get(taskData.getListName());
                handler.sendMessage(msg);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        TwsLog.d(TAG, "handleMessage :" + msg.what);
        Context context = AppContextHolder.context;
        switch (msg.what) {
            case MUSIC_LIST_REMINDER:
                Toast.makeText(context, context.getString(R.string.recommend_music_transfer_remainder),
                        0).show();
                break;
            case BT_DISCONNECTED_TIP:
                TwsActivity activity1 = ActivityHolder.getInstance().getTopActivity();
                if (activity1 != null) {
                    new AlertDialog.Builder(activity1)
                            .setMessage(R.string.recommend_music_transfer_bt_disconnect_dialog_msg)
                            .setPositiveButton(R.string.recommend_music_transfer_bt_disconnect_dialog_positive, null)
                            .create().show();
                }
                break;
            case GLASSES_NO_SPACE:
                TwsActivity activity2 = ActivityHolder.getInstance().getTopActivity();
                if (activity2 != null) {
                    new AlertDialog.Builder(activity2)
                            .setMessage(R.string.recommend_music_transfer_no_space_dialog_msg)
                            .setPositiveButton(R.string.recommend_music_transfer_no_space_dialog_positive, null).create()
                            .show();
                }
                break;
            case SDCARD_NO_SPACE:
                Toast.makeText(context, context.getString(R.string.recommend_music_sdcard_no_enough_space),
                        0).show();
                break;
            case WIFI_CONNECT_RESULT:
                // taskObserver is reattached before the result is applied, so the status changes
                // it causes reach the manager's maps and observers.
                MusicTaskController task = (MusicTaskController) msg.obj;
                task.setListener(taskObserver);
                task.handleWifiConnectResult(false, msg.arg1);
                break;
            case WIFI_TRANS_FAIL_TIP:
                TwsActivity activity3 = ActivityHolder.getInstance().getTopActivity();
                // In both Wi-Fi failure dialogs, the negative button cancels the transfer and the
                // positive one restarts it; a null controller is skipped and the dialog just
                // closes.
                final MusicTaskController apFailedTask = (MusicTaskController) msg.obj;
                if (activity3 != null) {
                    new AlertDialog.Builder(activity3).setMessage(R.string.recommend_music_wifi_ap_build_fail_dialog_msg)
                            .setNegativeButton(R.string.recommend_music_wifi_ap_build_fail_dialog_negtive,
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            if (apFailedTask != null) {
                                                apFailedTask.cancelTransfer();
                                            }
                                            dialog.dismiss();
                                        }

                                    })
                            .setPositiveButton(R.string.recommend_music_wifi_ap_build_fail_dialog_positive,
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            if (apFailedTask != null) {
                                                apFailedTask.startTransfer();
                                            }
                                            dialog.dismiss();
                                        }
                                    }).create().show();
                }
                break;
            case WIFI_RETRY_TIP:
                TwsActivity activity4 = ActivityHolder.getInstance().getTopActivity();
                final MusicTaskController transferFailedTask = (MusicTaskController) msg.obj;
                if (activity4 != null) {
                    new AlertDialog.Builder(activity4)
                            .setMessage(R.string.recommend_music_wifi_transfer_fail_dialog_msg)
                            .setNegativeButton(R.string.recommend_music_wifi_transfer_fail_dialog_negtive,
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            if (transferFailedTask != null) {
                                                transferFailedTask.cancelTransfer();
                                            }
                                            dialog.dismiss();
                                        }

                                    })
                            .setPositiveButton(R.string.recommend_music_wifi_transfer_fail_dialog_positive,
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            if (transferFailedTask != null) {
                                                transferFailedTask.startTransfer();
                                            }
                                            dialog.dismiss();
                                        }
                                    }).create().show();
                }
                break;

            default:
                break;
        }

        return false;
    }

}
