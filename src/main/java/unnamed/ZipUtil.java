package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * 压缩文件类
 */
class ZipUtil {
	/** 
	 * 压缩文件和文件夹  
	 * @param srcPath 源文件路径
	 * @param destPath 压缩文件路径
	 * @throws IOException 
	 */  
	public static void zip(String srcPath, String destPath) throws IOException {   
		// Every Throwable is printed here and then rethrown, so callers such as UploadTask see
		// the failure. An empty or partial zip can still be left at destPath.
		ZipOutputStream out = null; 
		try {
			File directory = new File(destPath);
			File directoryToZip = new File(srcPath);
			out = new ZipOutputStream(new FileOutputStream(directory));  
            // 如果只是压缩一个文件则需要这样  
            if(directoryToZip.isFile()){  
                // An empty prefix puts the file at the root of the archive under its own name.
                addToZip(out, directoryToZip, "");  
            }else{  
                File[] files = directoryToZip.listFiles();  
                if(files != null) {
                	for (int i = 0; i < files.length; i++) {  
                        // When the source is a directory, its children go in at the root and the
                        // directory name itself is not added.
                        addToZip(out, files[i], "");  
                    }
                }
            } 
		} catch (Throwable e) {
			e.printStackTrace();
			throw e;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}  
	
	/** 
	 * 添加到压缩文件 
	 * @throws IOException 
	 */  
	private static void addToZip(ZipOutputStream out, File file, String dir) throws IOException {  
		FileInputStream in = null;
		try {
			if (file.isDirectory()) {  
	        	File[] files = file.listFiles();  
	            // listFiles() can return null, for example for an unreadable directory, and the
	            // NullPointerException is not caught here.
	            for (int j = 0; j < files.length; j++) {
	            	addToZip(out, files[j], dir + file.getName() + "/");  
	            }  
	        } else {
	        	// The file is copied in 4096-byte chunks.
	        	byte[] buffer = new byte[1024 * 4];  
	        	in = new FileInputStream(file);  
		        // Two files with the same entry path make putNextEntry throw a ZipException, which
		        // is caught as an IOException, logged and rethrown.
		        out.putNextEntry(new ZipEntry(dir + file.getName()));  
		        int len = 0;  
		        while((len = in.read(buffer)) != -1) {  
		            out.write(buffer, 0, len);  
		        }  
		        out.closeEntry();  
	        }  
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
