// Stand-in for the outside Bluetooth LE SDK's SmartBle: the phone's Bluetooth LE link to a PACEBOHAI
// watch, here standin.StandInWatch, and the protocol spoken over it.
package com.alvalin;

import com.alvalin.future.Promise;
import com.alvalin.protocal.IPaceProtocal;
import com.alvalin.protocal.model.music.PaceMusic;
import com.tencent.tws.filetransfermanager.protoband.main.CrcFileNameTest;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import standin.StandInWatch;

public class SmartBle {
    private static final String DISCONNECTED = "Got disconnected";
    private static SmartBle instance;

    private final IPaceProtocal protocal = new WatchProtocal();

    public static synchronized SmartBle getInstance() {
        if (instance == null) {
            instance = new SmartBle();
        }
        return instance;
    }

    public boolean isConnect() {
        return StandInWatch.getInstance().isConnected();
    }

    public IPaceProtocal getProtocal() {
        return protocal;
    }

    private static class WatchProtocal implements IPaceProtocal {
        private final StandInWatch watch = StandInWatch.getInstance();

        @Override
        public Promise<List<PaceMusic>> readMusicList(Object arg) {
            if (!watch.isConnected()) {
                return Promise.rejected(DISCONNECTED);
            }
            List<PaceMusic> list = new ArrayList<PaceMusic>();
            for (StandInWatch.Song s : watch.getSongs()) {
                list.add(new PaceMusic((int) s.id, s.title, s.artist, s.file != null ? s.file.length : s.size));
            }
            if (list.isEmpty()) {
                return Promise.rejected("read page no data");
            }
            return Promise.resolved(list);
        }

        @Override
        public Promise<Void> deleteMusics(int[] ids, int count) {
            if (!watch.isConnected()) {
                return Promise.rejected(DISCONNECTED);
            }
            for (int i = 0; i < count; i++) {
                watch.deleteSong(ids[i]);
            }
            return Promise.resolved(null);
        }

        @Override
        public Promise<Void> deleteMusics(int[] ids, int[] crcs, int count) {
            if (!watch.isConnected()) {
                return Promise.rejected(DISCONNECTED);
            }
            for (int i = 0; i < count; i++) {
                for (StandInWatch.Song s : watch.getSongs()) {
                    byte[] name = s.title.getBytes(Charset.forName("GBK"));
                    if (s.id == ids[i] && CrcFileNameTest.calculator(name.length, name) == crcs[i]) {
                        watch.deleteSong(s.id);
                    }
                }
            }
            return Promise.resolved(null);
        }

        @Override
        public Promise<Void> writeMusicRefresh(MusicRefreshPeriod period) {
            return watch.isConnected() ? Promise.<Void>resolved(null) : Promise.<Void>rejected(DISCONNECTED);
        }

        @Override
        public Promise<Integer> readDiscSurplus() {
            if (!watch.isConnected()) {
                return Promise.rejected(DISCONNECTED);
            }
            return Promise.resolved((int) (watch.getFreeBytes() / 1024));
        }
    }
}
