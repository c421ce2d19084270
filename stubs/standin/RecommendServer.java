// Stand-in for the recommended-music server behind the "runmusic" WUP service: a small HTTP server
// on loopback that answers the two requests of the music plug-in from a catalog folder and serves
// that folder's cover images and song files. The request envelope is the one of the
// qrom.component.wup.apiv2.AsyncWupOption stand-in: POST / with the headers Wup-Service and
// Wup-Function and the request struct JCE-encoded as the body; the answer is the response struct
// JCE-encoded (200), or a plain-text error (400 unknown service/function, 500 failure).
// Settings (system properties, read by start()):
//   music.server.port   port to listen on, 0 (default) = any free port; start() sets it to the port
//   music.catalog.dir   the catalog folder, read again on every request:
//     <dir>/<list folder>/           one folder per list; lists go out in folder-name order and the
//                                    folder name is the list's id (sListId)
//       list.properties              name=, description=, cover=<file in this folder>,
//                                    songs=<song id>,<song id>,...   (UTF-8)
//       songs.properties             for each song defined here: <id>.title=, <id>.artist=,
//                                    <id>.album=, <id>.duration=<ms>, <id>.file=<file in this folder>
//       the cover image and the song files
//   A list's songs may be defined in any list folder (song ids are looked up across the catalog).
//   A song's size is its file's length (0 when the file is missing; its URL then answers 404).
//   Files are served at GET /files/<list folder>/<file name>.
package standin;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import TRom.GetRunMusicListItemsReq;
import TRom.GetRunMusicListItemsRsp;
import TRom.GetRunMusicListItemsRspItem;
import TRom.GetRunMusicListReq;
import TRom.GetRunMusicListRsp;
import TRom.RunMusicItem;
import TRom.RunMusicList;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Properties;

public final class RecommendServer {
    public static final String SERVICE = "runmusic";
    public static final String FUNC_LIST = "getRunMusicList";
    public static final String FUNC_ITEMS = "getRunMusicListItems";

    private static HttpServer server;

    private RecommendServer() {
    }

