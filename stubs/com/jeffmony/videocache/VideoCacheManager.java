package com.jeffmony.videocache;

import com.jeffmony.videocache.common.VideoCacheException;
import com.jeffmony.videocache.model.VideoCacheInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okio.BufferedSource;
import okio.Okio;

/**
 * Stand-in for the video-cache library's download manager (not served), on OkHttp. A plain file is
 * fetched whole into one file and resumed with a Range request. An HLS media playlist is fetched
 * segment by segment into a folder, beside a local playlist that names the local copies; a
 * playlist without #EXT-X-ENDLIST is a live stream, polled until finish() is called. Each task
 * runs on its own thread and reports its VideoCacheInfo to its listener on that thread.
 */
public class VideoCacheManager {
    private static final VideoCacheManager INSTANCE = new VideoCacheManager();

    private OkHttpClient client = new OkHttpClient();
    /** Free space that a download must leave on the disk. */
    private long reserve;
    private int retries;
    private final Map<String, Task> tasks = new ConcurrentHashMap<>();
    private final ExecutorService executor = Executors.newCachedThreadPool();

    public static VideoCacheManager getInstance() {
        return INSTANCE;
    }

    public void initConfig(Config config) {
        client = new OkHttpClient.Builder()
                .connectTimeout(config.connectTimeout, TimeUnit.MILLISECONDS)
                .readTimeout(config.readTimeout, TimeUnit.MILLISECONDS)
                .build();
        reserve = config.reserve;
        retries = Math.max(0, config.retries);
    }

    /** Runs the task into dir (an HLS download gets a folder there named after the task). */
    public void start(VideoCacheInfo info, String dir, Listener listener) {
        Task task = new Task(info, new File(dir), listener);
        if (tasks.putIfAbsent(info.getUrl(), task) == null) {
            executor.execute(task);
        }
    }

    public boolean isRunning(String url) {
        return tasks.containsKey(url);
    }

    public int runningCount() {
        return tasks.size();
    }

    /** Stops the transfer; the task's state is no longer touched and its files stay. */
    public void stop(String url) {
        Task task = tasks.remove(url);
        if (task != null) {
            task.cancel();
        }
    }

    /** Ends a live stream: what was fetched so far becomes the finished video. */
    public void finish(String url) {
        Task task = tasks.get(url);
        if (task != null) {
            task.finished = true;
        }
    }

    /** Stops the task and deletes its file, or the folder of an HLS download. */
    public void delete(VideoCacheInfo info) {
        stop(info.getUrl());
        if (info.getSavePath() != null) {
            File file = new File(info.getSavePath());
            deleteAll(info.getVideoType() >= 2 ? file.getParentFile() : file);
        }
    }

