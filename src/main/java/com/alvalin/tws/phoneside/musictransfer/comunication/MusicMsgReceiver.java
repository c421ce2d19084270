/*
 * Decodes music commands that arrive from a connected device and passes them, converted to
 * MusicInfo, to one registered listener. doCommand switches on the command number and reads a
 * Jce-encoded SongInfo, SongInfoList or AvailableSpaceData from the message body. It converts
 * songs with convertSongInfo and calls the matching IMusicCmdListener method. All callers share
 * the one instance from getInstance, and setListener must run before messages arrive or each
 * decoded result is dropped. The command numbers match the ones MusicMsgSender sends.
 */
package com.alvalin.tws.phoneside.musictransfer.comunication;

import com.alvalin.tws.phoneside.musictransfer.model.MusicInfo;
import com.qq.taf.jce.JceInputStream;
import com.tencent.tws.framework.common.Device;
import com.tencent.tws.framework.common.ICommandHandler;
import com.tencent.tws.framework.common.TwsMsg;
import com.tencent.tws.music.AvailableSpaceData;
import com.tencent.tws.music.SongInfo;
import com.tencent.tws.music.SongInfoList;

import java.util.ArrayList;
import java.util.List;

import tws.component.log.TwsLog;

public class MusicMsgReceiver implements ICommandHandler {
	private final String TAG = "MusicMsgReceiver";

	private static MusicMsgReceiver mMusicMsgReceiver = null;
	private static Object g_oLock = new Object();

	/**
	 * There is only one listener. While it is null, every doCommand case still decodes the message
	 * but notifies nobody.
	 */
	private IMusicCmdListener mCmdListener = null;

	/**
	 * 伴音回调接口
	 */
	public interface IMusicCmdListener {
		public void onWatchSpace(long lSpace);

		public void onMusicGet(List<MusicInfo> list);

		public void onSingleMusicRefresh(MusicInfo info);

		public void onMultiMusicRefresh(List<MusicInfo> list);

		public void onMusicDelete(MusicInfo info);

		public void onMusicMove(List<MusicInfo> list);
	}

	/**
	 * Double-checked creation: the second null test, made while holding g_oLock, stops two racing
	 * first callers from both building an instance.
	 */
	public static MusicMsgReceiver getInstance() {
		if (mMusicMsgReceiver == null) {
			synchronized (g_oLock) {
				if (mMusicMsgReceiver == null) {
					mMusicMsgReceiver = new MusicMsgReceiver();
				}
			}
		}
		return mMusicMsgReceiver;
	}

	private MusicMsgReceiver() {
	}

	/**
	 * Copies the eight song fields one to one. MusicMsgSender copies the same fields in the other
	 * direction, so a field added on one side must be added on both.
	 */
	private MusicInfo convertSongInfo(SongInfo info) {
		MusicInfo _info = new MusicInfo();
		_info.setId(info.getId());
		_info.setTitle(info.getTitle());
		_info.setArtist(info.getArtist());
		_info.setAlbum(info.getAlbum());
		_info.setDuration(info.getDuration());
		_info.setSize(info.getSize());
		_info.setUrl(info.getUrl());
		_info.setPlayList(info.getPlayList());
		return _info;
	}

	private ArrayList<MusicInfo> convertSongInfoArray(ArrayList<SongInfo> list) {
		ArrayList<MusicInfo> _list = new ArrayList<MusicInfo>();
		// A message with no list gives an empty list rather than null, so listeners can iterate
		// without a null check.
		if (list != null) {
			for (SongInfo info : list) {
				_list.add(convertSongInfo(info));
			}
		}

		return _list;
	}

	@Override
	public boolean doCommand(TwsMsg msg, Device dev) {
		TwsLog.d(TAG, "doCommand cmd = " + msg.cmd());
		switch (msg.cmd()) {
		// Both 229 and 230 decode a SongInfoList; 229 ends in onMultiMusicRefresh, 230 in onMusicMove.
		case 230: {
			SongInfoList infoList = new SongInfoList();
			JceInputStream input = msg.getInputStreamUTF8();
			infoList.readFrom(input);

			ArrayList<MusicInfo> infos = convertSongInfoArray(infoList
					.getList());
			if (mCmdListener != null)
				mCmdListener.onMusicMove(infos);
		}
			break;

		case 231: {
			SongInfo info = new SongInfo();
			JceInputStream input = msg.getInputStreamUTF8();
			info.readFrom(input);

			MusicInfo _info = convertSongInfo(info);
			if (mCmdListener != null)
				mCmdListener.onSingleMusicRefresh(_info);
		}
			break;

		// Commands 232, 233 and 234 read the body from msgByte starting at startPosOfContent,
		// while 229, 230 and 231 use getInputStreamUTF8.
		case 233: {
			SongInfo info = new SongInfo();
			JceInputStream input = new JceInputStream(msg.msgByte(),
					msg.startPosOfContent());
			info.readFrom(input);

			MusicInfo _info = convertSongInfo(info);
			if (mCmdListener != null)
				mCmdListener.onMusicDelete(_info);
		}
			break;

		case 229: {
			SongInfoList infoList = new SongInfoList();
			JceInputStream input = msg.getInputStreamUTF8();
			infoList.readFrom(input);

			ArrayList<MusicInfo> infos = convertSongInfoArray(infoList
					.getList());
			if (mCmdListener != null)
				mCmdListener.onMultiMusicRefresh(infos);
		}
			break;

		case 232: {
			SongInfoList infoList = new SongInfoList();
			JceInputStream input = new JceInputStream(msg.msgByte(),
					msg.startPosOfContent());
			infoList.readFrom(input);

			ArrayList<MusicInfo> infos = convertSongInfoArray(infoList
					.getList());
			if (mCmdListener != null)
				mCmdListener.onMusicGet(infos);
		}
			break;

		case 234: {		
			AvailableSpaceData spaceData = new AvailableSpaceData();
			JceInputStream input = new JceInputStream(msg.msgByte(),
					msg.startPosOfContent());
			spaceData.readFrom(input);
			long space = spaceData.getSize();
			if (mCmdListener != null)
				mCmdListener.onWatchSpace(space);
		}
			break;
		}
		return false;
	}

	/**
	 * Replaces any earlier listener; passing null stops notifications.
	 */
	public void setListener(IMusicCmdListener l) {
		mCmdListener = l;
	}
}
