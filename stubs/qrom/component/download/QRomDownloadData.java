// Stand-in for the QRom downloader's QRomDownloadData: one download's request and state.
// Status: 1 started, 2 downloading, 3 complete, 4 failed (rspCode: HTTP code, 404 also for a
// missing file: URL; errCode 1), 5 cancelled.
package qrom.component.download;

public class QRomDownloadData {
    private int id;
    private String fileFolder;
    private String url;
    private String title;
    private String fileName;
    private boolean isAutoRename;
    private String extraStr;
    private boolean isPatch;
    private int netWorkRule;
    private volatile int status;
    private volatile long downloadedSize;
    private volatile long totalSize;
    private volatile int rspCode;
    private volatile int errCode;

    public QRomDownloadData() {
    }

    /** A snapshot of other, as observers are given it. */
    public QRomDownloadData(QRomDownloadData other) {
        id = other.id;
        fileFolder = other.fileFolder;
        url = other.url;
        title = other.title;
        fileName = other.fileName;
        isAutoRename = other.isAutoRename;
        extraStr = other.extraStr;
        isPatch = other.isPatch;
        netWorkRule = other.netWorkRule;
        status = other.status;
        downloadedSize = other.downloadedSize;
        totalSize = other.totalSize;
        rspCode = other.rspCode;
        errCode = other.errCode;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getFileFolder() {
        return fileFolder;
    }

    public void setFileFolder(String fileFolder) {
        this.fileFolder = fileFolder;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /** Not used: the file is always written as folder/fileName. */
    public void setIsAutoRename(boolean isAutoRename) {
        this.isAutoRename = isAutoRename;
    }

    public void setExtraStr(String extraStr) {
        this.extraStr = extraStr;
    }

    /** Not used: a resumed download starts over. */
    public void setIsPatch(boolean isPatch) {
        this.isPatch = isPatch;
    }

    /** Not used. */
    public void setNetWorkRule(int netWorkRule) {
        this.netWorkRule = netWorkRule;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getDownloadedSize() {
        return downloadedSize;
    }

    public void setDownloadedSize(long downloadedSize) {
        this.downloadedSize = downloadedSize;
    }

    /** -1 while unknown. */
    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public int getRspCode() {
        return rspCode;
    }

    public void setRspCode(int rspCode) {
        this.rspCode = rspCode;
    }

    public int getErrCode() {
        return errCode;
    }

    public void setErrCode(int errCode) {
        this.errCode = errCode;
    }

    @Override
    public String toString() {
        return "QRomDownloadData{id=" + id + ", url=" + url + ", file=" + fileFolder + "/" + fileName
                + ", status=" + status + ", " + downloadedSize + "/" + totalSize
                + ", rspCode=" + rspCode + ", errCode=" + errCode + "}";
    }
}
