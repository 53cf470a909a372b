/*
 * Static helpers that write bytes, default-charset strings or serialized objects to a path, read a
 * file back as bytes or a string, and create or delete files. The write methods create a missing
 * file and its parent directories through createFile, then return silently unless the path is a
 * writable regular file. IO errors are printed, not thrown, and the read methods report any
 * failure as null.
 */
package com.ralreno.onconference.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;

public class FileUtil {
	public static void writeBytesToFile(String filePath, byte[] data, boolean append) {
		if (filePath == null || data == null) {
			return;
		}
		
		FileOutputStream output = null;
		
		try {
			File file = new File(filePath);
			
			if (!file.exists()) {
				if (!createFile(file)) {
					return;
				}
			}

			if (!file.isFile()) {
				return;
			}

			if (!file.canWrite()) {
				return;
			}
			
			// With append true, data goes after the existing content; with false, the file is
			// truncated first.
			output = new FileOutputStream(file, append);
			output.write(data);
			output.flush();
			output.close();
		} catch (IOException e) {
			e.printStackTrace();
			
			if (output != null) {
				try {
					output.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		}
	}
	
	public static void writeStringToFile(String filePath, String data, boolean append) {
		// getBytes uses the platform default charset, and readStringFromFile decodes with the same
		// default, so the pair round-trips on one device.
		writeBytesToFile(filePath, data.getBytes(), append);
	}
	
	public static void writeObjectToFile(String filePath, Object obj, boolean append) {
		if (filePath == null || obj == null) {
			return;
		}
		
		FileOutputStream output = null;
		ObjectOutputStream objOut = null;
		
		try {
			File file = new File(filePath);
			
			if (!file.exists()) {
				if (!createFile(file)) {
					return;
				}
			}

			if (!file.isFile()) {
				return;
			}

			if (!file.canWrite()) {
				return;
			}
			
			output = new FileOutputStream(file, append);
			// Each call writes a complete serialization stream, header included, holding just this
			// one object.
			objOut = new ObjectOutputStream(output);
			objOut.writeObject(obj);
			objOut.flush();
			objOut.close();
			output.close();
		} catch (IOException e) {
			e.printStackTrace();
			
			try {
				if (objOut != null) {
					objOut.close();
				}
				
				if (output != null) {
					output.close();
				}
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
	}
	
	public static byte[] readBytesFromFile(String filePath) {
		if (filePath == null) {
			return null;
		}
		
		FileInputStream input = null;
		ByteArrayOutputStream output = null;
		
		try {
			File file = new File(filePath);
			
			if (!(file.exists() && file.canRead())) {
				return null;
			}

			input = new FileInputStream(file);
			output = new ByteArrayOutputStream(1024);
			byte[] buffer = new byte[1024];
			int count = -1;
			
			// Copies in 1024-byte chunks until read returns -1 at end of file, so the file size
			// need not be known in advance.
			while ((count = input.read(buffer)) != -1) {
				output.write(buffer, 0, count);
			}
			
			byte[] content = output.toByteArray();
			input.close();
			output.close();
			return content;
		} catch (IOException e) {
			try {
				if (input != null)
					input.close();
				
				if (output != null)
					output.close();
			} catch (Exception e1) {
				return null;
			}
		}
		
		// Reached only after an IOException, so a failure partway through reading also yields
		// null.
		return null;
	}
	
	public static String readStringFromFile(String filePath) {
		byte[] content = readBytesFromFile(filePath);
		
		if (content == null) {
			return null;
		}
		
		return new String(content);
	}
	
	public static void deleteFile(String filePath) {
		if (filePath == null)
			return;
		
		File file = new File(filePath);
		
		if (file.exists()) {
			file.delete();
		}
	}
	
	public static boolean createFile(File file) {
		try {
			// An existing non-directory counts as success, and the false that createNewFile
			// returns for it is ignored.
			if (file.exists()) {
				if (file.isDirectory()) {
					return false;
				} else {
					file.createNewFile();
					return true;
				}
			} else {
				File parent = file.getParentFile();
				// mkdirs creates any missing parent directories so that createNewFile can succeed.
				parent.mkdirs();
				return file.createNewFile();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
}
