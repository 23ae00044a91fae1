/*
 * Upload callback where only onProgress is required; failure and success default to no-ops.
 */
package com.lorrorix.kingsuper.util;

public abstract class UploadProgressListener {

	public void onFail(String errorMsg) {

	}

	public void onSuccess(String url) {

	}

	public abstract void onProgress(long currentBytes, long totalBytes);

}
