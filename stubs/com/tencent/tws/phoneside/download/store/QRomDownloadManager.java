// Stand-in for the TWS host's download store (QRomDownloadManager): downloads a URL (http, https or
// file, through URLConnection) into data's folder/fileName on a worker thread per task, and tells
// the task's observer of each state on the main looper, each time with a snapshot of the data:
// 2 progress (at each whole percent, or every 64 KB while the size is unknown), 3 complete,
// 4 failed (rspCode = the HTTP code; 404 also for a file: URL whose file is missing), 5 cancelled.
package com.tencent.tws.phoneside.download.store;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.LinkedHashMap;

import qrom.component.download.QRomDownloadData;
import qrom.component.download.QRomDownloadTaskObserver;

public class QRomDownloadManager {
    private static QRomDownloadManager instance;

    private final LinkedHashMap<Integer, Task> tasks = new LinkedHashMap<Integer, Task>();
    private int lastId;

    public static synchronized QRomDownloadManager getInstance(Context context) {
        if (instance == null) {
            instance = new QRomDownloadManager();
        }
        return instance;
    }

    /** The record of a task for url that was added and not deleted, or null. */
    public synchronized QRomDownloadData getTaskDataByUrl(String url) {
        for (Task t : tasks.values()) {
            if (t.data.getUrl().equals(url)) {
                return t.data;
            }
        }
        return null;
    }

    /** Gives data an id, keeps it and starts downloading. */
    public synchronized void addNewTask(QRomDownloadData data, QRomDownloadTaskObserver observer) {
        data.setId(++lastId);
        Task t = new Task(data, observer);
        tasks.put(data.getId(), t);
        t.start();
    }

    /** Starts a stopped (cancelled or failed) task over; a running one goes on. */
    public synchronized void resumeTask(QRomDownloadData data) {
        Task t = tasks.get(data.getId());
        if (t != null && t.run == null) {
            t.start();
        }
    }

    public synchronized void addTaskObserver(int id, QRomDownloadTaskObserver observer) {
        Task t = tasks.get(id);
        if (t != null) {
            t.observer = observer;
        }
    }

    public synchronized void removeTaskObserver(int id) {
        Task t = tasks.get(id);
        if (t != null) {
            t.observer = null;
        }
    }

    /** Stops the download; the observer hears 5. The record stays, so it can be resumed. */
    public synchronized void cancelTask(int id) {
        Task t = tasks.get(id);
        if (t != null) {
            t.stop(false);
        }
    }

    /** Stops the download silently, forgets the record and, if asked, deletes its file. */
    public synchronized void deleteTask(int id, boolean deleteFile) {
        Task t = tasks.remove(id);
        if (t != null) {
            t.stop(true);
            if (deleteFile) {
                new File(t.data.getFileFolder(), t.data.getFileName()).delete();
            }
        }
    }

    private synchronized void finished(Task t, Run run) {
        if (t.run == run) {
            t.run = null;
        }
    }

    /** One download record; its runs are the attempts (a resume starts a new one). */
    private class Task {
        final QRomDownloadData data;
        volatile QRomDownloadTaskObserver observer;
        /** The running attempt, or null; guarded by the manager. */
        Run run;

        Task(QRomDownloadData data, QRomDownloadTaskObserver observer) {
            this.data = data;
            this.observer = observer;
        }

        void start() {
            data.setStatus(1);
            data.setDownloadedSize(0);
            data.setRspCode(0);
            data.setErrCode(0);
            run = new Run(this);
            new Thread(run, "QRomDownload-" + data.getId()).start();
        }

        void stop(boolean quietly) {
            if (run != null) {
                run.quiet = quietly;
                run.stopped = true;
                run = null;
            }
        }
    }

    private class Run implements Runnable {
        private final Task task;
        private final QRomDownloadData data;
        volatile boolean stopped;
        volatile boolean quiet;

        Run(Task task) {
            this.task = task;
            this.data = task.data;
        }

        @Override
        public void run() {
            try {
                download();
            } catch (FileNotFoundException e) {
                fail(data.getRspCode() != 0 ? data.getRspCode() : 404);
            } catch (IOException e) {
                fail(data.getRspCode());
            } finally {
                finished(task, this);
            }
        }

        private void download() throws IOException {
            URLConnection c = new URL(data.getUrl()).openConnection();
            if (c instanceof HttpURLConnection) {
                data.setRspCode(((HttpURLConnection) c).getResponseCode());
                if (data.getRspCode() >= 400) {
                    fail(data.getRspCode());
                    return;
                }
            }
            InputStream in = c.getInputStream();
            data.setTotalSize(c.getContentLengthLong());
            File file = new File(data.getFileFolder(), data.getFileName());
            file.getParentFile().mkdirs();
            OutputStream out = null;
            try {
                out = new FileOutputStream(file);
                byte[] buf = new byte[16 * 1024];
                long done = 0;
                long reported = 0;
                int n;
                while ((n = in.read(buf)) != -1) {
                    if (stopped) {
                        break;
                    }
                    out.write(buf, 0, n);
                    done += n;
                    data.setDownloadedSize(done);
                    long total = data.getTotalSize();
                    if (total > 0 ? done * 100 / total > reported * 100 / total : done - reported >= 64 * 1024) {
                        reported = done;
                        report(2);
                    }
                }
            } finally {
                in.close();
                if (out != null) {
                    out.close();
                }
            }
            if (stopped) {
                if (!quiet) {
                    report(5);
                }
                return;
            }
            if (data.getTotalSize() <= 0) {
                data.setTotalSize(data.getDownloadedSize());
            }
            report(3);
        }

        private void fail(int rspCode) {
            data.setRspCode(rspCode);
            data.setErrCode(1);
            if (!stopped) {
                report(4);
            }
        }

        /** Sets the status and posts a snapshot to the task's observer of the moment the post runs. */
        private void report(int status) {
            data.setStatus(status);
            final QRomDownloadData snapshot = new QRomDownloadData(data);
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    QRomDownloadTaskObserver o = task.observer;
                    if (o != null) {
                        o.onTaskStateChanged(snapshot);
                    }
                }
            });
        }
    }
}
