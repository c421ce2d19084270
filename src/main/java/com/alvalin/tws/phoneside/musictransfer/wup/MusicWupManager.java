package com.alvalin.tws.phoneside.musictransfer.wup;

import java.util.ArrayList;

import com.alvalin.tws.phoneside.musictransfer.business.MusicItem;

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
	 * Always delivers the same five playlist entries, whatever startIndex and length are. The
	 * listener gets them with the fixed values 0 and 11.
	 */
	public void pushTestSongs(int startIndex, int length) {
		ArrayList<MusicListItem> list = new ArrayList<MusicListItem>();
		
		MusicListItem item = new MusicListItem();
		item.setListName("running for free");
		item.setTitle("http://img3.3lian.com/2006/007/04/248.jpg");
		item.setArtist("http://img3.3lian.com/2006/007/04/248.jpg");
		item.setAlbum("懒散的细胞再一次得到释放，每一个人跑步都目标不同，有人跑步是为了减压，有人跑步是为了开心，你是为了什么？");
		list.add(item);
		
		item = new MusicListItem();
		item.setListName("时尚运动必备节奏");
		item.setTitle("http://img3.3lian.com/2006/007/05/423.jpg");
		item.setArtist("http://img3.3lian.com/2006/007/05/423.jpg");
		item.setAlbum("懒散的细胞再一次得到释放，每一个人跑步都目标不同，有人跑步是为了减压，有人跑步是为了开心，你是为了什么？");
		list.add(item);
		
		item = new MusicListItem();
		item.setListName("越冬越运动好身材虐出来");
		item.setTitle("http://img3.3lian.com/2006/007/01/055.jpg");
		item.setArtist("http://img3.3lian.com/2006/007/01/055.jpg");
		item.setAlbum("懒散的细胞再一次得到释放，每一个人跑步都目标不同，有人跑步是为了减压，有人跑步是为了开心，你是为了什么？");
		list.add(item);
		
		item = new MusicListItem();
		item.setListName("运动无极限");
		item.setTitle("http://img3.3lian.com/2006/007/04/244.jpg");
		item.setArtist("http://img3.3lian.com/2006/007/04/244.jpg");
		item.setAlbum("懒散的细胞再一次得到释放，每一个人跑步都目标不同，有人跑步是为了减压，有人跑步是为了开心，你是为了什么？");
		list.add(item);
		
		item = new MusicListItem();
		item.setListName("非一般的感觉");
		item.setTitle("http://img3.3lian.com/2006/007/04/303.jpg");
		item.setArtist("http://img3.3lian.com/2006/007/04/303.jpg");
		item.setAlbum("懒散的细胞再一次得到释放，每一个人跑步都目标不同，有人跑步是为了减压，有人跑步是为了开心，你是为了什么？");
		list.add(item);
		
		// setListener must have been called first, or this throws NullPointerException. The
		// callback runs on the caller's thread before this method returns.
		listener.onBaseInfoLoaded(list, 0, 11);
	}
	
	/**
	 * Wraps the given item with five fixed tracks of duration 10000 each and a position of 5. The
	 * result goes straight to the listener, so the same precondition on setListener applies.
	 */
	public void sendMusicRequest(MusicListItem item) {
		MusicDetailInfo detailInfo = new MusicDetailInfo();
		detailInfo.setListItem(item);
		ArrayList<MusicItem> list = new ArrayList<MusicItem>();
		
		MusicItem musicItem = new MusicItem();
		musicItem.setTitle("Second Hand Heart");
		musicItem.setAlbum("Dam Im");
		musicItem.setDuration(10000L);
		list.add(musicItem);
		
		musicItem = new MusicItem();
		musicItem.setTitle("Yellow");
		musicItem.setAlbum("Walk The Moon");
		musicItem.setDuration(10000L);
		list.add(musicItem);
		
		musicItem = new MusicItem();
		musicItem.setTitle("Sugar");
		musicItem.setAlbum("Enrique Iglesias");
		musicItem.setDuration(10000L);
		list.add(musicItem);
		
		musicItem = new MusicItem();
		musicItem.setTitle("I Will Be Back");
		musicItem.setAlbum("DEnrique Iglesias");
		musicItem.setDuration(10000L);
		list.add(musicItem);
		
		musicItem = new MusicItem();
		musicItem.setTitle("Second Hand Heart");
		musicItem.setAlbum("Enrique Iglesias");
		musicItem.setDuration(10000L);
		list.add(musicItem);
		
		// 50000 is the sum of the five track durations, 5 × 10000.
		detailInfo.setTotalSize(50000L);
		detailInfo.setPosition(5);
		detailInfo.setMusicList(list);
		listener.onDetailRequested(detailInfo);
	}
	
	/**
	 * Replaces any earlier listener without synchronization. Set it before either push method is
	 * called.
	 */
	public void setListener(MusicDataSourceRequester listener) {
		this.listener = listener;
	}
	
}
