/*
 * Callers set the delegate, the optional activity, the URL and the file parts, then pass this task
 * to execute(task). onPreExecute notifies the delegate. doInBackground builds a
 * CustomMultipartEntity from the parts, streams it over HttpURLConnection and returns the response
 * body. Percentages flow through onProgressUpdate to the delegate. onPostExecute sends a result
 * starting with "Error" to onError and anything else to postExecute. totalSize is written on the
 * background thread before streaming begins, and the progress listener reads it.
 */
package com.melvolor.fileupload;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import com.google.gson.JsonSyntaxException;
import com.melvolor.R;
import com.melvolor.application.ApplicationController;
import com.melvolor.networking.AbstractApiModel;
import com.melvolor.utils.AppPreferenceManager;
import com.melvolor.utils.CommonUtils;
import com.melvolor.utils.Logger;
import com.melvolor.utils.NetworkUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map.Entry;

import org.apache.http.entity.mime.content.FileBody;

/**
 * Uploads files (the trip CSV) as one multipart POST with the session key header, and hands the
 * response text to the delegate. Works without an activity, from the application context, so the
 * offline trip-end sync can run it from a receiver.
 */
public class FileUploadAsyncTask extends AsyncTask<Void, Integer, String> {

	private FileUploadApiDelegate delegate;
	private Activity activity;
	/**
	 * Keyed by part name, so adding the same key twice keeps only the last path. Parts go out in
	 * HashMap order, not in the order they were added.
	 */
	private HashMap<String, String> fileMap;
	private String fileUploadUrl;
	private long totalSize;

	public void setDelegate(FileUploadApiDelegate delegate) {
		this.delegate = delegate;
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	public void addFilePart(String key, String filePath) {
		if (fileMap == null) {
			fileMap = new HashMap<String, String>();
		}
		fileMap.put(key, filePath);
	}

	public String getFileUploadUrl() {
		return fileUploadUrl;
	}

	public void setFileUploadUrl(String fileUploadUrl) {
		this.fileUploadUrl = fileUploadUrl;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (delegate != null) {
			delegate.preExecute();
		}
	}

	@Override
	protected String doInBackground(Void... unused) {
		// An activity context is preferred when set; otherwise the application context is used, so
		// the task can run without any screen.
		Context context = activity != null ? activity : ApplicationController.getContext();
		if (!NetworkUtils.getInstance().isNetworkAvailable(context)) {
			// Returns without opening a connection. The result reaches postExecute unless its text
			// starts with "Error".
			return CommonUtils.getInstance().getErrorJson(context.getResources().getString(R.string.internet_connection_slow));
		}
		HttpURLConnection connection = null;
		try {
			CustomMultipartEntity reqEntity = new CustomMultipartEntity(new CustomMultipartEntity.ProgressListener() {
				@Override
				public void transferred(long num) {
					// Worked example: 51200 of 204800 bytes gives 0.25 × 100 = 25.
					publishProgress((int) ((num / (float) totalSize) * 100));
				}
			});
			if (fileMap != null) {
				for (Entry<String, String> part : fileMap.entrySet()) {
					reqEntity.addPart(part.getKey(), new FileBody(new File(part.getValue())));
					Logger.debug(part.getKey() + " = " + part.getValue());
				}
			}
			// Read only after every part is added. By the HttpEntity contract, the length is
			// negative when it cannot be known in advance.
			totalSize = reqEntity.getContentLength();

			connection = (HttpURLConnection) new URL(fileUploadUrl).openConnection();
			connection.setRequestMethod("POST");
			// Thirty seconds to connect, then sixty seconds for each read of the response.
			connection.setConnectTimeout(30000);
			connection.setReadTimeout(60000);
			connection.setDoOutput(true);
			String sessionKey = new AppPreferenceManager(context).getSessionKey();
			if (sessionKey != null) {
				connection.setRequestProperty(AbstractApiModel.X_API_KEY, sessionKey);
			}
			connection.setRequestProperty("Content-Type", reqEntity.getContentType().getValue());
			// With a known length the body is streamed as it is written instead of being buffered
			// whole by HttpURLConnection.
			if (totalSize >= 0) {
				connection.setFixedLengthStreamingMode(totalSize);
			}
			OutputStream outputStream = connection.getOutputStream();
			try {
				reqEntity.writeTo(outputStream);
			} finally {
				// Closing the request stream in finally frees it even when writing fails partway.
				outputStream.close();
			}

			int statusCode = connection.getResponseCode();
			// For error statuses getInputStream throws, so the body is read from the error stream
			// instead. That stream may be null, which leaves the result empty.
			InputStream inputStream = statusCode >= 400 ? connection.getErrorStream() : connection.getInputStream();
			ByteArrayOutputStream response = new ByteArrayOutputStream();
			if (inputStream != null) {
				byte[] buffer = new byte[8192];
				int count;
				while ((count = inputStream.read(buffer)) != -1) {
					response.write(buffer, 0, count);
				}
				inputStream.close();
			}
			// The body is decoded as UTF-8 whatever charset the server declares.
			return new String(response.toByteArray(), "UTF-8");
		} catch (Exception e) {
			// The exception text, behind the error prefix, becomes the result so it reaches onError.
			e.printStackTrace();
			return "Error: " + e;
		} finally {
			if (connection != null) {
				// Runs on every path, including the early exception return.
				connection.disconnect();
			}
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		if (delegate != null) {
			delegate.publishProgress(values);
		}
	}

	@Override
	protected void onPostExecute(String jsonPostResponse) {
		if (delegate == null) {
			return;
		}
		// The prefix check is literal, so a server body that itself begins with "Error" is also
		// routed to onError.
		if (jsonPostResponse != null && jsonPostResponse.startsWith("Error")) {
			delegate.onError(jsonPostResponse);
		} else {
			// Exceptions thrown by the delegate while handling the response are caught here. They
			// are logged only, and the delegate gets no further callback.
			try {
				delegate.postExecute(jsonPostResponse);
			} catch (JsonSyntaxException jsonSyntaxException) {
				jsonSyntaxException.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
				Logger.debug("Exception " + e.getMessage());
			}
		}
	}

	/**
	 * Runs on the thread pool above HONEYCOMB_MR1, so uploads do not wait behind other tasks.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void execute(AsyncTask<Void, Integer, String> task) {
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB_MR1) {
			task.execute();
		} else {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}
}
