package com.alvalin.tws.phoneside.musictransfer.wup;

import java.util.ArrayList;

/**
 * Inputs to the provider: detail requests and list pages, loaded or failed.
 */
public interface MusicDataSourceRequester {
    void onDetailRequested(MusicDetailInfo detailInfo);
    void onDetailFailed(int code);
    void onBaseInfoLoaded(ArrayList<MusicListItem> baseInfoList, int total, int offset);
    void onBaseInfoFailed(int code);
}
