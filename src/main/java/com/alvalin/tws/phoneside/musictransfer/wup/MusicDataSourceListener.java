package com.alvalin.tws.phoneside.musictransfer.wup;

import java.util.ArrayList;

/**
 * Receives list pages (or their failure), per-item status changes, and detail loads, failures
 * and updates.
 */
public interface MusicDataSourceListener {
    void onBaseInfoLoaded(ArrayList<MusicListItem> baseInfoList, int total, int offset);
    void onBaseInfoFailed(int code);
    void onListItemUpdated(MusicListItem listItem);
    void onDetailLoaded(MusicDetailInfo detailInfo);
    void onDetailFailed(int code);

    void onDetailUpdated(MusicDetailInfo detailInfo);
}
