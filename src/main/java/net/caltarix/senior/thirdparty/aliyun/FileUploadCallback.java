/*
 * Optional upload hooks with empty default bodies, so subclasses override only the events they
 * need.
 */
package net.caltarix.senior.thirdparty.aliyun;

public abstract class FileUploadCallback {

	/**
	 * 上传进度回调
	 */
	public void onProgress(long currentSize, long totalSize) {}
	
	/**
	 * 上传成功回调
	 */
	public void onUploadSuccess(String url) {}
}
