/*
 * Compares version strings by splitting each into digit runs and non-digit runs and walking both
 * in step, and the first unequal pair decides. A shared instance comes from getInstance, and
 * isNewVersion and notOlderThan wrap compare as strict and non-strict greater-than.
 */
package com.obladex.prometheus.common.utils;

import java.util.Comparator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Orders version strings such as "1.10.2" or firmware "S21.1.14r" part by part: runs of digits
 * compare as numbers and other runs as text, so 1.10 is newer than 1.9.
 */
public class VersionComparator implements Comparator<String> {

    /**
     * Dots separate parts without being parts themselves, so "S21.1.14r" yields S, 21, 1, 14, r.
     */
    private static final Pattern PART = Pattern.compile("\\d+|[^\\d.]+");

    private static VersionComparator sInstance;

    public static synchronized VersionComparator getInstance() {
        if (sInstance == null) {
            sInstance = new VersionComparator();
        }
        return sInstance;
    }

    @Override
    public int compare(String left, String right) {
        // Null counts as the empty string, which has no parts and so sorts before any version that
        // has at least one part.
        Matcher l = PART.matcher(left == null ? "" : left);
        Matcher r = PART.matcher(right == null ? "" : right);
        while (true) {
            boolean hasLeft = l.find(), hasRight = r.find();
            if (!hasLeft || !hasRight) {
                // When one side runs out first, the longer one is newer, so "1.2.1" beats "1.2".
                // The result is 0 only if both end together.
                return hasLeft ? 1 : (hasRight ? -1 : 0);
            }
            String a = l.group(), b = r.group();
            // A digit run against a text run falls back to text comparison, so "1" against "a"
            // orders by character codes.
            boolean numbers = Character.isDigit(a.charAt(0)) && Character.isDigit(b.charAt(0));
            int result = numbers ? Long.compare(Long.parseLong(a), Long.parseLong(b)) : a.compareTo(b);
            if (result != 0) {
                return result;
            }
        }
    }

    public boolean isNewVersion(String version, String currentVersion) {
        return compare(version, currentVersion) > 0;
    }

    public boolean notOlderThan(String version, String baseVersion) {
        return compare(version, baseVersion) >= 0;
    }
}
