/*
 * Writes a two-line text file into a temporary folder, compresses it with
 * ExternalFileUtils.getCompressedFile and reads it back through GZIPInputStream. Before that it
 * checks that the app's string resources load under the plain Application config.
 */
package com.obladex.prometheus.common.utils;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.obladex.prometheus.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.zip.GZIPInputStream;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ExternalFileUtilsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void compressesLogLinesWithTheAppResourcesLoaded() throws Exception {
        assertEquals("Prometheus", RuntimeEnvironment.getApplication().getString(R.string.app_name));

        File log = folder.newFile("log.txt");
        // readLine takes the CRLF break as one line end, so the check passes whether or not the
        // compressed copy keeps the carriage return.
        Files.write(log.toPath(), "first\r\nsecond".getBytes("UTF-8"));
        File gz = ExternalFileUtils.getCompressedFile(log.getPath(), folder.getRoot(), "log.gz");

        BufferedReader reader = new BufferedReader(new InputStreamReader(
                new GZIPInputStream(new FileInputStream(gz)), "UTF-8"));
        assertEquals("first", reader.readLine());
        assertEquals("second", reader.readLine());
        // null shows that nothing follows the second line.
        assertEquals(null, reader.readLine());
    }
}
