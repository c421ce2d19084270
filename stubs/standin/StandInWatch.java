// Stand-in for the smart watch itself (a device): one in-process watch behind the TWS host
// stand-ins (commands 229-234 through MsgSender/MsgDispatcher, files through FileTransferManager,
// the Wi-Fi link through WifiConnectManager) and the PACEBOHAI stand-ins (Bluetooth LE through
// com.alvalin.SmartBle, the Wi-Fi pipe through FileTransferManagerV2).
// Settings (system properties, read at creation and by reset()):
//   watch.connected    true|false, default true
//   watch.songs        "playlist|title|artist|sizeBytes;..." songs at start, default none
//   watch.capacity     total storage in bytes, default 4294967296
//   watch.wifi.result  result code 1-5 that every Wi-Fi link build fails with, default none
package standin;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.tencent.tws.framework.common.Device;
import com.tencent.tws.framework.common.MsgDispatcher;
import com.tencent.tws.framework.common.TwsMsg;
import com.tencent.tws.framework.global.GlobalObj;
import com.tencent.tws.music.AvailableSpaceData;
import com.tencent.tws.music.SongInfo;
import com.tencent.tws.music.SongInfoList;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class StandInWatch {
    public static final String ACTION_CONNECTED = "Action.Tws.device_connected";
    public static final String ACTION_DISCONNECTED = "Action.Tws.device_passive_disconnected";
    /** Songs sent without a list name go here. */
    public static final String PERSONAL_LIST = "personalplaylist";
    /** Where files sent to the watch are kept. */
    public static final String MUSIC_DIR = "/music/";

    /** One song on the watch. The watch assigns id, unique for the watch's lifetime (until reset). */
    public static final class Song {
        public long id;
        public String title;
        public String artist;
        public String album;
        public long duration;
        public long size;
        public String url;
        public String playList;
        /** The bytes of the song's file, when one was sent; else null. */
        public byte[] file;

        private Song copy() {
            Song s = new Song();
            s.id = id;
            s.title = title;
            s.artist = artist;
            s.album = album;
            s.duration = duration;
            s.size = size;
            s.url = url;
            s.playList = playList;
            s.file = file;
            return s;
        }

        /** Storage the song takes: its file's length if it has one, else its size. */
        private long used() {
            return file != null ? file.length : size;
        }
    }

    private static StandInWatch instance;

    private final Device device = new Device("StandInWatch-0001");
    /** Lists in creation order; a list goes when its last song goes. */
    private final LinkedHashMap<String, ArrayList<Song>> lists = new LinkedHashMap<String, ArrayList<Song>>();
    /** Files sent that no song holds yet, by watch path. */
    private final LinkedHashMap<String, byte[]> looseFiles = new LinkedHashMap<String, byte[]>();
    private long capacity;
    private long lastSongId;
    private boolean connected;
    private boolean everConnected;
    private boolean wifiLinked;
    private int forcedWifiResult;
    private boolean announced;
    /** Raised by reset(), so that an announcement posted before it is dropped. */
    private int generation;

    private StandInWatch() {
        load();
    }

    public static synchronized StandInWatch getInstance() {
        if (instance == null) {
            instance = new StandInWatch();
        }
        return instance;
    }

    /** Forgets everything and re-reads the settings; announces the connection if the host is up. */
    public void reset() {
        synchronized (this) {
            generation++;
            load();
        }
        if (GlobalObj.g_appContext != null) {
            onHostStarted();
        }
    }

    private void load() {
        lists.clear();
        looseFiles.clear();
        lastSongId = 0;
        wifiLinked = false;
        announced = false;
        connected = Boolean.parseBoolean(System.getProperty("watch.connected", "true"));
        everConnected = connected;
        capacity = Long.parseLong(System.getProperty("watch.capacity", "4294967296"));
        forcedWifiResult = Integer.parseInt(System.getProperty("watch.wifi.result", "0"));
        for (String entry : System.getProperty("watch.songs", "").split(";")) {
            if (entry.trim().isEmpty()) {
                continue;
            }
            String[] f = entry.split("\\|", -1);
            String title = f.length > 1 ? f[1].trim() : "";
            addSong(f[0].trim(), title, f.length > 2 ? f[2].trim() : "", "", 0,
                    f.length > 3 ? Long.parseLong(f[3].trim()) : 0, MUSIC_DIR + title + ".mp3");
        }
    }

    // ---- connection ----

    public synchronized boolean isConnected() {
        return connected;
    }

    public Device device() {
        return device;
    }

    /** The watch's device when it is or was connected since the last reset, else null. */
    public synchronized Device lastConnectedDevice() {
        return everConnected ? device : null;
    }

    /**
     * Connects or disconnects the watch and broadcasts ACTION_CONNECTED or ACTION_DISCONNECTED on
     * GlobalObj.g_appContext. Disconnecting also takes the Wi-Fi link down.
     */
    public void setConnected(boolean c) {
        synchronized (this) {
            connected = c;
            if (c) {
                everConnected = true;
                announced = true;
            } else {
                wifiLinked = false;
            }
        }
        broadcast(c ? ACTION_CONNECTED : ACTION_DISCONNECTED);
    }

    /**
     * The host side is up (called by MsgDispatcher when a plug-in registers): if the watch is
     * connected and has not announced it since the last reset, posts ACTION_CONNECTED on the main
     * looper.
     */
    public void onHostStarted() {
        final int gen;
        synchronized (this) {
            if (announced || !connected) {
                return;
            }
            gen = generation;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                synchronized (StandInWatch.this) {
                    if (gen != generation || announced || !connected) {
                        return;
                    }
                    announced = true;
                }
                broadcast(ACTION_CONNECTED);
            }
        });
    }

    private void broadcast(String action) {
        Context context = GlobalObj.g_appContext;
        if (context != null) {
            context.sendBroadcast(new Intent(action));
        }
    }

    // ---- Wi-Fi link (WifiConnectManager) ----

    /**
     * Builds the Wi-Fi link and returns the result code: watch.wifi.result when set (1-5),
     * else 1 (Bluetooth error) when the watch is not connected, else 0 and the link is up.
     */
    public synchronized int linkWifi() {
        int result = forcedWifiResult != 0 ? forcedWifiResult : (connected ? 0 : 1);
        wifiLinked = result == 0;
        return result;
    }

    public synchronized boolean isWifiLinked() {
        return wifiLinked;
    }

    public synchronized void setWifiLinked(boolean linked) {
        wifiLinked = linked;
    }

    // ---- storage ----

    public synchronized long getCapacity() {
        return capacity;
    }

    /** capacity - (songs' sizes, or their files' lengths) - files no song holds; not below 0. */
    public synchronized long getFreeBytes() {
        long used = 0;
        for (ArrayList<Song> songs : lists.values()) {
            for (Song s : songs) {
                used += s.used();
            }
        }
        for (byte[] f : looseFiles.values()) {
            used += f.length;
        }
        return Math.max(0, capacity - used);
    }

    /**
     * Keeps a sent file as MUSIC_DIR + name (replacing one of that name) and returns that path. A
     * song whose url is that path, or ends with "/" + name, takes the file.
     */
    public synchronized String storeFile(String name, byte[] data) {
        String path = MUSIC_DIR + name;
        for (ArrayList<Song> songs : lists.values()) {
            for (Song s : songs) {
                if (matches(s.url, path)) {
                    s.file = data;
                    looseFiles.remove(path);
                    return path;
                }
            }
        }
        looseFiles.put(path, data);
        return path;
    }

    /** The file kept at watchPath, whether a song holds it or not, or null. */
    public synchronized byte[] getFile(String watchPath) {
        for (ArrayList<Song> songs : lists.values()) {
            for (Song s : songs) {
                if (s.file != null && matches(s.url, watchPath)) {
                    return s.file;
                }
            }
        }
        return looseFiles.get(watchPath);
    }

    private static boolean matches(String url, String path) {
        return url != null && !url.isEmpty()
                && (url.equals(path) || url.endsWith(path.substring(path.lastIndexOf('/'))));
    }

    // ---- songs (also the API for the Bluetooth LE stand-ins) ----

    /** Copies of all songs, grouped by list in list order. */
    public synchronized List<Song> getSongs() {
        ArrayList<Song> all = new ArrayList<Song>();
        for (ArrayList<Song> songs : lists.values()) {
            for (Song s : songs) {
                all.add(s.copy());
            }
        }
        return all;
    }

    /** Copies of one list's songs; empty when there is no such list. */
    public synchronized List<Song> getSongs(String playList) {
        ArrayList<Song> result = new ArrayList<Song>();
        ArrayList<Song> songs = lists.get(playList);
        if (songs != null) {
            for (Song s : songs) {
                result.add(s.copy());
            }
        }
        return result;
    }

    public synchronized List<String> getPlayLists() {
        return new ArrayList<String>(lists.keySet());
    }

    /**
     * Adds a song to playList (PERSONAL_LIST when empty), creating the list, and returns a copy of
     * it with the id the watch gave it. A song of the same title (ignoring case) already in the
     * list is kept and returned instead. A file already sent to the song's url joins the song.
     */
    public synchronized Song addSong(String playList, String title, String artist, String album,
            long duration, long size, String url) {
        if (playList == null || playList.isEmpty()) {
            playList = PERSONAL_LIST;
        }
        ArrayList<Song> songs = lists.get(playList);
        if (songs == null) {
            songs = new ArrayList<Song>();
            lists.put(playList, songs);
        }
        for (Song s : songs) {
            if (s.title.equalsIgnoreCase(title)) {
                return s.copy();
            }
        }
        Song s = new Song();
        s.id = ++lastSongId;
        s.title = title;
        s.artist = artist;
        s.album = album;
        s.duration = duration;
        s.size = size;
        s.url = url;
        s.playList = playList;
        for (Iterator<Map.Entry<String, byte[]>> it = looseFiles.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, byte[]> e = it.next();
            if (matches(url, e.getKey())) {
                s.file = e.getValue();
                it.remove();
                break;
            }
        }
        songs.add(s);
        return s.copy();
    }

    /** Removes the song of that id (and its file); false when there is none. */
    public synchronized boolean deleteSong(long id) {
        for (ArrayList<Song> songs : lists.values()) {
            for (Song s : songs) {
                if (s.id == id) {
                    remove(s);
                    return true;
                }
            }
        }
        return false;
    }

    /** Removes the first song of that title (ignoring case) from playList; returns it, or null. */
    public synchronized Song removeSong(String playList, String title) {
        ArrayList<Song> songs = lists.get(playList);
        if (songs != null) {
            for (Song s : songs) {
                if (s.title.equalsIgnoreCase(title)) {
                    remove(s);
                    return s.copy();
                }
            }
        }
        return null;
    }

    private void remove(Song s) {
        ArrayList<Song> songs = lists.get(s.playList);
        songs.remove(s);
        if (songs.isEmpty()) {
            lists.remove(s.playList);
        }
    }

    // ---- the music commands (MsgSender) ----

    /**
     * Answers a command the phone sent; the reply, same command id, goes to MsgDispatcher on the
     * main looper after this returns. 232: all songs, grouped by list, list name on each song;
     * 233: removes the (playList, title) song and echoes it (the request when none matched);
     * 234: free bytes; 231: adds the song and echoes it; 230, 229: adds each song and echoes them.
     * Added songs are echoed as the watch keeps them (its id; the kept song for a duplicate title).
     */
    public void onCommand(TwsMsg msg) {
        int cmd = msg.cmd();
        switch (cmd) {
            case 232: {
                ArrayList<SongInfo> infos = new ArrayList<SongInfo>();
                for (Song s : getSongs()) {
                    infos.add(toInfo(s));
                }
                reply(new TwsMsg(cmd, new SongInfoList(infos)));
                break;
            }
            case 233: {
                SongInfo req = new SongInfo();
                req.readFrom(msg.getInputStreamUTF8());
                Song removed = removeSong(req.getPlayList(), req.getTitle());
                reply(new TwsMsg(cmd, removed != null ? toInfo(removed) : req));
                break;
            }
            case 234: {
                AvailableSpaceData space = new AvailableSpaceData();
                space.setSize(getFreeBytes());
                reply(new TwsMsg(cmd, space));
                break;
            }
            case 231: {
                SongInfo req = new SongInfo();
                req.readFrom(msg.getInputStreamUTF8());
                reply(new TwsMsg(cmd, toInfo(add(req))));
                break;
            }
            case 230:
            case 229: {
                SongInfoList req = new SongInfoList();
                req.readFrom(msg.getInputStreamUTF8());
                ArrayList<SongInfo> infos = new ArrayList<SongInfo>();
                if (req.getList() != null) {
                    for (SongInfo info : req.getList()) {
                        infos.add(toInfo(add(info)));
                    }
                }
                reply(new TwsMsg(cmd, new SongInfoList(infos)));
                break;
            }
            default:
                break;
        }
    }

    private Song add(SongInfo info) {
        return addSong(info.getPlayList(), info.getTitle(), info.getArtist(), info.getAlbum(), info.getDuration(),
                info.getSize(), info.getUrl());
    }

    private static SongInfo toInfo(Song s) {
        SongInfo info = new SongInfo();
        info.setId(s.id);
        info.setTitle(s.title);
        info.setArtist(s.artist);
        info.setAlbum(s.album);
        info.setDuration(s.duration);
        info.setSize(s.size);
        info.setUrl(s.url);
        info.setPlayList(s.playList);
        return info;
    }

    private void reply(final TwsMsg msg) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                MsgDispatcher.getInstance().dispatchRecvMsg(msg, device);
            }
        });
    }
}