    private static void deleteAll(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteAll(child);
            }
        }
        file.delete();
    }

    public interface Listener {
        void onChanged(VideoCacheInfo info);
    }

    /** The settings SdApplication builds. */
    public static class Config {
        int connectTimeout = 10000;
        int readTimeout = 10000;
        long reserve;
        int retries;

        public void setConnectTimeout(int connectTimeoutMillis) {
            connectTimeout = connectTimeoutMillis;
        }

        public void setReadTimeout(int readTimeoutMillis) {
            readTimeout = readTimeoutMillis;
        }

        /** Bytes of free space to keep; a download that would use them ends in state 8. */
        public void setReserveSize(long reserveBytes) {
            reserve = reserveBytes;
        }

        /** How often a failed connection is tried again; below 0 means never. */
        public void setRetryCount(int retryCount) {
            retries = retryCount;
        }

        public Config build() {
            return this;
        }
    }

    private static class NoSpaceException extends IOException {
    }

    private class Task implements Runnable {
        final VideoCacheInfo info;
        final File dir;
        final Listener listener;
        volatile boolean stopped;
        volatile boolean finished;
        volatile Call call;
        long lastReport;
        long reportedBytes;

        Task(VideoCacheInfo info, File dir, Listener listener) {
            this.info = info;
            this.dir = dir;
            this.listener = listener;
        }

        synchronized void cancel() {
            stopped = true;
            if (call != null) {
                call.cancel();
            }
        }

        /** Skipped once the task is stopped, so a pause or delete keeps the state it set. */
        synchronized void setState(int state) {
            if (!stopped) {
                info.setTaskState(state);
            }
        }

        @Override
        public void run() {
            try {
                info.setError(null);
                setState(1);
                listener.onChanged(info);
                download();
                if (!stopped) {
                    info.setTotalSize(info.getCachedSize());
                    info.setPercent(100);
                    info.setSpeed(0);
                    info.setUpdateTime(System.currentTimeMillis());
                    setState(5);
                }
            } catch (Exception e) {
                if (!stopped) {
                    info.setSpeed(0);
                    if (e instanceof NoSpaceException || String.valueOf(e.getMessage()).contains("ENOSPC")) {
                        setState(8);
                    } else {
                        info.setError(e instanceof VideoCacheException ? (VideoCacheException) e : new VideoCacheException(0, e));
                        setState(6);
                    }
                }
            } finally {
                tasks.remove(info.getUrl(), this);
                listener.onChanged(info);
            }
        }

        void download() throws Exception {
            boolean resume = info.getVideoType() == 1 && info.getSavePath() != null;
            long have = resume ? new File(info.getSavePath()).length() : 0;
            try (Response response = get(info.getUrl(), have)) {
                HttpUrl url = response.request().url();
                String type = String.valueOf(response.header("Content-Type")).toLowerCase();
                if (info.getVideoType() >= 2 || type.contains("mpegurl") || url.encodedPath().endsWith(".m3u8")) {
                    hls(url, response.body().string());
                } else {
                    file(response, have);
                }
            }
        }

        /** GET with a Range from the given offset (when above 0); an HTTP error throws. */
        Response get(String url, long from) throws Exception {
            Request.Builder request = new Request.Builder().url(url);
            if (from > 0) {
                request.header("Range", "bytes=" + from + "-");
            }
            for (int i = 0; ; i++) {
                try {
                    synchronized (this) {
                        if (stopped) {
                            throw new IOException("Canceled");
                        }
                        call = client.newCall(request.build());
                    }
                    Response response = call.execute();
                    // 416: the range starts at the end, so the file is already whole.
                    if (response.isSuccessful() || (from > 0 && response.code() == 416)) {
                        return response;
                    }
                    response.close();
                    throw new VideoCacheException(response.code(), ": " + response.message());
                } catch (IOException e) {
                    if (i >= retries || stopped) {
                        throw new VideoCacheException(0, e);
                    }
                }
            }
        }

        void file(Response response, long have) throws Exception {
            File out;
            if (info.getSavePath() != null) {
                out = new File(info.getSavePath());
            } else {
                String ext = extension(info.getUrl());
                String name = info.getTaskName().replace('/', '_');
                out = new File(dir, name.toLowerCase().endsWith("." + ext) ? name : name + "." + (ext.isEmpty() ? "mp4" : ext));
            }
            boolean whole = response.code() == 416;
            long done = response.code() == 206 || whole ? have : 0;
            long length = whole ? 0 : response.body().contentLength();
            info.setVideoType(1);
            info.setSavePath(out.getPath());
            info.setTotalSize(length < 0 ? 0 : done + length);
            info.setCachedSize(done);
            if (whole) {
                return;
            }
            dir.mkdirs();
            checkSpace(Math.max(length, 0));
            setState(2);
            listener.onChanged(info);
            try (InputStream in = response.body().byteStream(); OutputStream os = new FileOutputStream(out, done > 0)) {
                copy(in, os);
            }
        }

        void hls(HttpUrl url, String text) throws Exception {
            File folder = info.getSavePath() != null ? new File(info.getSavePath()).getParentFile()
                    : new File(dir, info.getTaskName().replace('/', '_'));
            folder.mkdirs();
            boolean live = !text.contains("#EXT-X-ENDLIST");
            info.setVideoType(live ? 3 : 2);
            File index = new File(folder, "index.m3u8");
            info.setSavePath(index.getPath());
            info.setCachedSize(0);
            setState(2);
            listener.onChanged(info);
            // Remote segment url -> local file name.
            Map<String, String> local = new HashMap<>();
            List<String> playlist = new ArrayList<>();
            // A refetched playlist names its segments as before, so the fetched ones are skipped; a
            // live stream goes on after the part fetched before the pause, under new names.
            String prefix = "";
            if (live && index.exists()) {
                prefix = Long.toString(System.currentTimeMillis(), 36) + "_";
                try (BufferedSource source = Okio.buffer(Okio.source(index))) {
                    for (String line : source.readUtf8().split("\n")) {
                        if (!line.startsWith("#EXTM3U") && !line.startsWith("#EXT-X-ENDLIST")) {
                            playlist.add(line);
                            progress(line.startsWith("#") ? 0 : new File(folder, line).length());
                        }
                    }
                }
                playlist.add("#EXT-X-DISCONTINUITY");
            }
            int fetched = 0;
            while (true) {
                List<String> pending = new ArrayList<>();
                List<String> todo = new ArrayList<>();
                for (String line : text.split("\n")) {
                    line = line.trim();
                    // Header tags stay from the first pass only.
                    if (line.isEmpty() || line.startsWith("#EXTM3U") || line.startsWith("#EXT-X-ENDLIST")
                            || (!playlist.isEmpty() && line.matches("#EXT-X-(MEDIA-SEQUENCE|TARGETDURATION|VERSION|PLAYLIST-TYPE).*"))) {
                        continue;
                    }
                    if (line.startsWith("#")) {
                        pending.add(line);
                        continue;
                    }
                    String remote = url.resolve(line).toString();
                    if (!local.containsKey(remote)) {
                        String ext = extension(remote);
                        local.put(remote, prefix + local.size() + "." + (ext.isEmpty() ? "ts" : ext));
                        todo.add(remote);
                        playlist.addAll(pending);
                        playlist.add(local.get(remote));
                    }
                    pending.clear();
                }
                writePlaylist(index, playlist);
                for (String remote : todo) {
                    if (stopped) {
                        return;
                    }
                    File out = new File(folder, local.get(remote));
                    if (out.exists()) {
                        progress(out.length());
                    } else {
                        checkSpace(0);
                        File part = new File(folder, out.getName() + ".part");
                        try (Response response = get(remote, 0);
                             InputStream in = response.body().byteStream();
                             OutputStream os = new FileOutputStream(part)) {
                            copy(in, os);
                        }
                        if (stopped || !part.renameTo(out)) {
                            return;
                        }
                    }
                    if (!live) {
                        info.setPercent(++fetched * 100f / todo.size());
                    }
                }
                if (!live) {
                    return;
                }
                for (int i = 0; i < 20 && !finished && !stopped; i++) {
                    Thread.sleep(250);
                }
                if (finished || stopped) {
                    return;
                }
                try (Response response = get(url.toString(), 0)) {
                    text = response.body().string();
                }
                live = !text.contains("#EXT-X-ENDLIST");
            }
        }

        void writePlaylist(File index, List<String> lines) throws IOException {
            StringBuilder body = new StringBuilder("#EXTM3U\n");
            for (String line : lines) {
                body.append(line).append('\n');
            }
            body.append("#EXT-X-ENDLIST\n");
            try (OutputStream os = new FileOutputStream(index)) {
                os.write(body.toString().getBytes("UTF-8"));
            }
        }

        void copy(InputStream in, OutputStream os) throws IOException {
            byte[] buffer = new byte[64 * 1024];
            int n;
            while ((n = in.read(buffer)) != -1 && !stopped) {
                os.write(buffer, 0, n);
                progress(n);
            }
        }

        /** Counts the bytes; once a second reports the size, percent (plain file) and speed. */
        void progress(long bytes) {
            info.setCachedSize(info.getCachedSize() + bytes);
            if (info.getVideoType() == 1 && info.getTotalSize() > 0) {
                info.setPercent(info.getCachedSize() * 100f / info.getTotalSize());
            }
            long now = System.currentTimeMillis();
            if (lastReport == 0) {
                lastReport = now;
                reportedBytes = info.getCachedSize();
            } else if (now - lastReport >= 1000) {
                info.setSpeed((info.getCachedSize() - reportedBytes) * 1000f / (now - lastReport));
                lastReport = now;
                reportedBytes = info.getCachedSize();
                setState(3);
                listener.onChanged(info);
            }
        }

        void checkSpace(long need) throws NoSpaceException {
            if (dir.getUsableSpace() - reserve < need) {
                throw new NoSpaceException();
            }
        }
    }

    /** The extension of the url's last path segment, or "" when it has none that looks like one. */
    static String extension(String url) {
        String path = url.split("[?#]")[0];
        String name = path.substring(path.lastIndexOf('/') + 1);
        String ext = name.contains(".") ? name.substring(name.lastIndexOf('.') + 1).toLowerCase() : "";
        return ext.matches("[a-z0-9]{1,5}") ? ext : "";
    }
}
