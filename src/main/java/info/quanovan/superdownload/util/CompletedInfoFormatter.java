package info.quanovan.superdownload.util;

import com.jeffmony.videocache.model.VideoCacheInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Texts of a download row: its file type and when it finished.
 */
public class CompletedInfoFormatter {

    /** For example "MP4  2021-07-01 12:30". */
    public static String format(VideoCacheInfo info) {
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(info.getUpdateTime()));
        return getFileType(info).toUpperCase() + "  " + time;
    }

    /** "m3u8" for an HLS download, else the extension of the file or url, "?" when there is none. */
    public static String getFileType(VideoCacheInfo info) {
        if (info.getVideoType() >= 2) {
            return "m3u8";
        }
        String path = String.valueOf(info.getSavePath() != null ? info.getSavePath() : info.getUrl()).split("[?#]")[0];
        String name = path.substring(path.lastIndexOf('/') + 1);
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        return name.contains(".") && ext.matches("[a-z0-9]{1,5}") ? ext : "?";
    }
}
