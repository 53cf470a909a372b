/*
 * Runs file upload, download and delete on a new background thread per call and reports the
 * outcome through listener callbacks. Each public entry point wraps its arguments in a Thread
 * subclass, which calls back into this instance's uploadFile, downloadFile or deleteFile. A
 * subclass that overrides those three methods therefore does the actual transfer, while these
 * threads add the asynchrony and map results to callbacks. Callbacks run on the worker thread, not
 * on the caller's thread. A bare path reports through onUploadFinish; a FastData request reports
 * through onUploadFinishToData with its remote path filled in.
 */
package com.ralreno.oncon.api.core.util.fastdfs;

import android.text.TextUtils;

import com.ralreno.oncon.api.core.im.data.Constants;

import java.io.File;

import unnamed.Logger;

public class Fastdfs {

	public void upload(String filePath, onUploadFinishLisener lisener) {
		UploadThread th = new UploadThread(this, filePath, lisener);
		th.start();
	}

	public void upload(FastData data, onUploadFinishLisener lisener) {
		UploadThread th = new UploadThread(this, data, lisener);
		th.start();
	}

	/**
	 * fastData stays null for the plain-path constructor, and that null decides which upload
	 * callback run() uses.
	 */
	static class UploadThread extends Thread {
		private String mFilePath = null;
		private onUploadFinishLisener mLisener = null;
		private FastData fastData;
		private Fastdfs mFastdfs;

		public UploadThread(Fastdfs c, FastData fastData, onUploadFinishLisener lisener) {
			super();
			this.fastData = fastData;
			// The path is copied once here, so later changes to localfilePath do not affect this
			// upload.
			this.mFilePath = fastData.localfilePath;
			mLisener = lisener;
			mFastdfs = c;
		}

		public UploadThread(Fastdfs c, String filePath, onUploadFinishLisener lisener) {
			super();
			this.mFilePath = filePath;
			mLisener = lisener;
			mFastdfs = c;
		}

		@Override
		public void run() {
			try {
				String fileId = mFastdfs.uploadFile(mFilePath);
				if (mLisener != null) {
					// An empty id, or the literal text "null" in any letter case, counts as
					// failure, the same as a null return.
					if (TextUtils.isEmpty(fileId) || "null".equalsIgnoreCase(fileId)) {
						if (fastData != null) {
							mLisener.onUploadFinishToData(false, null);
						} else {
							mLisener.onUploadFinish(false, null);
						}
					} else {
						if (fastData != null) {
							// The remote id is written into the caller's own FastData object
							// before the callback, so the listener reads it from the same instance
							// it passed in.
							fastData.remotefilePath = fileId;
							mLisener.onUploadFinishToData(true, fastData);
						} else {
							mLisener.onUploadFinish(true, fileId);
						}
					}
				}
			} catch (Exception e) {
				Logger.error(Constants.LOG_TAG, e.getMessage(), e);
				if (mLisener != null)
					mLisener.onUploadFinish(false, null);
			}
		}
	}

	public interface onUploadFinishLisener {
		public void onUploadFinish(boolean result, String filePath);

		public void onUploadFinishToData(boolean result, FastData fastData);
	}

	public void download(String fileId, String dstFilePath,
			OnDownloadFinishLisener lisener) {
		DownloadThread th = new DownloadThread(this, fileId, dstFilePath, lisener);
		th.start();
	}

	static class DownloadThread extends Thread {

		private String m_file_id;
		private String m_dstFilePath;
		private OnDownloadFinishLisener mLisener;
		private Fastdfs mFastdfs;

		public DownloadThread(Fastdfs c, String file_id, String dstFilePath,
				OnDownloadFinishLisener lisener) {
			super();
			this.m_file_id = file_id;
			this.m_dstFilePath = dstFilePath;
			this.mLisener = lisener;
			this.mFastdfs = c;
		}

		@Override
		public void run() {
			try {
				int err_code = mFastdfs.downloadFile(m_file_id,
						m_dstFilePath);
				if (mLisener != null) {
					// Only 0 from downloadFile counts as success.
					if (err_code == 0)
						mLisener.onDownloadFinish(true);
					else
					{
						// On failure the destination file is removed, so a partly written file is
						// not left behind.
						Fastdfs.deleteF(m_dstFilePath);
						mLisener.onDownloadFinish(false);
					}
				}
			} catch (Exception e) {
				Logger.error(Constants.LOG_TAG, e.getMessage(), e);
				if (mLisener != null)
					mLisener.onDownloadFinish(false);
			}
		}
	}

	public interface OnDownloadFinishLisener {
		void onDownloadFinish(boolean result);
	}

	public void delete(String fileId, OnDeleteFinishLisener lisener) {
		DeleteThread th = new DeleteThread(this, fileId, lisener);
		th.start();

	}

	static class DeleteThread extends Thread {

		private String m_file_id = null;
		private OnDeleteFinishLisener mLisener;
		private Fastdfs mFastdfs;

		public DeleteThread(Fastdfs c, String file_id,
				OnDeleteFinishLisener lisener) {
			super();
			this.m_file_id = file_id;
			this.mLisener = lisener;
			mFastdfs = c;
		}

		@Override
		public void run() {
			try {
				int err_code = mFastdfs.deleteFile(m_file_id);
				if (mLisener != null) {
					if (err_code == 0)
						mLisener.onDeleteFinish(true);
					else
						mLisener.onDeleteFinish(false);
				}
			} catch (Exception e) {
				Logger.error(Constants.LOG_TAG, e.getMessage(), e);
				if (mLisener != null)
					mLisener.onDeleteFinish(false);
			}
		}
	}

	public interface OnDeleteFinishLisener {
		void onDeleteFinish(boolean result);
	}

	/**
	 *
	 * @param filePath 文件全路径
	 * @return 空值代表失败
	 */
	public String uploadFile(String filePath) {
		// The base class always reports failure here; FastdfsHttp overrides this with an HTTP
		// POST.
		return null;
	};


	/**
	 *
	 * @param remoteFileName
	 * @param localFileName 本地文件名称
	 * @return 0代表成功
	 */
	public int downloadFile(String remoteFileName, String localFileName) {
		// Always -1 here, so download callbacks report false unless a subclass overrides this.
		return -1;
	};
	
	public int deleteFile(String remoteFileName) {
		return -1;
	};

	/**
	 * Returns false for a null path or a file that does not exist; otherwise it attempts the
	 * delete and returns true.
	 */
	private static boolean deleteF(String path) {
		if (path != null) {
			File f = new File(path);
			if (f.exists()) {
				f.delete();
				return true;
			}
		}
		return false;
	}
}
