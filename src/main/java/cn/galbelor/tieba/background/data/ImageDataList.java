package cn.galbelor.tieba.background.data;

import java.util.List;

/**
 * The urls of one picture by size, as the server sends them in chat image messages
 * ({"origin": {"urls": [...]}}). Each size lists mirror urls, best first.
 */
public class ImageDataList {

    public UrlList origin;

    public static class UrlList {
        public List<String> urls;
    }
}
