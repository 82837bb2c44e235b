/*
 * Static text helpers with no shared state: filtering to printable ASCII, formatting byte counts,
 * pulling a number out of a firmware string, reading one value from a raw cookie header and
 * building a URL that carries a session id as basic-auth credentials.
 */
package com.selnovel.android.pctv.util;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import org.jetbrains.annotations.NotNull;

public class StringUtils {

    private     static final String SESSION_ID = "sessionId";

    private StringUtils()
    {
    }

    /**
     * Keeps only characters 32 to 126, so accented letters and other non-ASCII characters, tabs
     * and newlines are dropped, not converted; null or empty input gives an empty string.
     */
    public static String fixAccent(String s) {
        if(isEmpty(s)){
            return "";
        }
        StringBuilder b = new StringBuilder(s.length());
        for(char c :s.toCharArray()){
            if (c < 127 && c >= 32) {//DEL
                b.append(c);
            }
        }
        return b.toString();
    }

    public static boolean isEmpty(String text){
        return text == null || text.length() == 0;
    }

    /**
     * Uses binary units: 1536 gives exp 1 and "1.50 KiB"; anything below 1024 comes back as the
     * raw count with " B".
     */
    public static CharSequence getReadableSize(long bytes){
        boolean si = false; //1000 vs 1024
        int unit = si ? 1000 : 1024;
        if (bytes < unit) return bytes + " B";
        int exp = (int) (Math.log(bytes) / Math.log(unit));
        String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp-1) + (si ? "" : "i");
        return String.format("%.2f %sB", bytes / Math.pow(unit, exp), pre);
    }

    /**
     * Joins every digit and parses the result, so "1.2.3" gives 123; null, empty, digit-free input
     * or a number beyond int range gives -1.
     */
    public static int convertFwNumber(@Nullable String firmwareVersion){
        int result = -1;
        if(!isEmpty(firmwareVersion)) {
            try {
                StringBuilder sb = new StringBuilder();
                for (char c : firmwareVersion.toCharArray()) {
                    if (Character.isDigit(c)) {
                        sb.append(c);
                    }
                }
                result = Integer.parseInt(sb.toString());
            }catch (NumberFormatException nfe){
                nfe.printStackTrace();
            }
        }
        return result;
    }

    public static boolean isEmpty(CharSequence charSequence) {
        return charSequence == null || charSequence.length() == 0;
    }

    /**
     * Entries are split on ';', trimmed and cut at the first '=', and the name is compared
     * ignoring case: name "b" in "a=1; b=x=y" gives "x=y", an entry without '=' gives "", and no
     * match gives null.
     */
    @Nullable
    public static String getCookieValue(@NotNull String name, @Nullable String cookiesStringRaw){
        if(!TextUtils.isEmpty(cookiesStringRaw)){
            String[] arr = cookiesStringRaw.split(";");
            for (String itm : arr) {
                String[] values = itm.trim().split("=", 2);
                if(name.equalsIgnoreCase(values[0])){
                    return  values.length == 2 ? values[1] : "";
                }
            }
        }
        return null;
    }

    public static String buildServerUrlBasicAuth(@NotNull String server, @NotNull String path, @NotNull String sessionId){
        final String insertBase = "%s:%s@";
        int endOfScheme = server.indexOf("://") + 3;
        StringBuilder sb = new StringBuilder(server).append("/basicauth").append(path);
        sb.insert(endOfScheme, String.format(insertBase, SESSION_ID, sessionId));
        return sb.toString();
    }
}
