package unnamed;

import java.util.List;

/**
 * 文件上传回调类
 */
public interface UploadCallback {
	
	/**
	 * 
	 * @param result [0，至少一个文件上传成功;1，上传失败;2，文件夹不存在;-1，没有可上传的文件]
	 */
	public void afterUpload(int result, List<String> uploadedFileList);
}
