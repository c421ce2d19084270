package com.alvalin.tws.phoneside.musictransfer.wup;

import java.util.ArrayList;

import com.alvalin.tws.phoneside.musictransfer.business.MusicItem;
import com.qq.taf.jce.JceInputStream;

import TRom.GetRunMusicListItemsReq;
import TRom.GetRunMusicListItemsRsp;
import TRom.GetRunMusicListItemsRspItem;
import TRom.GetRunMusicListReq;
import TRom.GetRunMusicListRsp;
import TRom.RunMusicItem;
import TRom.RunMusicList;

import qrom.component.wup.apiv2.AsyncWupOption;
import qrom.component.wup.apiv2.WupOption;

import tws.component.log.TwsLog;

public class MusicWupManager {
	
	static {
		TwsLog.v("MusicWupManager", "RUN_TEST_ENV = " + true);
	}
	
	private MusicDataSourceRequester listener;
	private TRom.TextHolder wupConfig = new TRom.TextHolder("runmusic");
	private AsyncWupOption wupOption = new AsyncWupOption(WupOption.WupType.WUP_NORMAL_REQUEST, null);
	
	private MusicWupManager() {}
	
	/**
	 * The holder class builds the instance on first use. Class initialization makes that creation
	 * happen once, even with concurrent callers.
	 */
	public static MusicWupManager getInstance() {
		return SingletonHolder.instance;
	}
	
	private static class SingletonHolder {
		private static MusicWupManager instance = new MusicWupManager();
	}
    
	/**
	 * Asks the "runmusic" service for length lists from startIndex. The listener gets them on a
	 * worker thread, with the number of lists left and the next index, or the failure's code.
	 */
	public void requestMusicLists(int startIndex, int length) {
		GetRunMusicListReq req = new GetRunMusicListReq(null, null, length, startIndex);
		wupOption.request("runmusic", "getRunMusicList", req, new AsyncWupOption.Callback() {
			@Override
			public void onResponse(byte[] data) {
				GetRunMusicListRsp rsp = new GetRunMusicListRsp();
				rsp.readFrom(new JceInputStream(data));
				if (rsp.iRetCode != 0) {
					TwsLog.e("MusicWupManager", "getRunMusicList iRetCode = " + rsp.iRetCode);
					listener.onBaseInfoFailed(rsp.iRetCode);
					return;
				}
				ArrayList<MusicListItem> list = new ArrayList<MusicListItem>();
				if (rsp.vDatas != null) {
					for (RunMusicList runMusicList : rsp.vDatas) {
						MusicListItem item = new MusicListItem();
						item.setId((int) runMusicList.iIndex);
						item.setName(runMusicList.sListName);
						item.setDescription(runMusicList.sListDescription);
						item.setPreviewUrl(runMusicList.sPreviewUrl);
						item.setCoverUrl(runMusicList.sCoverUrl);
						item.setItemIds(runMusicList.vMusicId);
						list.add(item);
					}
				}
				// setListener must have been called first, or this throws NullPointerException.
				listener.onBaseInfoLoaded(list, rsp.iChangeRemains, (int) rsp.iIndex);
			}

			@Override
			public void onError(int code, String message) {
				TwsLog.e("MusicWupManager", "getRunMusicList failed " + code + " " + message);
				listener.onBaseInfoFailed(code);
			}
		});
	}
	
	/**
	 * Asks the "runmusic" service for the songs of the item's list. The listener gets the detail on
	 * a worker thread: the songs found (genre holds the download URL), their total size in bytes and
	 * their count as position. A failure is reported as code 2 (the retry view's).
	 */
	public void sendMusicRequest(final MusicListItem item) {
		GetRunMusicListItemsReq req = new GetRunMusicListItemsReq(null, null, item.getUrls());
		wupOption.request("runmusic", "getRunMusicListItems", req, new AsyncWupOption.Callback() {
			@Override
			public void onResponse(byte[] data) {
				GetRunMusicListItemsRsp rsp = new GetRunMusicListItemsRsp();
				rsp.readFrom(new JceInputStream(data));
				if (rsp.iRetCode != 0) {
					TwsLog.e("MusicWupManager", "getRunMusicListItems iRetCode = " + rsp.iRetCode);
					listener.onDetailFailed(2);
					return;
				}
				MusicDetailInfo detailInfo = new MusicDetailInfo();
				detailInfo.setListItem(item);
				ArrayList<MusicItem> list = new ArrayList<MusicItem>();
				long totalSize = 0;
				if (rsp.vRsp != null) {
					for (GetRunMusicListItemsRspItem rspItem : rsp.vRsp) {
						if (rspItem.iRetCode != 0 || rspItem.stRunMusicItem == null) {
							continue;
						}
						RunMusicItem song = rspItem.stRunMusicItem;
						MusicItem musicItem = new MusicItem();
						musicItem.setTitle(song.sName);
						musicItem.setArtist(song.sSinger);
						musicItem.setAlbum(song.sAlbumName);
						musicItem.setSize(song.lFileSize);
						musicItem.setGenre(song.sUrl);
						musicItem.setFileSize(song.lFileSize);
						musicItem.setTrackIndex((int) song.lDuration);
						list.add(musicItem);
						totalSize += song.lFileSize;
					}
				}
				detailInfo.setTotalSize(totalSize);
				detailInfo.setPosition(list.size());
				detailInfo.setMusicList(list);
				listener.onDetailRequested(detailInfo);
			}

			@Override
			public void onError(int code, String message) {
				TwsLog.e("MusicWupManager", "getRunMusicListItems failed " + code + " " + message);
				listener.onDetailFailed(2);
			}
		});
	}
	
	/**
	 * Replaces any earlier listener without synchronization. Set it before either request method is
	 * called.
	 */
	public void setListener(MusicDataSourceRequester listener) {
		this.listener = listener;
	}
	
}
