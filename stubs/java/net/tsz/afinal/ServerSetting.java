// Not part of afinal: the server setting used by FinalHttp and FinalBitmap. When the system
// property sheguan.server is set (e.g. http://127.0.0.1:8080), a URL whose host is 203.0.113.x
// (any port) goes to that base instead, path and query kept; unset, URLs are used as written.
package net.tsz.afinal;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ServerSetting {

    private static final Pattern FIXED_HOST =
            Pattern.compile("^https?://203\\.0\\.113\\.\\d{1,3}(:\\d+)?(?=[/?#]|$)", Pattern.CASE_INSENSITIVE);

    public static String rewrite(String url) {
        String base = System.getProperty("sheguan.server");
        if (url == null || base == null || base.length() == 0) return url;
        Matcher m = FIXED_HOST.matcher(url);
        if (!m.find()) return url;
        if (base.endsWith("/")) base = base.substring(0, base.length() - 1);
        return base + url.substring(m.end());
    }
}
