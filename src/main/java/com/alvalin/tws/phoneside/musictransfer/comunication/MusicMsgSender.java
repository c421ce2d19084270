/*
 * Encodes music commands and sends them to the currently connected device through MsgSender. Each
 * public method copies MusicInfo fields into a Jce SongInfo, SongInfoList or AvailableSpaceData
 * struct. It then passes the struct with a command number to sendCmd2Watch, which looks up the
 * connected device first. Nothing here waits for a reply; answers such as available space or the
 * song list come back through MusicMsgReceiver's doCommand under the same numbers.
 */
package com.alvalin.tws.phoneside.musictransfer.comunication;

import com.alvalin.tws.phoneside.musictransfer.model.MusicInfo;
import com.qq.taf.jce.JceStruct;
import com.tencent.tws.framework.common.DevMgr;
import com.tencent.tws.framework.common.Device;
import com.tencent.tws.framework.common.MsgSender;
import com.tencent.tws.music.AvailableSpaceData;
import com.tencent.tws.music.SongInfo;
import com.tencent.tws.music.SongInfoList;

import java.util.ArrayList;
import java.util.List;

import tws.component.log.TwsLog;

public class MusicMsgSender {
	private static final String TAG = "MusicMsgSender";
	/**
	 * A zero-length array used only as the lock object for getInstance.
	 */
	private static final byte[] sync_music = new byte[0];
	/**
	 * Marked volatile so that a thread skipping the lock still sees a fully built instance.
	 */
	private static volatile MusicMsgSender g_Instance = null;

	public static MusicMsgSender getInstance() {
		if (g_Instance == null) {
			synchronized (sync_music) {
				if (g_Instance == null) {
					g_Instance = new MusicMsgSender();
				}
			}
		}
		return g_Instance;
	}

	/**
	 * Returns -1 without sending when no device is connected, otherwise the id that sendCmd
	 * returns. Every caller here ignores the result.
	 */
	private long sendCmd2Watch(int msgCmd, JceStruct msg) {
		long ret = -1;
		Device dev = DevMgr.getInstance().connectedDev();
		if (dev == null) {
			return ret;
		}

		ret = MsgSender.getInstance().sendCmd(dev, msgCmd, msg, null);
		TwsLog.d(TAG, String.format("sendCmd2Watch msgId=%s", ret));
		return ret;
	}

	/**
	 * 查询可用空间
	 */
	public void queryAvailableSpace() {
		// Sent empty. The reply is decoded by the receiver's case 234 and reaches onWatchSpace.
		AvailableSpaceData spaceData = new AvailableSpaceData();
		sendCmd2Watch(234, spaceData);
	}

	/**
	 * 刷新多个音乐
	 */
	public void refreshMusics(List<MusicInfo> list) {
		ArrayList<SongInfo> infoList = new ArrayList<SongInfo>();

		// list must not be null. An empty list still sends an empty SongInfoList.
		for (MusicInfo info : list) {
			SongInfo _info = new SongInfo();
			_info.setId(info.getId());
			_info.setTitle(info.getTitle());
			_info.setAlbum(info.getAlbum());
			_info.setDuration(info.getDuration());
			_info.setSize(info.getSize());
			_info.setArtist(info.getArtist());
			_info.setUrl(info.getUrl());
			_info.setPlayList(info.getPlayList());
			infoList.add(_info);
		}

		SongInfoList infoListMsg = new SongInfoList(infoList);
		sendCmd2Watch(229, infoListMsg);
	}

	/**
	 * 刷新单个音乐
	 */
	public void refreshMusic(MusicInfo _info) {
		SongInfo info = new SongInfo();
		info.setId(_info.getId());
		info.setTitle(_info.getTitle());
		info.setAlbum(_info.getAlbum());
		info.setDuration(_info.getDuration());
		info.setSize(_info.getSize());
		info.setArtist(_info.getArtist());
		info.setUrl(_info.getUrl());
		info.setPlayList(_info.getPlayList());
		sendCmd2Watch(231, info);
	}

	/**
	 * 移动音乐，本机到远程
	 */
	public void moveMusic(List<MusicInfo> list) {
		ArrayList<SongInfo> infoList = new ArrayList<SongInfo>();

		for (MusicInfo info : list) {
			SongInfo _info = new SongInfo();
			_info.setId(info.getId());
			_info.setTitle(info.getTitle());
			_info.setAlbum(info.getAlbum());
			_info.setDuration(info.getDuration());
			_info.setSize(info.getSize());
			_info.setArtist(info.getArtist());
			_info.setUrl(info.getUrl());
			_info.setPlayList(info.getPlayList());
			infoList.add(_info);
		}

		SongInfoList infoListMsg = new SongInfoList(infoList);
		sendCmd2Watch(230, infoListMsg);
	}

	/**
	 * 请求手表端接口，等待手表端返回
	 */
	public void getMusic() {
		// The empty SongInfo serves only as a request body. The watch's list arrives as command
		// 232 and goes to onMusicGet.
		SongInfo info = new SongInfo();
		sendCmd2Watch(232, info);
	}

	/**
	 * 删除音乐
	 */
	public void deleteMusic(MusicInfo _info) {
		// All eight fields are sent, not only the id.
		SongInfo info = new SongInfo();
		info.setId(_info.getId());
		info.setTitle(_info.getTitle());
		info.setAlbum(_info.getAlbum());
		info.setDuration(_info.getDuration());
		info.setSize(_info.getSize());
		info.setArtist(_info.getArtist());
		info.setUrl(_info.getUrl());
		info.setPlayList(_info.getPlayList());
		sendCmd2Watch(233, info);
	}
}
