/*
 * A named group of browse tags; both fields are stored as given, with no defaults.
 */
package info.quanovan.superdownload.bean;

import java.util.List;

public class BrowseCategory {

    private List<BrowseTag> list;
    private String name;

    public List<BrowseTag> getList() {
        return list;
    }

    public String getName() {
        return name;
    }

    public void setList(List<BrowseTag> list) {
        this.list = list;
    }

    public void setName(String name) {
        this.name = name;
    }
}
