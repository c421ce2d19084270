// Stand-in for the TWS host's QRomDownloadUtils: the share of a download that is done.
package com.tencent.tws.util;

import qrom.component.download.QRomDownloadData;

public class QRomDownloadUtils {
    /** downloaded / total, from 0 to 1; 0 while the total is unknown. */
    public static float getProgress(QRomDownloadData data) {
        return data.getTotalSize() > 0 ? (float) data.getDownloadedSize() / data.getTotalSize() : 0f;
    }
}
