/* Stand-in for the host platform (kd.hr.hbp): turns a stored image path into a full URL. */
package kd.hr.hbp.common.util;

public class HRImageUrlUtil {
    private static final String IMAGE_BASE_URL = "http://localhost:8080/ierp/image/";

    /** A relative path gets the image server's base; empty values and full URLs come back as given. */
    public static String getImageFullUrl(String path) {
        if (path == null || path.isEmpty() || path.startsWith("http://") || path.startsWith("https://")) {
            return path;
        }
        return IMAGE_BASE_URL + (path.startsWith("/") ? path.substring(1) : path);
    }
}
