package com.obladex.prometheus.common.utils;

import android.os.Environment;
import android.util.Base64;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.zip.GZIPOutputStream;

public class ExternalFileUtils {
	private final static String TAG = "ExternalFileUtils";
	
	public final static String TMPE_IMAGE_FILE = "temp.jpg";

	/**
	 * Reads inputfile line by line and writes gzip-compressed text to moveto/name. Line endings
	 * become the platform separator and a final newline is always added. Read and write errors
	 * are thrown to the caller.
	 */
	public static File getCompressedFile(String inputfile, File moveto,
			String name) throws IOException {
		BufferedWriter writer = null;
		BufferedReader reader = null;
		File file = new File(moveto, name);
		try {
			writer = new BufferedWriter(new OutputStreamWriter(new GZIPOutputStream(
					new FileOutputStream(file))));
			reader = new BufferedReader(new FileReader(inputfile));
			String line;
			while ((line = reader.readLine()) != null) {
				writer.write(line);
				writer.newLine();
			}
			// Closing the writer flushes the buffers and writes the gzip trailer. Without it the
			// output is truncated, so its errors are thrown too.
			writer.close();
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return file;
	}

	public static String toBase64(byte[] data) {
		// NO_WRAP produces a single line with no line breaks. Base64 output is ASCII, so decoding
		// with the default charset keeps it intact.
		byte[] base64 = Base64.encode(data, Base64.NO_WRAP);
		String base64String = new String(base64);

		return base64String;
	}

	/**
	 * get the file stored path from the External Storage.
	 */
	public static File getFilePathFromExternalStorage() {
		File path;
		String dir = Environment.getExternalStorageState();
		// When external storage is removed, the system root directory is returned instead of the
		// "shine" folder. The result of mkdirs is not checked.
		if (dir.equals(Environment.MEDIA_REMOVED)) {
			path = Environment.getRootDirectory();
		} else {
			path = new File(Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/shine");
			if(!path.exists()){
				path.mkdirs();
			}
		}
		return path;
	}
}
