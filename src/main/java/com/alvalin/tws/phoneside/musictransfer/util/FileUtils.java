/*
 * Static helpers that show a byte count as text, take the name part of a path, and write a byte
 * array to a file.
 */
package com.alvalin.tws.phoneside.musictransfer.util;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;

public class FileUtils {

	/**
	 * Picks the largest unit that keeps the value under 1024 and prints two decimals: 1536 gives
	 * "1.50 KB" and 3145728 gives "3.00 MB". Zero returns "0MB" without going through the
	 * formatter.
	 */
	public static String formatSize(long size) {
		String mSize = "0MB";
		if (0 != size) {
			DecimalFormat formatter = new DecimalFormat("#.00");
			if (size < 1024) {
				mSize = formatter.format((double) size) + " B";
			} else if (size < 1048576) {
				mSize = formatter.format((double) size / 1024) + " KB";
			} else if (size < 1073741824) {
				mSize = formatter.format((double) size / 1048576) + " MB";
			} else {
				mSize = formatter.format(((double) size / 1073741824)) + " GB";
			}
		}
		return mSize;
	}

	/**
	 * Returns everything after the last File.separator, so "/sdcard/Music/a.mp3" gives "a.mp3". A
	 * path with no separator, or one that FileNameParser.isEmpty reports as empty, comes back
	 * unchanged.
	 */
	public static String getFileName(String path) {
		if (!FileNameParser.isEmpty(path)) {
			// 取最后一个/后面的路径为文件名
			int index = path.lastIndexOf(File.separator);
			if (index != -1) {
				path = path.substring(index + 1);
			}
		}
		return path;
	}

	private static final byte[] EMPTY_BYTES = new byte[0];

	/**
	 * Joins filePath and fileName with no separator, so filePath must end with one; missing
	 * folders are created first. The result is true once write returns, an exception before that
	 * is printed and gives false, and a failure on close is printed but leaves the result
	 * unchanged.
	 */
	public static boolean saveFile(byte[] bytesData, String filePath,
			String fileName) {
		boolean result = false;

		FileOutputStream output = null;

		BufferedOutputStream bos = null;

		try {

			File folder = new File(filePath);
			if (!folder.exists())
				folder.mkdirs();

			File file = new File(filePath + fileName);
			output = new FileOutputStream(file);
			bos = new BufferedOutputStream(output);
			bos.write(bytesData);
			result = true;

		} catch (Exception e) {
			e.printStackTrace();

		} finally {

			// Closing bos flushes its buffered bytes into output. output is then closed separately
			// to cover the case where bos was never created.
			if (bos != null) {

				try {
					bos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			if (output != null) {

				try {
					output.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		}

		return result;
	}

}
