/*
 * Downloads each model's image URL to its local path on a background thread and reports every path
 * it handles to a delegate. onPreExecute reads the external-storage state on the main thread
 * before doInBackground runs, and a download happens only when that state was mounted writable.
 * Paths move from the worker thread to the main thread through a concurrent queue: each
 * publishProgress call follows one add, and each onProgressUpdate polls one path and hands it to
 * the delegate. Completion is signalled once in onPostExecute.
 */
package com.melvolor.filedownload;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;

import com.melvolor.utils.AppConstants;
import com.melvolor.utils.FileUtils;
import com.melvolor.utils.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * This loads all images to local from url list given to it
 */
public class FileLoadAsynkTask extends AsyncTask<Void, Void, ArrayList<String>> implements AppConstants {

	private FileLoadAsyncTaskListDelegate delegate;
	private ArrayList<FileDownloadModel> urlList;

	private String localPath;
	private String directory;

	private Activity activity;
	private boolean mExternalStorageAvailable;
	private boolean mExternalStorageWriteable;
	private boolean isToPublishProgress = true;
	/**
	 * doInBackground adds to this queue on the worker thread and onProgressUpdate polls it on the
	 * main thread, so it needs to be thread-safe.
	 */
	private final ConcurrentLinkedQueue<String> progressPaths = new ConcurrentLinkedQueue<String>();

	/**
	 * Wraps the single model in a new one-element list so both constructors feed the same loop.
	 */
	public FileLoadAsynkTask(FileLoadAsyncTaskListDelegate delegate, FileDownloadModel url, String dirName, Activity activity) {
		super();
		this.delegate = delegate;
		this.activity = activity;
		this.urlList = new ArrayList<FileDownloadModel>();
		urlList.add(url);
		this.directory = dirName;
		this.mExternalStorageAvailable = false;
		this.mExternalStorageWriteable = false;

	}

	public FileLoadAsynkTask(FileLoadAsyncTaskListDelegate delegate, ArrayList<FileDownloadModel> url, String dirName, Activity activity) {
		super();
		this.delegate = delegate;
		this.activity = activity;
		// The caller's list is kept by reference, not copied, so later changes to it affect what
		// gets downloaded.
		this.urlList = url;
		this.directory = dirName;
		this.mExternalStorageAvailable = false;
		this.mExternalStorageWriteable = false;

	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		String state = Environment.getExternalStorageState();

		if (Environment.MEDIA_MOUNTED.equals(state)) {
			// We can read and write the media
			mExternalStorageAvailable = mExternalStorageWriteable = true;
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			// We can only read the media
			mExternalStorageAvailable = true;
			mExternalStorageWriteable = false;
		} else {
			// Something else is wrong. It may be one of many other states, but all we need to know is we can neither read nor write
			mExternalStorageAvailable = mExternalStorageWriteable = false;
		}
	}

	@Override
	protected ArrayList<String> doInBackground(Void... unused) {
		Logger.debug("Async doInBackground");
		FileUtils.getInstance().createDirIfNotExists(directory);
		ArrayList<String> localPathList = new ArrayList<String>();
		String urlImage;
		for (int i = 0; i < urlList.size(); i++) {
			urlImage = urlList.get(i).getImageUrl();

			if (urlImage != null) {
				
				Logger.debug("image url in image task-->" + urlImage);
				// Each published path is queued so onProgressUpdate reports them in order.
				localPath = urlList.get(i).getImageLocalPath();

				// Files already on disk are not downloaded again, but they are still reported like
				// fresh downloads.
				if (new File(localPath).exists()) {
					if (isToPublishProgress) {
						progressPaths.add(localPath);
						publishProgress();
					}
				} else {
					try {
						// With read-only or unmounted storage the copy is skipped, but the finally
						// block still reports the path.
						if (mExternalStorageAvailable &&mExternalStorageWriteable) {
							FileUtils.getInstance().copyFileFromURL(urlImage, localPath);
						}

					} catch (Exception e) {
						Logger.debug("Exception image loading com.taxijet.asynctask");
						e.printStackTrace();
					} finally {
						// Runs after success, failure or a skipped copy, so the delegate gets one
						// update for each missing file whatever the outcome.
						progressPaths.add(localPath);
						publishProgress();
						// Cancellation is checked only after a download attempt, not for files
						// that already exist.
						if (isCancelled())
							break;
					}
				}
			}
		}
		return localPathList;
	}

	@Override
	protected void onPostExecute(ArrayList<String> existingLocaPathUrls) {
		super.onPostExecute(existingLocaPathUrls);
			delegate.imageLoadAsyncTaskListOnComplete();

	}

	@Override
	protected void onProgressUpdate(Void... unused) {
		Logger.debug("Publish progress");
		String path = progressPaths.poll();
		if (delegate != null) {
			delegate.imageLoadAsyncTaskListUpdates(path);
		}
		super.onProgressUpdate(unused);
	}

	/**
	 * Starts the task passed in, which need not be this one. Up to HONEYCOMB_MR1 it uses plain
	 * execute; on later levels it uses the thread pool, so several tasks can run in parallel
	 * instead of one after another.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void execute(AsyncTask<Void, Void, ArrayList<String>> task) {
		int currentapiVersion = android.os.Build.VERSION.SDK_INT;
		if (currentapiVersion <= android.os.Build.VERSION_CODES.HONEYCOMB_MR1) {
			task.execute();
		} else {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}

	}
}
