// Stand-in for the outside Bluetooth LE SDK's IPaceProtocal: the requests a PACEBOHAI watch answers
// over Bluetooth LE. SmartBle's implementation answers from standin.StandInWatch.
package com.alvalin.protocal;

import com.alvalin.future.Promise;
import com.alvalin.protocal.model.music.PaceMusic;

import java.util.List;

/**
 * Every request fails with "Got disconnected" while the watch is not connected.
 */
public interface IPaceProtocal {

    /** Tells the watch that a batch of songs starts, ends or failed. */
    enum MusicRefreshPeriod {
        PERIOD_START, PERIOD_END, PERIOD_ERROR
    }

    /** The watch's songs; fails with "read page no data" when it has none. The argument is unused. */
    Promise<List<PaceMusic>> readMusicList(Object arg);

    /** Deletes the songs of the first count ids. */
    Promise<Void> deleteMusics(int[] ids, int count);

    /** Deletes each song whose id and name CRC (CrcFileNameTest of its name's GBK bytes) both match. */
    Promise<Void> deleteMusics(int[] ids, int[] crcs, int count);

    Promise<Void> writeMusicRefresh(MusicRefreshPeriod period);

    /** The watch's free space in KB. */
    Promise<Integer> readDiscSurplus();
}
