/*
 * Callback for the download task: one update per reported local path, then one completion call.
 */
package com.melvolor.filedownload;

public interface FileLoadAsyncTaskListDelegate {

	void imageLoadAsyncTaskListOnComplete();

	void imageLoadAsyncTaskListUpdates(String localPath);
}
