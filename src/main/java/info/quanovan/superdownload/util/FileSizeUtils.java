package info.quanovan.superdownload.util;

import java.util.Locale;

/**
 * Byte counts as text: "512B", "1.50KB", "23.40MB", "1.20GB". A negative count (blankj's
 * FileUtils.getLength of a missing folder is -1) shows as "0B".
 */
public class FileSizeUtils {

    public static String formatSize(long size) {
        if (size < 1024) {
            return Math.max(size, 0) + "B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        double value = size;
        int unit = -1;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.2f%s", value, units[unit]);
    }

    public static String format(long size) {
        return formatSize(size);
    }
}
