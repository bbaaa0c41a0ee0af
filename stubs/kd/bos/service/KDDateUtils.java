/* Stand-in for the host platform (kd.bos): parses the date texts the code hands it. */
package kd.bos.service;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import kd.bos.exception.KDException;

public class KDDateUtils {

    private static final String[] PATTERNS = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd",
            "EEE MMM dd HH:mm:ss zzz yyyy"};

    /** Parses "yyyy-MM-dd[ HH:mm[:ss]]" or Date.toString() text; anything else fails. */
    public static Date parseDate(String text) {
        String s = text == null ? "" : text.trim();
        for (String pattern : PATTERNS) {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
            format.setLenient(false);
            ParsePosition pos = new ParsePosition(0);
            Date date = format.parse(s, pos);
            if (date != null && pos.getIndex() == s.length()) {
                return date;
            }
        }
        throw new KDException("Cannot parse date: " + text, new ParseException(s, 0));
    }
}
