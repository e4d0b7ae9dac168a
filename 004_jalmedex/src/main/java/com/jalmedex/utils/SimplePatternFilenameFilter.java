/*
 * Accepts a file name when it matches the wildcard pattern given at construction; accept ignores
 * the directory and hands the whole name to the recursive match, which compares characters
 * exactly, so matching is case-sensitive.
 */
package com.jalmedex.utils;

import java.io.File;
import java.io.FilenameFilter;

public class SimplePatternFilenameFilter implements FilenameFilter {
    private String pattern;

    private SimplePatternFilenameFilter() {
    }

    public SimplePatternFilenameFilter(String pattern) {
        this.pattern = pattern;
    }

    /** Matches value against pattern, where '*' matches any sequence and '?' any single character. */
    private boolean match(String pattern, String value) {
        // An exhausted pattern succeeds only if the value is exhausted too.
        if (pattern.length() == 0) {
            return (pattern.length() == value.length());
        }

        // A star either matches nothing (drop it) or swallows one character and stays; for "*.txt"
        // against "a.txt" the star takes "a", then ".txt" matches literally.
        if (pattern.charAt(0) == '*') {
            return match(pattern.substring(1), value) ||
              (value.length() != 0 && match(pattern, value.substring(1)));
        }

        if (value.length() != 0 ) {
            if (pattern.charAt(0) == '?') {
                return match(pattern.substring(1), value.substring(1));
            }

            if (pattern.charAt(0) ==  value.charAt(0)) {
                return match(pattern.substring(1), value.substring(1));
            }
        }

        return false;
    }

    public boolean accept(File dir, String name) {
        return match(pattern, name);
    }
}
