package info.quanovan.superdownload.util;

import android.net.Uri;

import java.util.regex.Pattern;

public class UrlUtils {

    /**
     * A host name or IPv4 address with an optional port and path, without a scheme, e.g.
     * "www.example.com/a?b=1" or "192.168.1.2:8080".
     */
    private static final Pattern URL_WITHOUT_SCHEME =
            Pattern.compile("^([a-zA-Z0-9]([a-zA-Z0-9-]*[a-zA-Z0-9])?\\.)+[a-zA-Z]{2,}(:\\d{1,5})?([/?#]\\S*)?$"
                    + "|^(\\d{1,3}\\.){3}\\d{1,3}(:\\d{1,5})?([/?#]\\S*)?$");

    /**
     * The host of the url, or "" when it has none.
     */
    public static String getHost(String url) {
        if (url == null) {
            return "";
        }
        String host = Uri.parse(url).getHost();
        return host == null ? "" : host;
    }

    /**
     * Whether typed text is an address to open rather than words to search for.
     */
    public static boolean isUrl(String text) {
        return text != null && URL_WITHOUT_SCHEME.matcher(text.trim()).matches();
    }
}
