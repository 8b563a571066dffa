package info.quanovan.superdownload.bean;

import java.io.Serializable;

/**
 * A quick-access tile of the browse home. Stored by BrowseTagDao; the default and recommended tags
 * come from the config JSON with name and url only, so their colour is null.
 */
public class BrowseTag implements Serializable {
    private Long id;
    private String name;
    private String url;
    private Integer backgroundColor;

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public Integer getBackgroundColor() {
        return backgroundColor;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setBackgroundColor(Integer backgroundColor) {
        this.backgroundColor = backgroundColor;
    }
}
