// Stand-in for the QRom downloader's task observer: told of each state change of a download.
package qrom.component.download;

public interface QRomDownloadTaskObserver {
    void onTaskStateChanged(QRomDownloadData data);
}
