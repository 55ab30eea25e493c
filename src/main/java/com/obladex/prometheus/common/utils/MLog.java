/*
 * Writes log entries only while DEBUG is true. DEBUG starts from the build's developer-mode flag
 * and, being public and non-final, can be switched at runtime. Each level sends the entry to
 * FileLogService and to the Android log under one fixed tag, with the sub-tag moved into the
 * message text. The list and array helpers format values for such messages.
 */
package com.obladex.prometheus.common.utils;

import android.util.Log;

import com.elvishew.xlog.util.StackTraceUtil;
import com.obladex.prometheus.app.PrometheusBuild;
import com.obladex.prometheus.service.FileLogService;

import java.util.List;

public class MLog{
	private static final String TAG = "Prometheus";
	
	public static boolean DEBUG = PrometheusBuild.isDeveloperMode();
	
	public static void d(String subTag, String message){
		d(subTag, message, null);
	}

	public static void i(String subTag, String message){
		i(subTag, message, null);
	}
	
	public static void w(String subTag, String message){
		w(subTag, message, null);
	}
	
	public static void e(String subTag, String message){
		e(subTag, message, null);
	}
	
	/**
	 * The two-argument forms pass obj as null, so nothing is appended to the message.
	 */
	public static void d(String subTag, String msg, Object obj){
		if (DEBUG) {
			FileLogService.getInstance().d(subTag, msg, obj);
			Log.d(TAG, buildMessage(subTag, msg, obj));
		}

	}

	public static void i(String subTag, String msg, Object obj){
		if (DEBUG) {
			FileLogService.getInstance().i(subTag, msg, obj);
			Log.i(TAG, buildMessage(subTag, msg, obj));
		}

	}
	
	public static void w(String subTag, String msg, Object obj){
		if (DEBUG) {
			FileLogService.getInstance().w(subTag, msg, obj);
			Log.w(TAG, buildMessage(subTag, msg, obj));
		}

	}
	
	public static void e(String subTag, String msg, Object obj){
		if (DEBUG) {
			FileLogService.getInstance().e(subTag, msg, obj);
			Log.e(TAG, buildMessage(subTag, msg, obj));
		}

	}
	
	/**
	 * Appends each item followed by ", " and then trims the last separator, so a list of 1 and 2
	 * gives "[1, 2]". A null list gives "null" and an empty one gives "[]".
	 */
	public static String getListStr(List<?> list){
		String ret = "null";
		if(list == null){
			ret = "null";
		}else if(list.size() == 0){
			ret = "[]";
		}else{
			StringBuilder builder = new StringBuilder("[");
			for(Object obj : list){
				builder.append(obj).append(", ");
			}
			builder.delete(builder.length() - 2, builder.length());
			builder.append("]");
			ret = builder.toString();
		}
		return ret;
	}
	
	/**
	 * Same format as getListStr, for float arrays.
	 */
	public static String getArrayStr(float[] array){
		String ret = "null";
		if(array == null){
			ret = "null";
		}else if(array.length == 0){
			ret = "[]";
		}else{
			StringBuilder builder = new StringBuilder("[");
			for(float item : array){
				builder.append(item).append(", ");
			}
			builder.delete(builder.length() - 2, builder.length());
			builder.append("]");
			ret = builder.toString();
		}
		return ret;
	}
	
	private static String buildMessage(String tag, String message, Object obj) {
		// tag and message must be non-null or length() throws. The value follows message with no
		// separator: tag "Net", message "code=" and obj 404 give "Net | code=404". A Throwable
		// adds its full stack trace.
		StringBuilder builder = new StringBuilder(tag.length() + message.length() + 30);
		String value = "";
		if (obj != null) {
			if(obj instanceof Throwable){
				value = StackTraceUtil.getStackTraceString((Throwable)obj);
			}else{
				value = obj.toString();
			}
		}
		builder.append(tag).append(" | ").append(message).append(value);

		return builder.toString();
	}
}
