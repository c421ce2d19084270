/*
 * Static helpers for the transfer screens. They convert protocol (PaceMusic) and local (MusicInfo)
 * records into MusicItem display rows, singly or as lists. They also build remaining-time text
 * from string resources, look up the Wi-Fi band and SSID through WifiManager, clean up song titles
 * and check version strings. No state is kept besides the log tag; fromLocalMusic reads
 * MusicTransferManager's show count at each call.
 */
package com.alvalin.tws.phoneside.musictransfer.bohai;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;

import com.alvalin.protocal.model.music.PaceMusic;
import com.alvalin.tws.phoneside.musictransfer.R;
import com.alvalin.tws.phoneside.musictransfer.business.MusicItem;
import com.alvalin.tws.phoneside.musictransfer.model.MusicInfo;

import java.util.ArrayList;
import java.util.List;

import qrom.component.log.QRomLog;

import tws.component.log.TwsLog;

/**
 * Utilis for music transfer
 */
public class MusicTransferUtils
{
    private static final String tag = MusicTransferUtils.class.getSimpleName();

    /**
     * Returns 1 when the connection frequency lies strictly between 2400 and 2500, 2 when it is
     * -1, and 0 otherwise, including when no frequency was found. Above Lollipop the frequency
     * comes straight from WifiInfo. On older systems the unquoted SSID is matched against the scan
     * results, and the first match supplies the frequency.
     */
    public static int getWifiBand(Context context)
    {
        WifiManager myWifiManager = (WifiManager)
                context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = myWifiManager.getConnectionInfo();
        int freq = 0;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP)
        {
            freq = info.getFrequency();
            TwsLog.i(tag,"onReceive  SDK_INT freq " + freq);
        }
        else
        {
            String ssid = info.getSSID();
            TwsLog.i(tag, "onReceive  ssid " + ssid);
            // Drops the first and last characters, so "net" in quotes becomes net. An SSID of two
            // characters or fewer, or null, yields null; the scan is then skipped and freq stays
            // 0.
            ssid = ssid != null && ssid.length() > 2 ? ssid.substring(1, ssid.length() - 1) : null;
            if (null != ssid)
            {
                for (ScanResult scanResult : myWifiManager.getScanResults())
                {
                    if (scanResult.SSID.equals(ssid))
                    {
                        freq = scanResult.frequency;
                        TwsLog.i(tag, "onReceive  freq " + freq);
                        break;
                    }
                }
            }
        }
        // 2: unknown band, 1: 2.4 GHz band, 0: any other band
        if(freq == -1)
        {
            return 2;
        }

