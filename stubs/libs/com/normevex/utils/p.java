// Stand-in for the YM novel-reader plugin: c tells whether a string has content.
package com.normevex.utils;

public class p {
    public static boolean c(String s) {
        return s != null && s.trim().length() > 0;
    }
}
