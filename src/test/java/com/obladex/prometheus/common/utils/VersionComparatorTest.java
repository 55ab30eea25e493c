/*
 * Checks that VersionComparator compares version parts as numbers, both on firmware strings and on
 * plain dotted versions.
 */
package com.obladex.prometheus.common.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VersionComparatorTest {

    @Test
    public void firmwarePartsCompareAsNumbers() {
        VersionComparator comparator = VersionComparator.getInstance();
        assertTrue(comparator.notOlderThan("S21.1.14r", "S21.1.14r"));
        assertTrue(comparator.notOlderThan("S21.1.20r", "S21.1.14r"));
        // 9 is below 14 as a number, though as text it would sort after it.
        assertFalse(comparator.notOlderThan("S21.1.9r", "S21.1.14r"));
        assertTrue(comparator.isNewVersion("1.10.0", "1.9.3"));
        // A shorter version with the same parts is not counted as newer.
        assertFalse(comparator.isNewVersion("1.0", "1.0.0"));
    }
}
