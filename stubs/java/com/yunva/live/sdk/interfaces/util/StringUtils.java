// Stand-in for the Yunva live SDK: its string helper.
package com.yunva.live.sdk.interfaces.util;

public class StringUtils {
    public static boolean isNotEmpty(String s) {
        return s != null && s.length() > 0;
    }
}
