/*
 * Removes every colon from a string, so "a:b:c" becomes "abc".
 */
package com.sky.lib.gateway.utils;

import android.text.TextUtils;

public class StringUtil {
    public static String removeColon(String str){
        // Null or empty input is returned as it is, so null stays null instead of failing in
        // split.
        if(TextUtils.isEmpty(str)){
            return str;
        }
        // 使用String.split()分割，然后拼接
        String[] parts = str.split(":");
        StringBuilder sb = new StringBuilder();
        if(parts!=null&&parts.length>0){
            for (String s : parts) {
                sb.append(s);
            }
        }
       return sb.toString();

    }
}
