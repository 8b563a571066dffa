/*
 * Mirrors a nested configuration where a config holds a request, the request holds files, and the
 * files hold a progressive list of quality and url pairs. Field names stay snake_case, and the
 * getters and setters keep those names. Reaching a direct video URL takes
 * getRequest().getFiles().getProgressive() and then picking an entry, and any level along that
 * chain may be null because no field has a default.
 */
package info.quanovan.superdownload.bean.vimeo;

import java.util.List;

public class VimeoConfig {

    private String cdn_url;
    private String player_url;
    private VimeoRequest request;
    private String vimeo_api_url;

    public String getCdn_url() {
        return cdn_url;
    }

    public String getPlayer_url() {
        return player_url;
    }

    public VimeoRequest getRequest() {
        return request;
    }

    public String getVimeo_api_url() {
        return vimeo_api_url;
    }

    public void setCdn_url(String cdn_url) {
        this.cdn_url = cdn_url;
    }

    public void setPlayer_url(String player_url) {
        this.player_url = player_url;
    }

    public void setRequest(VimeoRequest request) {
        this.request = request;
    }

    public void setVimeo_api_url(String vimeo_api_url) {
        this.vimeo_api_url = vimeo_api_url;
    }

    public static class VimeoRequest {

        private VimeoFiles files;
        /**
         * A plain long with no unit or check applied here.
         */
        private long expires;

        public VimeoFiles getFiles() {
            return files;
        }

        public long getExpires() {
            return expires;
        }

        public void setFiles(VimeoFiles files) {
            this.files = files;
        }

        public void setExpires(long expires) {
            this.expires = expires;
        }

        public static class VimeoFiles {
            /**
             * Entries keep the order of the source, and each entry pairs one quality label with
             * one url.
             */
            private List<VimeoProgressiveFile> progressive;

            public List<VimeoProgressiveFile> getProgressive() {
                return progressive;
            }

            public void setProgressive(List<VimeoProgressiveFile> progressive) {
                this.progressive = progressive;
            }

            public static class VimeoProgressiveFile {

                /**
                 * Kept as a free-form string; nothing here parses or ranks it.
                 */
                private String quality;
                private String url;

                public String getQuality() {
                    return quality;
                }

                public String getUrl() {
                    return url;
                }

                public void setQuality(String quality) {
                    this.quality = quality;
                }

                public void setUrl(String url) {
                    this.url = url;
                }
            }
        }
    }
}
