/*
 * Drives one music list task through two phases: downloading its pending songs one at a time
 * through QRomDownloadManager, then handing the downloaded songs to TransferManager to send them.
 * Download callbacks arrive on downloadObserver, which moves each finished or 404 song in the
 * shared MusicTaskInfo and calls performNextDownload until no pending song remains. The task then
 * takes status 13 and startTransfer asks MusicTaskManager for a Wi-Fi connection;
 * handleWifiConnectResult later starts performTransfer on result 0, and transfer events come back
 * on transferCallback. Every status change goes through updateStatus or notifyErrorEvent, which
 * notify the listener first and store the task only when the status code changed.
 */
package com.alvalin.tws.phoneside.musictransfer.task;

import android.content.Context;
import android.text.TextUtils;

import com.alvalin.tws.phoneside.musictransfer.business.MusicBusiness;
import com.alvalin.tws.phoneside.musictransfer.business.MusicController;
import com.alvalin.tws.phoneside.musictransfer.business.MusicItem;
import com.alvalin.tws.phoneside.musictransfer.business.transfer.DeleteListener;
import com.alvalin.tws.phoneside.musictransfer.business.transfer.TransferManager;
import com.alvalin.tws.phoneside.musictransfer.model.MusicInfo;
import com.alvalin.tws.phoneside.musictransfer.db.MusicDataManager;
import com.alvalin.tws.phoneside.musictransfer.util.CyclicIdGenerator;
import com.alvalin.tws.phoneside.musictransfer.util.FileNameParser;
import com.alvalin.tws.phoneside.musictransfer.util.FileUtils;
import com.tencent.tws.phoneside.download.store.QRomDownloadManager;
import com.tencent.tws.util.QRomDownloadUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import qrom.component.download.QRomDownloadData;
import qrom.component.download.QRomDownloadTaskObserver;

import tws.component.log.TwsLog;

/**
 * 歌曲任务控制类，负责任务的下载与传输
 */
public class MusicTaskController {
    /**
     * Static, so one lock covers every controller: id allocation and transfer start in
     * performTransfer never interleave between two lists.
     */
    private static Object transferLock = new Object();
    private Context context;
    private QRomDownloadManager downloadManager;
    private MusicTaskInfo taskInfo;
    /**
     * Per-list folder under MusicTaskManager.recommendMusicDir; finished songs always end up here
     * and deleteDownloadFiles empties it.
     */
    private String downloadDir;
    /**
     * Set by pauseDownload and deleteDownload, cleared by startDownload; only performNextDownload
     * reads it, so a song that finishes after a pause does not start the next one.
     */
    private boolean paused = false;
    /**
     * Id of this task's transfer in TransferManager; -1 means none is active, so performTransfer
     * starts a new one, while any other value makes it resume. cancelTransfer resets it,
     * pauseTransfer keeps it.
     */
    private long serialId = -1;
    /**
     * Set by pauseTransfer and cancelTransfer, cleared by startTransfer; while true, Wi-Fi results
     * are ignored and each progress callback ends in status 22.
     */
    private boolean transferPaused = false;
    private MusicTaskListener listener;

    public MusicTaskController(Context context, MusicTaskInfo taskInfo) {
        this.context = context;
        this.taskInfo = taskInfo;
        // For example a root of /a/music and list name Run give /a/music/Run.
        downloadDir = MusicTaskManager.recommendMusicDir + File.separator + taskInfo.getListName();
        downloadManager = QRomDownloadManager.getInstance(this.context);
    }

    /**
     * items 为当前操作的列表
     */
    private ArrayList<MusicInfo> convertToTransferItems(List<MusicItem> items, String listName) {
        // One MusicInfo per item, in the same order; the local file path is carried in the genre
        // field, as clearTransferList carries the device id there.
        ArrayList<MusicInfo> transferItems = new ArrayList<MusicInfo>();

        for (MusicItem fileItem : items) {
            MusicInfo info = new MusicInfo();
            info.setListName(listName);
            info.setTitle(fileItem.getTitle());
            info.setGenre(fileItem.getFilePath());
            info.setArtist(fileItem.getArtist());
            info.setAlbum(fileItem.getAlbum());
            info.setTrackIndex(fileItem.getTrackIndex());
            info.setId(fileItem.getId());
            info.setSize(fileItem.getSize());
            transferItems.add(info);
        }

        return transferItems;
    }