        // For example, 2412 gives 1 and 5180 gives 0.
        return freq > 2400 && freq < 2500 ? 1 : 0;
    }

    /**
     * Builds a display row from a protocol record. The file size goes into the duration slot, the
     * artist into the album slot and the id into the file-size slot. fromPaceMusicList's duration
     * filter therefore tests the record's file size.
     */
    public static MusicItem fromPaceMusic(PaceMusic music)
    {
        MusicItem musicEntity = new MusicItem();

        musicEntity.setDuration(music.getFileSize());
        TwsLog.d(tag, "turnMusicEntity  MusicName : " + music.getMusicName());
        musicEntity.setTitle(music.getMusicName());

        musicEntity.setAlbum(music.getArtistName());

        musicEntity.setFileSize(music.getId());

        return musicEntity;
    }

    /**
     * 本地音乐对象转显示对象
     */
    public static MusicItem fromLocalMusic(MusicInfo musicInfo)
    {
        // Same slot mapping as fromPaceMusic, except that the file-size slot receives
        // MusicTransferManager's show count as read at this call, not an id.
        MusicItem musicEntity = new MusicItem();

        musicEntity.setDuration(musicInfo.getFileSize());
        TwsLog.d(tag, "toMusicEntity  getTitle : " + musicInfo.getTitle());
        musicEntity.setTitle(musicInfo.getTitle());

        musicEntity.setAlbum(musicInfo.getArtist());

        int id = MusicTransferManager.getInstance().getShowMusicCount();
        TwsLog.d(tag, "toMusicEntity  id : " + id);
        musicEntity.setFileSize(id);

        return musicEntity;
    }

    /**
     * Splits seconds into zero-padded hours, minutes and seconds: 3725 gives 01:02:05 and 59 gives
     * 00:00:59.
     */
    private static String formatDuration(long duration)
    {
        long hour = duration / 3600;
        long min = duration / 60 % 60;
        long second = duration % 60;
        String format = "%1$02d:%2$02d:%3$02d";
        return String.format(format, hour, min, second);
    }
	
    /**
     * Chooses a resource by range. 0 or less gives the unknown text. Under 60 seconds and under
     * two hours (7200) pass the hh:mm:ss text into the seconds and minutes strings respectively.
     * Two hours or more gives the out-of-hour string with no value.
     */
    public static String getLeftTimeText(long leftSeconds,Activity activity)
    {
        if (leftSeconds <= 0)
        {
            return activity.getString(R.string.music_transfer_left_time_unknow);
        }
        if (leftSeconds < 60)
        {
            return activity.getString(R.string.music_transfer_left_time_second, formatDuration(leftSeconds));
        }
        else if (leftSeconds < 2 * 60 * 60)
        {
            return activity.getString(R.string.music_transfer_left_time_minute,formatDuration(leftSeconds));
        }
        else
        {
            return activity.getString(R.string.music_transfer_left_time_out_of_hour);
        }
    }


    /**
     * From Jelly Bean MR1 on, a name wrapped in double quotes at both ends has them removed. A
     * name lacking either quote, or any name on older systems, is returned as it is.
     */
    public static String getSsidWithoutQuotes(WifiInfo wifiInfo){
        String ssid = wifiInfo.getSSID();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if ((ssid.startsWith("\"")) && (ssid.endsWith("\""))) {
                ssid = ssid.substring(1, ssid.length() - 1);
            }
        }
        return ssid;
    }

    /**
     * Derives a bare song name from a file-style title. With " - " present, the text after the
     * last hyphen is taken (up to the last dot when ".mp3" appears), trimmed, then cut before the
     * last "(" or, failing that, the last "[". Without " - ", the text before the last dot is
     * kept. For example, "Singer - Song.mp3" and "Song.mp3" both give "Song"; null or empty input
     * gives an empty string.
     */
    public static String parseSongTitle(String songTitle)
    {
        String subTitle = "";
        if (!TextUtils.isEmpty(songTitle))
        {
            try
            {
                if (songTitle.contains(" - "))
                {
                    if (songTitle.contains(".mp3"))
                    {
                        subTitle = songTitle.substring(songTitle.lastIndexOf("-") + 1, songTitle.lastIndexOf(".")).trim();
                    }
                    else
                    {
                        subTitle = songTitle.substring(songTitle.lastIndexOf("-") + 1).trim();
                    }
                    // The cut is not trimmed again, so "A - Song (Live)" gives "Song " with its
                    // trailing space.
                    if (subTitle.contains("(") || subTitle.contains(" ("))
                    {
                        subTitle = subTitle.substring(0, subTitle.lastIndexOf("("));
                    }
                    else if (subTitle.contains("[") || subTitle.contains(" ["))
                    {
                        subTitle = subTitle.substring(0, subTitle.lastIndexOf("["));
                    }
                }
                else
                {
                    // A title without a dot makes lastIndexOf return -1, so substring throws and
                    // the catch returns the whole title.
                    subTitle = songTitle.substring(0, songTitle.lastIndexOf(".")).trim();
                    TwsLog.d(tag, "musicEntitySubTitle  titleStr : " + subTitle);
                }
            }
            catch (Exception e)
            {
                TwsLog.d(tag, "musicEntitySubTitle  Exception : " + e.getMessage());
                subTitle = songTitle;
            }
        }
        return subTitle;
    }

    /**
     * Converts each record and keeps only rows whose duration slot, which holds the record's file
     * size, is non-zero. Null or empty input gives an empty list. The row that is added comes from
     * a second fromPaceMusic call.
     */
    public static ArrayList<MusicItem> fromPaceMusicList(List<PaceMusic> paceMusics)
    {
        ArrayList<MusicItem> musicEntityList;

        TwsLog.d(tag, "turnMusicEntityList paceSize " + (paceMusics == null ? 0 : paceMusics.size()));

        if (paceMusics == null || paceMusics.size() == 0)
        {
            musicEntityList = new ArrayList<MusicItem>(0);
        }
        else
        {
            musicEntityList = new ArrayList<MusicItem>(paceMusics.size());

            for (PaceMusic music : paceMusics)
            {
                MusicItem musicEntity = fromPaceMusic(music);
                TwsLog.d(tag, "turnMusicEntityList muscicEntity " + musicEntity  + " size " + musicEntity.getDuration());

                if (musicEntity != null && musicEntity.getDuration() != 0)
                {
                    TwsLog.d(tag, "turnMusicEntityList add ");
                    musicEntityList.add(fromPaceMusic(music));
                }
            }
        }

        return musicEntityList;
    }

    /**
     * Converts every record in order, without filtering; null or empty input gives an empty list.
     */
    public static ArrayList<MusicItem> fromLocalMusicList(List<MusicInfo> localMusics)
    {
        ArrayList<MusicItem> musicEntityList;

        if (localMusics == null || localMusics.size() == 0)
        {
            musicEntityList = new ArrayList<MusicItem>(0);
        }
        else
        {
            musicEntityList = new ArrayList<MusicItem>(localMusics.size());

            for (MusicInfo music : localMusics)
            {
                musicEntityList.add(fromLocalMusic(music));
            }
        }

        return musicEntityList;
    }

    /**
     * Treats a dotted version as old when its third part parses to a number below 180808, so
     * "1.0.180807" is old and "1.0.180808" is not. Null, empty, fewer than three parts or an
     * unparsable third part all leave the result true.
     */
    public static boolean isOldVersion(String version)
    {
        boolean oldVer = true;
        if(!TextUtils.isEmpty(version))
        {
            try
            {
                String[] parts = version.split("\\.");
                if(parts.length >= 3)
                {
                    long third = Long.parseLong(parts[2]);
                    QRomLog.d(tag,"version : " +  third);
                    oldVer = third < 180808;
                }

            }
            catch (Exception e)
            {
                QRomLog.d(tag,"Exception : " +  version);
            }
        }
        return oldVer;
    }
}
