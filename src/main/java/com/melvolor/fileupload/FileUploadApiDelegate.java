/*
 * Callback for the upload task: start, percentage progress, success body or error message.
 */
package com.melvolor.fileupload;

public interface FileUploadApiDelegate {

	public void preExecute();

	public void postExecute(String result);

	public void publishProgress(Integer... progress);
	
	public void onError(String errmsg);

}