    /**
     * 创建下载任务阶段qdl参数处理
     */

    private QRomDownloadData createDownloadData(Context context, String url) {
        // An empty or null url yields no download data.
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        // checkHasDownloaded always returns null after deleting any existing record for the url,
        // so a fresh data object is always built below.
        QRomDownloadData taskData = checkHasDownloaded(context, url);
        if (taskData == null) {
            taskData = buildDownloadData(context, url, downloadDir);

            // Auto-rename is off in buildDownloadData, so the target name is fixed; any file
            // already at that path is deleted before the download is queued.
            File file = new File(taskData.getFileFolder(), taskData.getFileName());
            if (file.exists()) {
                TwsLog.e("MusicTask", "addDownload() file exists, delete this file, file is " + file.getPath() + ", url is " + url);
                file.delete();
            }

            TwsLog.v("MusicTask", "addNewTask(), url = " + url);
        }
        return taskData;
    }

    /**
     * The name parsed from the url serves as both title and file name inside rootDir, and the url
     * is kept again as the extra string; the patch flag and network rule 2 go to the downloader
     * unchanged.
     */
    private QRomDownloadData buildDownloadData(Context context, String url, String rootDir) {
        String fileName = getFileNameFromUrl(url);

        QRomDownloadData downloadData = new QRomDownloadData();
        downloadData.setFileFolder(rootDir);
        downloadData.setUrl(url);
        downloadData.setTitle(fileName);
        downloadData.setFileName(fileName);
        downloadData.setIsAutoRename(false);
        downloadData.setExtraStr(url);
        downloadData.setIsPatch(true);
        downloadData.setNetWorkRule(2);

        return downloadData;
    }

    /**
     * 更新任务状态
     * 对外告知
     */
    private void updateStatus(int status) {
        // Always marks the task unfinished and notifies the listener, even when the status repeats
        // (every status 2 download callback re-sends 11), but rewrites the stored task only when
        // the code changed.
        int oldStatus = taskInfo.getStatus();
        taskInfo.setStatus(status);
        taskInfo.setFinished(false);
        this.notifyListener();
        if (status != oldStatus) {
            MusicDataManager.getInstance().updateMusicTaskStatus(taskInfo);
        }
    }

    /**
     * 告知错误类型,当不得不告知失败时
     * 对外告知
     */
    private void notifyErrorEvent(int errorStatus, int type) {
        TwsLog.v("MusicTask", "notifyErrorEvent errorStatus:" + errorStatus + " type:" + type + " mMusicTaskListener:" + listener);
        // Same notify-then-store order as updateStatus, with finished set and the error type
        // recorded; a second error with the same status but a new type reaches the listener
        // without a store write.
        int oldStatus = taskInfo.getStatus();
        taskInfo.setFinished(true);
        taskInfo.setStatus(errorStatus);
        taskInfo.setErrorType(type);
        this.notifyListener();
        if (errorStatus != oldStatus) {
            MusicDataManager.getInstance().updateMusicTaskStatus(taskInfo);
        }
    }

    /**
     * 任务下载
     */
    private void startDownloadTask(String url) {
        // A record the downloader still holds for this url is resumed and the observer re-attached
        // by its id; otherwise a fresh record is built and added with the observer.
        QRomDownloadData downloadData = downloadManager.getTaskDataByUrl(url);
        if (downloadData != null) {
            downloadManager.resumeTask(downloadData);
            downloadManager.addTaskObserver(downloadData.getId(), downloadObserver);
        } else {
            downloadData = createDownloadData(context, url);
            downloadManager.addNewTask(downloadData, downloadObserver);
        }
    }

