/*
 * Checks that the run-music list structs come back equal after being written to JCE bytes and read
 * into fresh instances. The inputs include edge values: non-ASCII text, empty strings and lists,
 * negative numbers, Long.MAX_VALUE, Integer.MIN_VALUE and a null nested item. One test also reads
 * a stream that has one known field and one unknown tag, and expects defaults for the fields that
 * are absent.
 */
package TRom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

public class JceRoundTripTest {

    /** Writes in through the JCE stand-in and reads the bytes back into out. */
    private static <T extends JceStruct> T roundTrip(JceStruct in, T out) {
        JceOutputStream os = new JceOutputStream();
        in.writeTo(os);
        // The target must be a fresh instance; readFrom fills its fields from the bytes.
        out.readFrom(new JceInputStream(os.toByteArray()));
        return out;
    }

    private static ArrayList<String> list(String... s) {
        return new ArrayList<String>(Arrays.asList(s));
    }

    /**
     * Two calls with the same n build equal items, which lets the expected value be rebuilt later
     * and compared.
     */
    private static RunMusicItem item(int n) {
        return new RunMusicItem("id" + n, "http://h/" + n + ".mp3", "song \u6b4c" + n, "singer", 1000L * n,
                "album", "a" + n, "cover", "lyrics", 1500000000000L + n, "zh", 4000000L + n, 1L, Long.MAX_VALUE);
    }

    @Test
    public void listRequestAndResponse() {
        GetRunMusicListReq req = new GetRunMusicListReq(new RomBaseInfo(), new RomAccountInfo(), 6L, 12L);
        assertEquals(req, roundTrip(req, new GetRunMusicListReq()));

        ArrayList<RunMusicList> lists = new ArrayList<RunMusicList>();
        lists.add(new RunMusicList("1", "\u79c1\u4eba list", "desc", "http://h/p.png", "http://h/c.png",
                list("m1", "m2", ""), 2, 10L, 20L, 7L));
        // This list is built from empty strings, an empty id list and negative numbers.
        lists.add(new RunMusicList("2", "empty", "", "", "", new ArrayList<String>(), -1, -5L, 0L, 8L));
        GetRunMusicListRsp rsp = new GetRunMusicListRsp(0, 18L, lists, 3);
        GetRunMusicListRsp back = roundTrip(rsp, new GetRunMusicListRsp());
        assertEquals(rsp, back);
        // The id list is also compared directly, beyond the struct's equals.
        assertEquals(lists.get(0).vMusicId, back.vDatas.get(0).vMusicId);
    }

    @Test
    public void itemsRequestAndResponse() {
        GetRunMusicListItemsReq req = new GetRunMusicListItemsReq(new RomBaseInfo(), new RomAccountInfo(),
                list("m1", "m2", "m3"));
        assertEquals(req, roundTrip(req, new GetRunMusicListItemsReq()));

        ArrayList<GetRunMusicListItemsRspItem> items = new ArrayList<GetRunMusicListItemsRspItem>();
        items.add(new GetRunMusicListItemsRspItem(0, item(1)));
        items.add(new GetRunMusicListItemsRspItem(0, item(2)));
        // An entry carrying a code and a null item must read back with a null item.
        items.add(new GetRunMusicListItemsRspItem(404, null));
        GetRunMusicListItemsRsp rsp = new GetRunMusicListItemsRsp(Integer.MIN_VALUE, items);
        GetRunMusicListItemsRsp back = roundTrip(rsp, new GetRunMusicListItemsRsp());
        assertEquals(rsp, back);
        assertEquals(item(2), back.vRsp.get(1).stRunMusicItem);
        assertNull(back.vRsp.get(2).stRunMusicItem);
    }

    @Test
    public void absentOptionalFieldsReadAsDefaults() {
        JceOutputStream os = new JceOutputStream();
        // Only tag 3 (iIndex) and tag 9 are written. The reader has to skip tag 9, and iBatchSize
        // is expected to keep 10.
        os.write(7L, 3);
        os.write("unknown field", 9);
        GetRunMusicListReq req = new GetRunMusicListReq();
        req.readFrom(new JceInputStream(os.toByteArray()));
        assertEquals(10L, req.iBatchSize);
        assertEquals(7L, req.iIndex);
        assertNull(req.stRomBaseInfo);
        assertNull(req.stAccoutInfo);
    }
}
