/* Stand-in for the host platform (kd.bos): string checks. */
package kd.bos.login.utils;

public class StringUtils {

    public static boolean isNotBlank(String s) {
        return s != null && !s.trim().isEmpty();
    }
}