    /**
     * (Re)starts the server from the settings and returns the port it listens on, which is also
     * written back to music.server.port.
     */
    public static synchronized int start() {
        stop();
        int port = Integer.parseInt(System.getProperty("music.server.port", "0"));
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.createContext("/", RecommendServer::handle);
        server.start();
        port = server.getAddress().getPort();
        System.setProperty("music.server.port", String.valueOf(port));
        return port;
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** The port the running server listens on, or -1 when it is stopped. */
    public static synchronized int getPort() {
        return server == null ? -1 : server.getAddress().getPort();
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if ("GET".equals(ex.getRequestMethod()) && path.startsWith("/files/")) {
                serveFile(ex, path.substring("/files/".length()));
            } else if ("POST".equals(ex.getRequestMethod()) && path.equals("/")) {
                answer(ex);
            } else {
                send(ex, 404, "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            send(ex, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void answer(HttpExchange ex) throws IOException {
        String service = ex.getRequestHeaders().getFirst("Wup-Service");
        String func = ex.getRequestHeaders().getFirst("Wup-Function");
        byte[] body;
        try (InputStream in = ex.getRequestBody()) {
            body = in.readAllBytes();
        }
        JceStruct rsp;
        if (SERVICE.equals(service) && FUNC_LIST.equals(func)) {
            GetRunMusicListReq req = new GetRunMusicListReq();
            req.readFrom(new JceInputStream(body));
            rsp = lists(req);
        } else if (SERVICE.equals(service) && FUNC_ITEMS.equals(func)) {
            GetRunMusicListItemsReq req = new GetRunMusicListItemsReq();
            req.readFrom(new JceInputStream(body));
            rsp = items(req);
        } else {
            send(ex, 400, ("unknown request " + service + "/" + func).getBytes(StandardCharsets.UTF_8));
            return;
        }
        JceOutputStream out = new JceOutputStream();
        rsp.writeTo(out);
        send(ex, 200, out.toByteArray());
    }

    /** One page of lists: iBatchSize lists from iIndex; iIndex of the answer is the next index. */
    private static GetRunMusicListRsp lists(GetRunMusicListReq req) throws IOException {
        File[] folders = listFolders();
        int from = (int) Math.min(Math.max(req.iIndex, 0), folders.length);
        int to = (int) Math.min(from + Math.max(req.iBatchSize, 0), folders.length);
        ArrayList<RunMusicList> page = new ArrayList<RunMusicList>();
        for (int i = from; i < to; i++) {
            Properties p = load(new File(folders[i], "list.properties"));
            RunMusicList list = new RunMusicList();
            list.sListId = folders[i].getName();
            list.sListName = p.getProperty("name", folders[i].getName());
            list.sListDescription = p.getProperty("description", "");
            list.sCoverUrl = fileUrl(folders[i], p.getProperty("cover", ""));
            list.sPreviewUrl = list.sCoverUrl;
            list.vMusicId = new ArrayList<String>();
            for (String id : p.getProperty("songs", "").split(",")) {
                if (!id.trim().isEmpty()) {
                    list.vMusicId.add(id.trim());
                }
            }
            list.iIndex = i;
            page.add(list);
        }
        return new GetRunMusicListRsp(0, to, page, folders.length - to);
    }

    /** The songs in the order of the ids; an unknown id gets an entry with iRetCode 1. */
    private static GetRunMusicListItemsRsp items(GetRunMusicListItemsReq req) throws IOException {
        ArrayList<GetRunMusicListItemsRspItem> found = new ArrayList<GetRunMusicListItemsRspItem>();
        if (req.vMusicId != null) {
            for (String id : req.vMusicId) {
                RunMusicItem song = findSong(id);
                found.add(new GetRunMusicListItemsRspItem(song == null ? 1 : 0, song));
            }
        }
        return new GetRunMusicListItemsRsp(0, found);
    }

    private static RunMusicItem findSong(String id) throws IOException {
        for (File folder : listFolders()) {
            Properties p = load(new File(folder, "songs.properties"));
            String fileName = p.getProperty(id + ".file");
            if (fileName == null) {
                continue;
            }
            RunMusicItem song = new RunMusicItem();
            song.sItemId = id;
            song.sUrl = fileUrl(folder, fileName);
            song.sName = p.getProperty(id + ".title", "");
            song.sSinger = p.getProperty(id + ".artist", "");
            song.sAlbumName = p.getProperty(id + ".album", "");
            song.lDuration = Long.parseLong(p.getProperty(id + ".duration", "0"));
            song.lFileSize = new File(folder, fileName).length();
            return song;
        }
        return null;
    }

    private static File[] listFolders() {
        File[] folders = new File(System.getProperty("music.catalog.dir", "")).listFiles(
                f -> new File(f, "list.properties").isFile());
        if (folders == null) {
            return new File[0];
        }
        Arrays.sort(folders);
        return folders;
    }

    private static Properties load(File file) throws IOException {
        Properties p = new Properties();
        if (file.isFile()) {
            try (Reader r = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
                p.load(r);
            }
        }
        return p;
    }

    private static String fileUrl(File folder, String fileName) {
        try {
            return new URI("http", null, "127.0.0.1", getPort(), "/files/" + folder.getName() + "/" + fileName,
                    null, null).toASCIIString();
        } catch (URISyntaxException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static void serveFile(HttpExchange ex, String relative) throws IOException {
        File root = new File(System.getProperty("music.catalog.dir", "")).getCanonicalFile();
        File file = new File(root, relative).getCanonicalFile();
        if (!file.isFile() || !file.toPath().startsWith(root.toPath())) {
            send(ex, 404, "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        ex.sendResponseHeaders(200, file.length());
        try (OutputStream out = ex.getResponseBody()) {
            Files.copy(file.toPath(), out);
        }
    }

    private static void send(HttpExchange ex, int code, byte[] body) throws IOException {
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
