// Stand-in for the TWS host's CrcFileNameTest: the checksum by which a PACEBOHAI watch knows a
// song's name.
package com.tencent.tws.filetransfermanager.protoband.main;

import java.util.zip.CRC32;

public class CrcFileNameTest {

    /** CRC-32 of the first length bytes of data. */
    public static int calculator(int length, byte[] data) {
        CRC32 crc = new CRC32();
        crc.update(data, 0, length);
        return (int) crc.getValue();
    }
}