    /*
     * 将下载好的文件拷贝到任务下载目录
     */
    private void copyFileToDownloadDir(String sourceDir, String destDir, String sourceName) {
        // Creates downloadDir if needed and removes any same-named file, then copies
        // sourceDir/sourceName into it.
        File file = new File(downloadDir);

        if (!file.exists()) {
            file.mkdirs();
        }

        File destFile = new File(downloadDir, sourceName);

        if (destFile.exists()) {
            destFile.delete();
        }

        try {
            destFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }

        File sourceFile = new File(sourceDir, sourceName);
        // Any IOException while opening, reading or writing is only printed, so handleTaskState
        // still records the destination path after a failed copy.
        try {
            FileInputStream in = new FileInputStream(sourceFile);
            BufferedInputStream bufIn = new BufferedInputStream(in);
            FileOutputStream out = new FileOutputStream(destFile);
            BufferedOutputStream bufOut = new BufferedOutputStream(out);

            int len;
            // 5 KB chunks; read returns -1 at end of file, and each write covers only the len
            // bytes actually read.
            byte[] bytes = new byte[5 * 1024];
            while ((len = bufIn.read(bytes)) != -1) {
                bufOut.write(bytes, 0, len);
            }
            bufOut.flush();
            bufIn.close();
            bufOut.close();
            out.close();
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public MusicTaskInfo getTaskInfo() {
        return taskInfo;
    }

    public void setListener(MusicTaskListener listener) {
        this.listener = listener;
    }

    public void handleWifiConnectResult(boolean isTimeout, int result) {
        // Ignored while transferPaused is true, so a result arriving after pauseTransfer or
        // cancelTransfer does not restart sending. A timeout and results 1 to 5 all end in status
        // 22 with type 8, result 0 starts or resumes the transfer, and any other result changes
        // nothing.
        TwsLog.d("MusicTask", "handleWifiConnectResult status:" + result + " mPauseTransfer:" + transferPaused + " isTimeout:" + isTimeout);
        if (!transferPaused) {
            if (isTimeout) {
                notifyErrorEvent(22, 8);
            } else {
                switch (result) {
                    case 0:
                        this.performTransfer();
                        break;
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                        notifyErrorEvent(22, 8);
                        break;
                }
            }
        }
    }

    /*
     * 主要提供外接入
     */
    public void startDownload() {
        // Cleared first so performNextDownload keeps chaining songs after a resume.
        paused = false;
        MusicItem item = taskInfo.getNextEntity();
        TwsLog.d("MusicTask", "startDowload entity: " + (item == null ? null : item.getTitle()));

        // No pending song means every song is already downloaded or failed, so the task jumps to
        // status 13 and straight into startTransfer.
        if (item == null) {
            TwsLog.e("MusicTask", "startDowload url = null");
            updateStatus(13);
            startTransfer();
        } else {
            int status = taskInfo.getStatus();
            // Only status 12 or the initial 0 may start downloading; any other status is logged
            // and left as it is. The item's genre field holds the download url.
            if (status == 12 || status == 0) {
                startDownloadTask(item.getGenre());
                updateStatus(10);
            } else {
                TwsLog.e("MusicTask", "startDowload status error current status is " + status);
            }
        }
    }

    public void pauseDownload() {
        // Set even when nothing is cancelled below, so a song completing later still stops the
        // chain in performNextDownload.
        paused = true;
        int status = taskInfo.getStatus();
        MusicItem item = taskInfo.getNextEntity();

        if (item == null) {
            TwsLog.e("MusicTask", "pauseDownload error not task in download state");
        } else {
            String url = item.getGenre();
            // A live download exists only in status 10 or 11; the task then ends in status 12 with
            // type 7, one of the two statuses startDownload accepts, so it can be resumed.
            if (status == 10 || status == 11) {
                QRomDownloadData downloadData = downloadManager.getTaskDataByUrl(url);
                if (downloadData != null) {
                    downloadManager.cancelTask(downloadData.getId());
                } else {
                    TwsLog.e("MusicTask", "pauseDownload QRomDownloadData ==null " + url);
                }
                notifyErrorEvent(12, 7);
            } else {
                TwsLog.e("MusicTask", "pauseDownload status error current status is " + status);
            }
        }
    }

    public void deleteDownload() {
        TwsLog.d("MusicTask", "deleteDownload :" + taskInfo.getListName());
        // The flag keeps a completion that is already in flight from starting another song.
        paused = true;
        MusicItem item = taskInfo.getNextEntity();
        // At status 13 every song is downloaded: no song, no downloader record.
        QRomDownloadData downloadData = item == null ? null : downloadManager.getTaskDataByUrl(item.getGenre());
        if (downloadData != null) {
            // Detaching the observer before deleting keeps callbacks for the removed record away
            // from handleTaskState.
            downloadManager.removeTaskObserver(downloadData.getId());
            downloadManager.deleteTask(downloadData.getId(), true);
        }
        deleteDownloadFiles();
        // Back to status 0, which startDownload accepts.
        updateStatus(0);
    }


    public void startTransfer() {
        TwsLog.d("MusicTask", "startTransfer mPauseTransfer:" + transferPaused);
        // Cleared here so handleWifiConnectResult acts on the result of the request made below.
        transferPaused = false;
        List<MusicItem> completedEntities = taskInfo.getCompletedEntities();
        // With a null or empty completed list the task goes straight to status 23, the same status
        // onComplete sets.
        if (completedEntities == null || completedEntities.size() == 0) {
            //不唤醒wifi直接退出
            updateStatus(23);
        } else if (!MusicController.getInstance().isConnected()) {
            // Not connected: the task stops at status 22 with type 3 before any Wi-Fi request.
            TwsLog.w("MusicTask", "startTransfer bt disconnect mSerialId:" + serialId);
            notifyErrorEvent(22, 3);
        } else {
            int status = taskInfo.getStatus();
            // Only 13 or 22, the status every transfer error path sets, may start a transfer, so a
            // stopped transfer can be retried; 20 is reported before the Wi-Fi request, and a
            // refused request becomes status 22 with type 9.
            if (status == 13 || status == 22) {
                updateStatus(20);
                if (!MusicTaskManager.getInstance().handleWifiConnect(this)) {
                    notifyErrorEvent(22, 9);
                }
            } else {
                TwsLog.e("MusicTask", "startTransfer error current status is " + status);
            }
        }
    }

    public void pauseTransfer() {
        // serialId is kept, so the next performTransfer resumes the same TransferManager transfer;
        // status 22 lets startTransfer be called again.
        transferPaused = true;
        TransferManager.getInstance().pauseTransfer(serialId);
        notifyErrorEvent(22, 7);
    }

    public void cancelTransfer() {
        // Unlike pauseTransfer this drops serialId to -1, so a later performTransfer starts a new
        // transfer with a new id; no status is reported here, callers such as onError and
        // clearTransferList set it.
        transferPaused = true;
        TransferManager.getInstance().cancelTransfer(serialId);
        serialId = -1;
    }

    public void clearTransferList() {
        // Cancels first, then asks MusicController to delete every song of this list from the
        // device, one MusicInfo each with the device id in the genre field, then removes local
        // files and resets to status 0.
        this.cancelTransfer();
        String listName = taskInfo.getListName();
        // 删除手环就立马更新
        for (MusicItem fileItem : MusicBusiness.getInstance().getMusicListInfo(listName).getMusicItems()) {
            MusicInfo musicInfo = new MusicInfo();
            musicInfo.setListName(listName);
            musicInfo.setTitle(fileItem.getTitle());
            musicInfo.setGenre(fileItem.getDeviceId());
            musicInfo.setArtist(fileItem.getArtist());
            musicInfo.setAlbum(fileItem.getAlbum());
            musicInfo.setTrackIndex(fileItem.getTrackIndex());
            musicInfo.setId(fileItem.getId());
            musicInfo.setSize(fileItem.getSize());

            MusicController.getInstance().deleteMusic(musicInfo);
        }

        deleteDownloadFiles();
        updateStatus(0);
    }

    @Override
    public String toString() {
        // Object's default form adds the class name and identity hash, so two controllers for the
        // same list print differently.
        return taskInfo.toString() + super.toString();
    }

    private void notifyListener() {
        // Called synchronously on the thread that caused the change, with the shared taskInfo
        // object itself rather than a copy.
        if (listener != null) {
            listener.onTaskChanged(taskInfo);
        }
    }

    private void performNextDownload() {
        // Runs after a song finishes or fails with 404; checking the pause first makes a pause
        // requested during that download end at status 12 type 7 instead of starting the next
        // song.
        if (paused) {
            notifyErrorEvent(12, 7);
        } else {
            MusicItem item = taskInfo.getNextEntity();
            // Returns the new head of pendingList, since moving the last song to completed or
            // failed cleared currentEntity.
            if (item != null) {
                startDownloadTask(item.getGenre());
            } else {
                // 全部下载完成
                TwsLog.d("MusicTask", "performNextDownload complete startTransfer:" + taskInfo.getListName());
                // Status 13 must be set before startTransfer, which only proceeds from 13 or 22.
                updateStatus(13);
                startTransfer();
            }
        }
    }

    private String getFileNameFromUrl(String url) {
        // Falls back to FileNameParser when FileUtils finds no name; otherwise keeps only what
        // follows the last "fsname=", e.g. "get?fsname=song.mp3" has the marker at 4, so 4 + 7 =
        // 11 and the result is "song.mp3".
        String fileName = FileUtils.getFileName(url);
        if (TextUtils.isEmpty(fileName)) {
            fileName = FileNameParser.parseFileName(url);
        } else {
            int index = fileName.lastIndexOf("fsname=");
            if (-1 != index) {
                index = index + 7;
                fileName = fileName.substring(index);
            }
        }

        TwsLog.v("MusicTask", "getFileNameFromUrl() fileName is " + fileName + ", url is " + url);
        return fileName;
    }

    private QRomDownloadData checkHasDownloaded(Context context, String url) {
        QRomDownloadData downloadData = null;
        QRomDownloadManager downloadManager = QRomDownloadManager.getInstance(context);
        downloadData = downloadManager.getTaskDataByUrl(url);
        TwsLog.i("MusicTask", "checkHasDownloaded() taskData1 = " + downloadData);
        if (downloadData != null) {
            downloadManager.deleteTask(downloadData.getId(), false);
            downloadData = null;
        }
        return downloadData;
    }

    private void deleteDownloadFiles() {
        TwsLog.d("MusicTask", "deleteDowloadFiles " + downloadDir);
        // Deletes each entry directly inside downloadDir, then the folder; File.delete does not
        // remove a non-empty subfolder, so in that case the folder stays.
        File file = new File(downloadDir);
        if (file.exists()) {
            File[] files = file.listFiles();
            for (File f : files) {
                f.delete();
            }
            file.delete();
        }
    }

    private void performTransfer() {
        // A serialId other than -1 means a transfer was started and not cancelled, so it is
        // resumed rather than started twice.
        if (serialId != -1) {
            TransferManager.getInstance().resumeTransfer(serialId);
            TwsLog.w("MusicTask", "startTransfer already start mSerialId:" + serialId);
        } else {
            synchronized (transferLock) {
                serialId = CyclicIdGenerator.getInstance().nextId();
                // Sends the completed songs as they are now; startTransfer already checked that
                // this list is not empty.
                ArrayList<MusicInfo> infoItems = convertToTransferItems(taskInfo.getCompletedEntities(), taskInfo.getListName());
                TransferManager.getInstance().startTransfer(serialId, infoItems, transferCallback);
                TwsLog.d("MusicTask", "performTransfer list:" + taskInfo.getListName() + " mSerialId:" + serialId);
            }
        }
    }

    /**
     * 下载任务监听类
     */
    private QRomDownloadTaskObserver downloadObserver = new QRomDownloadTaskObserver() {

        @Override
        public void onTaskStateChanged(QRomDownloadData downloadData) {
            if (downloadData == null) {
                TwsLog.w("MusicTask", "onTaskStateChanged() downloadData is NULL");
                return;
            }
            handleTaskState(downloadData);
        }

        private void handleTaskState(QRomDownloadData downloadData) {
            // Acts on currentEntity, which getNextEntity fixed before this download was started.
            String fileName = downloadData.getFileName();
            int status = downloadData.getStatus();
            // Scaled to a whole percentage for the log line only.
            int progress = (int) (QRomDownloadUtils.getProgress(downloadData) * 100);
            MusicItem entity = taskInfo.getCurrentEntity();
            TwsLog.i("MusicTask", "onTaskStateChanged() list :" + taskInfo.getListName() + " status is : " + status + ", progress = " + progress + ", fileName = " + fileName);

            switch (status) {
                // Each callback stores the current song's bytes and reports 11; updateStatus
                // notifies every time but stores only on the first.
                case 2:
                    taskInfo.setDownloadedSize(downloadData.getDownloadedSize());
                    updateStatus(11);
                    break;
                case 4:
                    TwsLog.d("MusicTask", "DOWNLOAD_STATE_FAILED url:" + downloadData.getUrl() + "  rspcode:" + downloadData.getRspCode() + " errorCode:" + downloadData.getErrCode());
                    // A 404 is treated as a lasting miss: the song is marked checked, saved, moved
                    // to the failed list and its record dropped, and the chain goes on. Error code
                    // 2 and every other failure stop the task at status 12 with types 2 and 1,
                    // which startDownload can restart.
                    if (downloadData.getRspCode() == 404) {
                        entity.setChecked(true);
                        MusicDataManager.getInstance().updateMusicTaskData(taskInfo, entity);
                        taskInfo.addFailedEntity(entity);
                        // 删除downloader相关记录
                        downloadManager.deleteTask(downloadData.getId(), false);
                        performNextDownload();
                    } else if (downloadData.getErrCode() == 2) {
                        notifyErrorEvent(12, 2);
                    } else {
                        notifyErrorEvent(12, 1);
                    }
                    break;
                case 5:
                    // Ends the same way as pauseDownload, status 12 with type 7.
                    notifyErrorEvent(12, 7);
                    break;

                case 3:
                    // 下载目录与任务目录不一致时拷贝到任务目录
                    String sourceDir = downloadData.getFileFolder();
                    // Compared ignoring case; when the folders match, the file is already in
                    // place.
                    if (!sourceDir.equalsIgnoreCase(downloadDir)) {
                        copyFileToDownloadDir(sourceDir, downloadDir, fileName);
                    }
                    // The stored path always points into downloadDir, whether or not a copy was
                    // made.
                    String filePath = downloadDir + File.separator + fileName;
                    TwsLog.d("MusicTask", "download url : " + filePath);

                    entity.setFilePath(filePath);
                    entity.setState(1);

                    MusicDataManager.getInstance().updateMusicTaskData(taskInfo, entity);

                    // Moves the song from pending to completed and clears currentEntity, so the
                    // next getNextEntity picks the next song.
                    taskInfo.addDownloadedEntity(entity);

                    // Finished bytes move into baseSize and the per-song counter resets, so
                    // getTotalTransferred keeps counting across songs, e.g. 3 MB done plus 1 MB in
                    // progress gives 4 MB.
                    taskInfo.addDownloadedSize(downloadData.getDownloadedSize());
                    taskInfo.setDownloadedSize(0);
                    // 任务完成删除
                    downloadManager.deleteTask(downloadData.getId(), false);

                    performNextDownload();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 歌曲传送结果监听
     */
    private DeleteListener transferCallback = new DeleteListener() {
        @Override
        public void onProgress(int count, String url, String deviceId) {
            // count serves as both progress and index; each call reports 21 and stores a new
            // MusicItem holding only state 2, the sent url and the device id.
            TwsLog.d("MusicTask", "onProgress listName :" + taskInfo.getListName() + " count:" + count + " curSendUrl:" + url);
            taskInfo.setProgress(count);
            taskInfo.setIndex(count);
            updateStatus(21);
            MusicItem entity = new MusicItem();
            entity.setState(2);
            entity.setFilePath(url);
            entity.setDeviceId(deviceId);
            MusicDataManager.getInstance().updateMusicTaskData(taskInfo, entity);
            // A pause requested while a song was in flight is reported after that song's progress,
            // so the final status is 22 rather than the 21 just set.
            if (transferPaused) {
                notifyErrorEvent(22, 7);
            }
        }

        @Override
        public void onError(int errorcode, int count) {
            TwsLog.d("MusicTask", "onError listName :" + taskInfo.getListName() + " count:" + count + " errorCode:" + errorcode + " mSerialId:" + serialId);
            // No space cancels, dropping serialId so a retry starts over, and ends with type 5;
            // any other error pauses, keeping serialId for a resume. pauseTransfer already reports
            // type 7, so the listener sees two events and the last type is 4.
            if (errorcode == TransferManager.ERROR_NO_SPACE) {
                cancelTransfer();
                notifyErrorEvent(22, 5);
            } else {
                pauseTransfer();
                notifyErrorEvent(22, 4);
            }
        }

        @Override
        public void onComplete(int count) {
            TwsLog.d("MusicTask", "onComplete listName :" + taskInfo.getListName() + " count:" + count);
            // Local copies are deleted once all songs are sent; the task is stored again after
            // updateStatus, so the new progress count is written even when the status was already
            // 23.
            deleteDownloadFiles();
            taskInfo.setProgress(count);
            updateStatus(23);
            MusicDataManager.getInstance().updateMusicTaskStatus(taskInfo);
            MusicController.getInstance().queryAvailableSpace();
        }

        @Override
        public void onCancel(int count) {
            TwsLog.d("MusicTask", "onCancel listName :" + taskInfo.getListName() + " count:" + count);
            // Completion and cancel both end with a fresh space query.
            MusicController.getInstance().queryAvailableSpace();
        }
    };
}
