/*
 * Parses a binary sync payload into a list of Activity records and also converts between byte
 * arrays and hex strings. The payload starts with a little-endian unsigned 32-bit timestamp,
 * followed by 5-byte records, each holding one unsigned byte and two little-endian unsigned 16-bit
 * values. The first record's start time comes from the header, shifted by the device time zone.
 * Each later record starts at the previous record's end timestamp, so the records form a chain.
 */
package com.evlaria.pebblesdk;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Locale;
import java.util.TimeZone;

class SyncDataUtil {

	static ArrayList<Activity> getData(byte[] appMessageContent) {
		ArrayList<Activity> appMessageSyncDatas = new ArrayList<Activity>();
		// Starts after the 4-byte header and takes whole 5-byte records only. For a length of 14,
		// i is 4 and then 9, and the loop stops at 14, so two records are read. Fewer than 5
		// trailing bytes are ignored, and a payload shorter than 9 bytes yields an empty list.
		for (int i = 4; i <= appMessageContent.length - 5; i += 5) {
			if (appMessageSyncDatas.size() == 0) {
				appMessageSyncDatas.add(new Activity(getUnsignerInt8FromByte(appMessageContent[i]),
						getUnsignedInt16fromTwoBytes(copyBytes(appMessageContent, i + 1, 2)), getUnsignedInt16fromTwoBytes(copyBytes(
								appMessageContent, i + 3, 2)), convertToUnixTimeStamp(getUnsignedInt32FromFourBytes(copyBytes(
								appMessageContent, 0, 4)))));
			} else {
				appMessageSyncDatas.add(new Activity(getUnsignerInt8FromByte(appMessageContent[i]),
						getUnsignedInt16fromTwoBytes(copyBytes(appMessageContent, i + 1, 2)), getUnsignedInt16fromTwoBytes(copyBytes(
								appMessageContent, i + 3, 2)), appMessageSyncDatas.get(appMessageSyncDatas.size() - 1).getEndTimeStamp()));
			}
		}
		return appMessageSyncDatas;
	}

	private static long convertToUnixTimeStamp(long time) {
		// Raw offset is in milliseconds and excludes daylight saving. An offset of +3600000
		// subtracts 3600 seconds, and -18000000 adds 18000.
		return time - (long) Math.ceil(TimeZone.getDefault().getRawOffset() / 1000.0);
	}

	static long getUnsignedInt32FromFourBytes(byte[] bytes) {
		ByteBuffer byteBuffer = ByteBuffer.wrap(copyBytes(bytes, 0, 4));
		byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
		int timeStamp = byteBuffer.getInt();
		return unsignedIntToLong(timeStamp);
	}

	/**
	 * Throws ArrayIndexOutOfBoundsException if index plus length runs past the source array.
	 */
	static byte[] copyBytes(byte[] bytes, int index, int length) {
		byte[] temp = new byte[length];
		for (int i = 0; i < length; i++) {
			temp[i] = bytes[i + index];
		}
		return temp;
	}

	static int getUnsignerInt8FromByte(byte b) {
		int value = b;
		// Maps a negative byte back to 0..255, for example -1 to 255.
		return value >= 0 ? value : value + 256;
	}

	static int getUnsignedInt16fromTwoBytes(byte[] bytes) {
		ByteBuffer byteBuffer = ByteBuffer.wrap(bytes);
		byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
		short timeStamp = byteBuffer.getShort();
		return unsignedShortToInteger(timeStamp);
	}

	private static long unsignedIntToLong(int i) {
		if (i < 0) {
			// Adds 2^32 split into int-sized parts, so -1 becomes 4294967295.
			return i + (long) Integer.MAX_VALUE + (long) Integer.MAX_VALUE + 2l;
		} else {
			return i;
		}
	}

	private static int unsignedShortToInteger(short i) {
		if (i < 0) {
			// Adds 65536, so -1 becomes 65535.
			return i + Short.MAX_VALUE * 2 + 2;
		} else {
			return i;
		}
	}

	static byte[] bytesFromString(String string) {
		byte[] bytes;
		if (string == null) {
		bytes = null;
		}
		else {
		// Two hex characters make one byte, and an odd trailing character is dropped, so "0A1"
		// gives {0x0A}.
		bytes = new byte[string.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) ((Character.digit(string.charAt(i * 2), 16) << 4) + Character.digit(
					string.charAt(i * 2 + 1), 16));
		}
		}
		return bytes;
		}
		
		static String bytesToString(byte[] bytes) {
		return bytesToString(bytes, "");
		}
	
		/**
		 * Returns null for null or empty input. The separator goes between bytes but not after the
		 * last, so {0x0A, 0xFF} with ":" gives "0A:FF".
		 */
		static String bytesToString(byte[] bytes, String seperator) {
			if (bytes == null || bytes.length == 0)
				return null;
			String format = "%02X";
			String formatWithSeperator = format + seperator;
			StringBuilder sb = new StringBuilder();
			int i;
			for (i = 0; i < bytes.length - 1; i++) {
				sb.append(String.format(

						Locale.US,
						formatWithSeperator,
						  
						bytes[i]));
			} 
			if (i == bytes.length - 1) {
				sb.append(String.format(Locale.US, format, bytes[i]));
		} 
			return sb.toString();
	}
}
