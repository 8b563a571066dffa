package info.quanovan.superdownload.util;

import java.util.ArrayList;
import java.util.List;

/**
 * The browser's search engines: the names its chooser lists, each engine's home page and its search
 * url, in which "{key}" stands for the query. Positions are what BrowseSettings stores.
 */
public class SearchEngines {

    private static final SearchEngines INSTANCE = new SearchEngines();

    private final String[][] engines = {
            {"百度", "https://www.baidu.com/", "https://www.baidu.com/s?wd={key}"},
            {"必应", "https://cn.bing.com/", "https://cn.bing.com/search?q={key}"},
            {"搜狗", "https://www.sogou.com/", "https://www.sogou.com/web?query={key}"},
            {"Google", "https://www.google.com/", "https://www.google.com/search?q={key}"},
    };

    public static SearchEngines getInstance() {
        return INSTANCE;
    }

    public List<String> getNames() {
        List<String> names = new ArrayList<>();
        for (String[] engine : engines) {
            names.add(engine[0]);
        }
        return names;
    }

    public String getHomeUrl(int position) {
        return get(position)[1];
    }

    public String getSearchUrl(int position) {
        return get(position)[2];
    }

    /** A stored position that is out of range falls back to the first engine. */
    private String[] get(int position) {
        return position >= 0 && position < engines.length ? engines[position] : engines[0];
    }
}
