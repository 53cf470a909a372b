/*
 * Static helpers that write bytes, strings or serialized objects to a path and read a file back as
 * bytes or a string. The writers share createFile to make missing files and parent directories.
 * They return silently on a null path, on a path that is not a writable regular file, or on an
 * IOException, which only prints a stack trace. The readers return null instead of throwing when
 * the file is absent, unreadable or fails to read.
 */
package com.ralreno.onconference.net;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;

public class FileUtil {
	public static void writeBytesToFile(String path, byte[] b, boolean isAppend) {
		if (path == null || b == null) {
			return;
		}

		FileOutputStream fos = null;
		try {
			File file = new File(path);
			if (!file.exists()) {
				if (!createFile(file)) {
					return;
				}
			}
			// Also rejects an existing directory and a file without write permission, writing
			// nothing.
			if (!file.isFile() || !file.canWrite()) {
				return;
			}

			// With isAppend true the bytes go to the end of the file; with false the file is
			// truncated first.
			fos = new FileOutputStream(file, isAppend);
			fos.write(b);
			fos.flush();
			fos.close();
			fos = null;
		} catch (IOException e) {
			e.printStackTrace();
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		}
	}

	public static void writeStringToFile(String path, String s, boolean isAppend) {
		// Encodes with the platform default charset; readStringFromFile decodes the same way, so
		// the pair round-trips on one device.
		byte[] bytes = s.getBytes();
		writeBytesToFile(path, bytes, isAppend);
	}

	public static void writeObjectToFile(String path, Object o, boolean isAppend) {
		if (path == null || o == null) {
			return;
		}

		FileOutputStream fos = null;
		ObjectOutputStream oos = null;
		try {
			File file = new File(path);
			if (!file.exists()) {
				if (!createFile(file)) {
					return;
				}
			}
			if (!file.isFile() || !file.canWrite()) {
				return;
			}

			fos = new FileOutputStream(file, isAppend);
			// Each call writes a complete object stream with its own header, so objects appended
			// over several calls form separate streams in one file.
			oos = new ObjectOutputStream(fos);
			oos.writeObject(o);
			oos.flush();

			oos.close();
			oos = null;
			fos.close();
			fos = null;
		} catch (IOException e) {
			e.printStackTrace();
			try {
				if (oos != null) {
					oos.close();
				}
				if (fos != null) {
					fos.close();
				}
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
	}

	public static byte[] readBytesFromFile(String path) {
		if (path == null) {
			return null;
		}

		ByteArrayOutputStream bos = null;
		FileInputStream fis = null;
		try {
			File file = new File(path);
			// A directory passes these checks, but FileInputStream then fails with an IOException,
			// so null is returned as well.
			if (!file.exists() || !file.canRead()) {
				return null;
			}
			fis = new FileInputStream(file);
			bos = new ByteArrayOutputStream(1024);
			byte[] b = new byte[1024];
			int n;
			// Copies in 1024-byte chunks until read returns -1; a 2500-byte file takes reads of
			// 1024, 1024 and 452.
			while ((n = fis.read(b)) != -1) {
				bos.write(b, 0, n);
			}
			byte[] result = bos.toByteArray();

			fis.close();
			fis = null;
			bos.close();
			bos = null;

			return result;
		} catch (IOException e) {

		} finally {
			try {
				if (fis != null) {
					fis.close();
				}
				if (bos != null) {
					bos.close();
				}
			} catch (Exception e) {

			}

		}
		return null;
	}

	public static String readStringFromFile(String path) {
		byte[] bytes = readBytesFromFile(path);
		if (bytes == null) {
			return null;
		}
		return new String(bytes);
	}

	public static void deleteFile(String path) {
		if (path == null) {
			return;
		}
		File file = new File(path);
		if (file.exists()) {
			file.delete();
		}
	}

	public static boolean createFile(File file) {
		try {
			// For an existing regular file, createNewFile does nothing and true is returned, so
			// callers treat the file as ready.
			if (file.exists()) {
				if (file.isDirectory()) {
					return false;
				}
				file.createNewFile();
				return true;
			}
			// Creates missing parent directories first, then returns whether the file was newly
			// created.
			file.getParentFile().mkdirs();
			return file.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}
}
