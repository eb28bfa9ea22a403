package com.peldevia.utillibrary;

/**
 * Splits an app link into its kind and target:
 * "che300://open/native/page?a=1" is NATIVE with path "page?a=1";
 * "che300://open/webv/https://host/x" is NET_WEB with url "https://host/x";
 * "che300://open/webv/terms.html" is LOCAL_HTML with path "terms.html";
 * any other link (http...) is NET_WEB with the link itself as url.
 * For NATIVE and LOCAL_HTML, url and path are the same.
 */
public class DeepLinkParser {
    public enum LinkType { NATIVE, LOCAL_HTML, NET_WEB }

    private static final String NATIVE_PREFIX = "che300://open/native/";
    private static final String WEB_PREFIX = "che300://open/webv/";

    public final LinkType type;
    public final String url;
    public final String path;

    private DeepLinkParser(LinkType type, String target) {
        this.type = type;
        this.url = target;
        this.path = target;
    }

    public static DeepLinkParser parse(String link) {
        if (link == null) return new DeepLinkParser(LinkType.NET_WEB, "");
        if (link.startsWith(NATIVE_PREFIX)) {
            return new DeepLinkParser(LinkType.NATIVE, link.substring(NATIVE_PREFIX.length()));
        }
        if (link.startsWith(WEB_PREFIX)) {
            String target = link.substring(WEB_PREFIX.length());
            boolean web = target.startsWith("http://") || target.startsWith("https://");
            return new DeepLinkParser(web ? LinkType.NET_WEB : LinkType.LOCAL_HTML, target);
        }
        return new DeepLinkParser(LinkType.NET_WEB, link);
    }
}
