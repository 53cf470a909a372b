/*
 * Packs a file or a directory tree into a zip archive and unpacks an archive into a target
 * directory. zip opens the output stream and hands each top-level item to zipFileOrDirectory,
 * which recurses through directories and builds entry names from a growing path prefix. unzip
 * walks every entry, checks its name, maps it through resolveInside to a canonical file under the
 * output directory, creates parent folders and copies the bytes; a failure on one entry is logged
 * and the loop moves on.
 */
package com.ralreno.onloc.common.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import unnamed.LogTags;
import unnamed.Logger;

public class ZipUtils {
	/**
	 * Zips a single file at the archive root, or the children of a directory without the
	 * directory's own name as a prefix. IOExceptions are rethrown to the caller.
	 */
	public static void zip(String src, String dest) throws IOException {
		ZipOutputStream out = null;
		try {
			File outFile = new File(dest); // 目标文件
			File fileOrDirectory = new File(src); // 需要压缩的文件或则目录
			out = new ZipOutputStream(new FileOutputStream(outFile));
			if (fileOrDirectory.isFile()) {
				zipFileOrDirectory(out, fileOrDirectory, "");
			} else {
				// For a directory src d holding x.txt and s/y.txt, the entries become x.txt and
				// s/y.txt; a directory with no files gives an archive with no entries, since
				// directory entries are never written.
				File[] entries = fileOrDirectory.listFiles();
				for (int i = 0; i < entries.length; i++) {
					zipFileOrDirectory(out, entries[i], "");
				}
			}
		} catch (IOException ex) {
			throw ex;
		} finally {
			// 关闭输出流
			if (out != null) {
				try {
					out.close();
				} catch (IOException ex) {
					throw ex;
				}
			}
		}

	}

	private static void zipFileOrDirectory(ZipOutputStream out, File fileOrDirectory, String curPath) throws IOException {
		FileInputStream in = null;
		try {
			if (!fileOrDirectory.isDirectory()) {
				// 压缩文件
				byte[] buffer = new byte[4096];
				int bytes_read;
				in = new FileInputStream(fileOrDirectory);
				ZipEntry entry = new ZipEntry(curPath + fileOrDirectory.getName());
				out.putNextEntry(entry);
				while ((bytes_read = in.read(buffer)) != -1) {
					out.write(buffer, 0, bytes_read);
				}
				out.closeEntry();
			} else {
				// 压缩目录
				File[] entries = fileOrDirectory.listFiles();
				// Each child gets the prefix extended by this directory's name and a forward
				// slash, so nesting depth travels in curPath.
				for (int i = 0; i < entries.length; i++) {
					// 递归压缩，更新curPaths
					zipFileOrDirectory(out, entries[i], curPath + fileOrDirectory.getName() + "/");
				}
			}
		} catch (IOException ex) {
			throw ex;
		} finally {
			// 关闭输入流
			if (in != null) {
				try {
					in.close();
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
		}
	}

	/**
	 * Canonicalizes the output directory and the joined entry path, resolving any .. parts and
	 * symbolic links, and accepts the target only if it is that directory or lies beneath it; base
	 * /data/out with entry a/b.txt gives /data/out/a/b.txt, which starts with /data/out/ and is
	 * returned.
	 */
	private static File resolveInside(String outPathString, String entryName) throws IOException {
		File base = new File(outPathString + File.separator).getCanonicalFile();
		File target = new File(outPathString + File.separator + entryName).getCanonicalFile();
		String basePath = base.getPath();
		// The trailing separator keeps a sibling like /data/outside from passing the prefix test
		// against /data/out.
		if (!basePath.endsWith(File.separator)) {
			basePath = basePath + File.separator;
		}
		if (!target.equals(base) && !target.getPath().startsWith(basePath)) {
			throw new IOException("zip条目路径超出解压目录：" + entryName);
		}
		return target;
	}

	/**
	 * Returns true only when every entry was extracted without an exception, and false if the
	 * archive cannot be opened or any entry failed, even though other entries may already be on
	 * disk.
	 */
	public static boolean unzip(String zipFileString, String outPathString) {
		ZipFile zipFile = null;
		InputStream inputStream = null;
		try {
			zipFile = new ZipFile(zipFileString);
			boolean isSuccess = true;
			for (@SuppressWarnings("rawtypes")
			Enumeration entries = zipFile.entries(); entries.hasMoreElements();) {
				FileOutputStream out = null;
				try {

					ZipEntry entry = (ZipEntry) entries.nextElement();
					String name = entry.getName();
					if (name.contains("../")) {
						throw new Exception("发现不安全的zip文件解压路径！");
					}
					File file = resolveInside(outPathString, name);
					if (entry.isDirectory()) {
						String dirstr = entry.getName();
						// Directory entry names end in a slash; dropping it turns a/b/ into a/b
						// before the folders are made.
						dirstr = dirstr.substring(0, dirstr.length() - 1);
						resolveInside(outPathString, dirstr).mkdirs();
						continue;
					}
					// Parent folders are made for backslash- and slash-separated names alike, each
					// path checked again by resolveInside, so the folder exists before the file is
					// opened.
					if (name.lastIndexOf("\\") != -1) {
						resolveInside(outPathString, name.substring(0, name.lastIndexOf("\\"))).mkdirs();
					}
					if (name.lastIndexOf("/") != -1) {
						resolveInside(outPathString, name.substring(0, name.lastIndexOf("/"))).mkdirs();
					}

					inputStream = zipFile.getInputStream(entry);
					out = new FileOutputStream(file);
					int c;
					byte[] by = new byte[1024];
					while ((c = inputStream.read(by)) != -1) {
						out.write(by, 0, c);
					}
					out.flush();
				} catch (IOException e) {
					Logger.error(LogTags.logTag, e.getMessage(), e);
					isSuccess = false;
				} catch (Exception e) {
					Logger.error(LogTags.logTag, e.getMessage(), e);
					isSuccess = false;
				} finally {
					if (inputStream != null) {
						try {
							inputStream.close();
						} catch (IOException e) {
						}
					}
					if (out != null) {
						try {
							out.close();
						} catch (IOException e) {
						}
					}
				}
			}
			return isSuccess;
		} catch (IOException e) {
			Logger.error(LogTags.logTag, e.getMessage(), e);
			return false;
		} finally {
			if (zipFile != null) {
				try {
					zipFile.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
