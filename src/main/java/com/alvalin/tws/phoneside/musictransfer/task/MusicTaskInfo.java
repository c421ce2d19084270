/*
 * Holds the state of one music list task, which MusicTaskController updates and MusicDataManager
 * stores: a status code, four song lists, progress counters and byte totals. Songs start in
 * pendingList; getNextEntity fixes the head of that list as currentEntity, and addDownloadedEntity
 * or addFailedEntity move it to completedList or failedList and clear currentEntity so the next
 * call picks the next song. The alias methods at the end map MusicDataManager's names onto the
 * same fields.
 */
package com.alvalin.tws.phoneside.musictransfer.task;

import java.util.ArrayList;
import java.util.List;

import com.alvalin.tws.phoneside.musictransfer.business.MusicItem;

/**
 * 任务信息实体
 */
public class MusicTaskInfo {
    private String listName;
    //任务状态，由于界面处逻辑比较简单，所以此处状态不与界面做完全匹配
    private int status = 0;

    //下载任务列表
    private List<MusicItem> pendingList, completedList, cancelledList, failedList;

    private List<String> fileNames;

    //错误类型，{@link #getErrorType}
    private int errorType;

    //当前下载的下标
    private int index;

    //当前传输的下标
    private int count;

    //传输进度
    private int progress;

    //任务总大小
    private long totalSize;
    //已经下载大小 + 节省的下载大小总和
    private long baseSize;
    //已经下载的大小
    private long downloadedSize;

    //当前处理的 Item
    private MusicItem currentEntity;

    //当前url
    private String currentUrl;

    private boolean finished;

    //任务重试下标
    private int retryIndex = -1;
    //恢复任务的下标
    private int resumeIndex = -1;
    /**
     * Separate from the controller's own pause flags; only setPaused and isPaused touch it.
     */
    private boolean paused = false;
    // list id, the listid column
    private int listId;

    public MusicTaskInfo(String listName) {
        this.listName = listName;
    }

    public List<MusicItem> getAllEntities() {
        // New list of pending, then completed, then failed songs; cancelledList is left out, and
        // null lists are skipped, so the result is empty but never null.
        List<MusicItem> list = new ArrayList<MusicItem>();
        if (pendingList != null) {
            list.addAll(pendingList);
        }

        if (completedList != null) {
            list.addAll(completedList);
        }

        if (failedList != null) {
            list.addAll(failedList);
        }

        return list;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public void addDownloadedEntity(MusicItem entity) {
        // completedList is created lazily, but pendingList must already exist. currentEntity is
        // cleared only when it is this exact object.
        if (completedList == null) {
            completedList = new ArrayList<MusicItem>();
        }

        completedList.add(entity);
        pendingList.remove(entity);

        if (entity == currentEntity) {
            currentEntity = null;
        }
    }

    public int getStatusGroup() {
        // Status codes are grouped by tens, e.g. 21 gives 2 and 13 gives 1.
        return status / 10;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setCurrentUrl(String currentUrl) {
        this.currentUrl = currentUrl;
    }

    public void setPendingList(List<MusicItem> pendingList) {
        // Copies the given list, so later changes to the caller's list do not reach the task; null
        // leaves the old list in place.
        if (pendingList != null) {
            this.pendingList = new ArrayList<MusicItem>();
            this.pendingList.addAll(pendingList);
        }
    }

    public void setAllLists(List<MusicItem> pendingList, List<MusicItem> completedList, List<MusicItem> cancelledList, List<MusicItem> failedList) {
        // Keeps the caller's lists themselves, unlike setPendingList, so adds and removes here
        // change them too.
        this.pendingList = pendingList;
        this.completedList = completedList;
        this.cancelledList = cancelledList;
        this.failedList = failedList;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public List<MusicItem> getCompletedEntities() {
        return completedList;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setBaseSize(long baseSize) {
        this.baseSize = baseSize;
    }

    public void addFailedEntity(MusicItem entity) {
        // Same steps as addDownloadedEntity, into failedList.
        if (failedList == null) {
            failedList = new ArrayList<MusicItem>();
        }

        failedList.add(entity);
        pendingList.remove(entity);

        if (entity == currentEntity) {
            currentEntity = null;
        }
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public MusicItem getNextEntity() {
        MusicItem entity = null;
        // While currentEntity is set, every call returns that same song, so the controller sees
        // one song throughout its download; a null or empty pendingList returns null even if
        // currentEntity is still set.
        if (pendingList == null || pendingList.size() == 0) {
            entity = null;
        } else {
            if (currentEntity == null) {
                currentEntity = pendingList.get(0);
            }

            entity = currentEntity;
        }

        return entity;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setDownloadedSize(long downloadedSize) {
        this.downloadedSize = downloadedSize;
    }

    public void setErrorType(int errorType) {
        this.errorType = errorType;
    }

    public MusicItem getCurrentEntity() {
        return currentEntity;
    }

    public void addDownloadedSize(long downloadedSize) {
        // Adds to baseSize rather than downloadedSize; the controller zeroes downloadedSize right
        // after.
        this.baseSize += downloadedSize;
    }

    public int getStatus() {
        return status;
    }

    public String getListName() {
        return listName;
    }

    public int getCount() {
        return count;
    }

    public String getCurrentUrl() {
        return currentUrl;
    }

    public int getProgress() {
        return progress;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public int getErrorType() {
        return errorType;
    }

    public int getIndex() {
        return index;
    }

    public long getTotalTransferred() {
        // Finished bytes plus the bytes of the song in progress.
        return baseSize + downloadedSize;
    }

    public List<String> getFileNames() {
        return fileNames;
    }

    public boolean isPaused() {
        return paused;
    }

    /**
     * The names used by MusicDataManager: name is listName, previewUrl is currentUrl (the icon
     * url), taskCount is progress (addTransfer also puts the song count there, and the task row
     * shows it), runningSize is baseSize (bytes already downloaded).
     */
    public String getName() {
        return listName;
    }

    public String getPreviewUrl() {
        return currentUrl;
    }

    public void setPreviewUrl(String previewUrl) {
        this.currentUrl = previewUrl;
    }

    public int getListId() {
        return listId;
    }

    public void setListId(int listId) {
        this.listId = listId;
    }

    /**
     * By position: not downloaded, downloaded, already on the watch, invalid url.
     */
    public void setTaskLists(List<MusicItem> waitList, List<MusicItem> downloadedList, List<MusicItem> onWatchList, List<MusicItem> invalidList) {
        setAllLists(waitList, downloadedList, onWatchList, invalidList);
    }

    public void setTaskCount(int taskCount) {
        this.progress = taskCount;
    }

    public void setRunningSize(long runningSize) {
        this.baseSize = runningSize;
    }

    public List<MusicItem> getMusicList() {
        return getAllEntities();
    }
}
