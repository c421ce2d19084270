package com.alvalin.tws.phoneside.musictransfer.wup;

import java.util.ArrayList;

/**
 * Inputs to the provider: detail requests (or their failure) and newly loaded list pages.
 */
public interface MusicDataSourceRequester {
    void onDetailRequested(MusicDetailInfo detailInfo);
    void onDetailFailed(int code);
    void onBaseInfoLoaded(ArrayList<MusicListItem> baseInfoList, int total, int offset);
}
