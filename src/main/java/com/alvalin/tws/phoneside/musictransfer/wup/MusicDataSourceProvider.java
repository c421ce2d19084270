/*
 * Singleton hub between MusicWupManager replies, MusicTaskManager task changes and one
 * MusicDataSourceListener. On construction it registers as a task observer and as the wup
 * listener. Loaded list pages are cached in musicListItems and stamped with task status. A detail
 * request is stored as currentDetail, stamped from its task and reported. Each later task change
 * re-stamps every cached item, and the current detail, whose list name matches ignoring case, then
 * pushes the updates on. clear drops both caches.
 */
package com.alvalin.tws.phoneside.musictransfer.wup;

import com.alvalin.tws.phoneside.musictransfer.business.MusicItem;
import com.alvalin.tws.phoneside.musictransfer.task.MusicTaskInfo;
import com.alvalin.tws.phoneside.musictransfer.task.MusicTaskListener;
import com.alvalin.tws.phoneside.musictransfer.task.MusicTaskManager;
import com.alvalin.tws.phoneside.musictransfer.util.FileUtils;

import java.util.ArrayList;
import java.util.List;

import tws.component.log.TwsLog;

public class MusicDataSourceProvider implements MusicDataSourceRequester, MusicTaskListener {
    /**
     * Every callback calls this without a null check, so it has to be set before replies or task
     * changes arrive.
     */
    private MusicDataSourceListener listener;

    /**
     * Every list item loaded since the last clear, across pages; null until the first page
     * arrives.
     */
    private List<MusicListItem> musicListItems;
    /**
     * Last requested detail, kept so that later task changes can update it.
     */
    private MusicDetailInfo currentDetail;

    private static class SingletonHolder {
        private static MusicDataSourceProvider instance = new MusicDataSourceProvider();
    }

    public static MusicDataSourceProvider getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * With no task for the list the status is 0; otherwise the task's status is copied.
     */
    private void updateItemFromTask(MusicListItem item, MusicTaskInfo mti) {
        if (mti == null) {
            item.setStatus(0);
        } else {
            item.setStatus(mti.getStatus());
        }
    }

    /**
     * Copies the transferred total and the task index (as status) onto the detail. From task
     * status 13 on, songs whose url file name is among the task's reported file names are marked
     * checked. Without a task the detail is left untouched.
     */
    private void updateDetailFromTask(MusicDetailInfo detailInfo, MusicTaskInfo mti) {
        if (null != mti) {
            detailInfo.setDownloadedSize(mti.getTotalTransferred());
            detailInfo.setStatus(mti.getIndex());

            // from status 13 on, the task reports the files with invalid urls
            if (mti.getStatus() >= 13) {
                List<String> fileNames = mti.getFileNames();
                int size = null == fileNames ? 0 : fileNames.size();
                TwsLog.d("MusicDataSourceProvider", "invalid url " + size);
                List<MusicItem> paceMusics = detailInfo.getMusicList();
                if (fileNames != null && fileNames.size() > 0 && null != paceMusics && paceMusics.size() > 0) {
                    for (MusicItem musicItem : paceMusics) {
                        // genre holds the song's url; the task reports its file name
                        if (fileNames.contains(FileUtils.getFileName(musicItem.getGenre()))) {
                            musicItem.setChecked(true);
                        }
                    }
                }
            }
        }
    }

    public void setListener(MusicDataSourceListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDetailRequested(MusicDetailInfo detailInfo) {
        this.currentDetail = detailInfo;

        MusicListItem item = currentDetail.getListItem();

        MusicTaskManager taskManager = MusicTaskManager.getInstance();

        // Tasks are looked up by list name.
        MusicTaskInfo mti = taskManager.getTaskData(item.getListName());
        updateItemFromTask(item, mti);
        updateDetailFromTask(detailInfo, mti);
        listener.onDetailLoaded(detailInfo);
        TwsLog.d("MusicDataSourceProvider", "MusicDataSourceProvider detailInfo = " + detailInfo.toString());
    }

    @Override
    public void onDetailFailed(int code) {
        listener.onDetailFailed(code);
    }

    @Override
    public void onTaskChanged(MusicTaskInfo task) {
        TwsLog.d("MusicDataSourceProvider", "onTaskStateChanged listname : " + task.getListName());
        // Every cached item with a matching name is updated, so a list loaded on two pages has
        // both copies refreshed.
        if (musicListItems != null) {
            for (MusicListItem item : musicListItems) {
                if (item.getListName().equalsIgnoreCase(task.getListName())) {

                    updateItemFromTask(item, task);
                    listener.onListItemUpdated(item);
                }
            }
        }

        if (currentDetail != null) {
            MusicListItem item = currentDetail.getListItem();
            if (item.getListName().equalsIgnoreCase(task.getListName())) {
                TwsLog.d("MusicDataSourceProvider", "onRunMusicListDetailUpdated listname : " + task.getListName() + " status :" + task.getStatus() + "downloadsize:" + task.getTotalTransferred());
                updateItemFromTask(item, task);
                updateDetailFromTask(currentDetail, task);
                listener.onDetailUpdated(currentDetail);
            }
        }
    }

    @Override
    public void onBaseInfoLoaded(ArrayList<MusicListItem> baseInfoList, int total, int offset) {
        // Pages are appended, not replaced, so the cache grows until clear. Items are stamped
        // before the listener sees them.
        if (null == musicListItems) {
            musicListItems = new ArrayList<MusicListItem>();
        }

        musicListItems.addAll(baseInfoList);
        MusicTaskManager taskManager = MusicTaskManager.getInstance();
        for (MusicListItem item : baseInfoList) {
            MusicTaskInfo mti = taskManager.getTaskData(item.getListName());
            updateItemFromTask(item, mti);
        }
        listener.onBaseInfoLoaded(baseInfoList, total, offset);
        TwsLog.i("MusicDataSourceProvider", "MusicDataSourceProvider baseInfoList = " + baseInfoList.toString());
    }

    @Override
    public void onBaseInfoFailed(int code) {
        listener.onBaseInfoFailed(code);
    }

    /**
     * Called from the manager's destroy. Afterwards task changes update nothing until a new page
     * or detail arrives.
     */
    public void clear() {
        if (musicListItems != null) {
            musicListItems.clear();
            musicListItems = null;
        }
        currentDetail = null;
    }

    /**
     * The first getInstance call therefore also subscribes to task changes and wup replies.
     */
    private MusicDataSourceProvider() {
        MusicTaskManager.getInstance().addTaskObserver(this);
        MusicWupManager.getInstance().setListener(this);
    }
}
