/*
 * Sends a multipart POST of file and text parts to a configurable URL on a background thread and
 * routes the outcome to a delegate. Callers supply the parts through constructors, setters or the
 * add methods, set the URL and the activity, then start the task. The activity is needed for the
 * network check and for error text. doInBackground builds the entity and records its length, and
 * the entity's listener turns the bytes written into a percentage that it passes on as progress.
 * onPostExecute sends a result starting with "Error" to onError and anything else to postExecute.
 */
package com.melvolor.fileupload;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Build;
import android.view.Window;

import com.google.gson.JsonSyntaxException;
import com.melvolor.R;
import com.melvolor.utils.AppConstants;
import com.melvolor.utils.CommonUtils;
import com.melvolor.utils.Logger;
import com.melvolor.utils.NetworkUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

public class ProfileImageUploadAsyncTask extends AsyncTask<Void, Integer, String> implements AppConstants {

	private FileUploadApiDelegate delegate;
	private Activity activity;

	private HashMap<String, String> fileMap;
	private HashMap<String, String> stringMap;
	private HttpPost httpPost;
	/**
	 * This field is static, so all instances share it. Each run replaces it, and cancelHttpClient
	 * acts on whichever client was created last.
	 */
	private static DefaultHttpClient httpClient;
	private ProgressDialog progressUpdateDialog;

	private String fileUploadUrl;

	/**
	 * Set just before the request is sent, so the listener, which is called while the body is
	 * written, divides by the full body length.
	 */
	private long totalSize;

	public ProfileImageUploadAsyncTask() {

	}

	public ProfileImageUploadAsyncTask(Activity act) {
		this.activity = act;
	}

	public ProfileImageUploadAsyncTask(FileUploadApiDelegate delegate, HashMap<String, String> fileMap, HashMap<String, String> stringMap) {
		this.delegate = delegate;
		this.fileMap = fileMap;
		this.stringMap = stringMap;
	}

	public ProfileImageUploadAsyncTask(FileUploadApiDelegate delegate, HashMap<String, String> fileMap) {
		this.delegate = delegate;
		this.fileMap = fileMap;
	}

	public void setDelegate(FileUploadApiDelegate delegate) {
		this.delegate = delegate;
	}

	public void setFileMap(HashMap<String, String> fileMap) {
		this.fileMap = fileMap;
	}

	public void setStringMap(HashMap<String, String> stringMap) {
		this.stringMap = stringMap;
	}

	/**
	 * Creates the map on first use. Adding a key that already exists replaces its earlier path.
	 */
	public void addFilePart(String key, String filePath) {
		if (fileMap == null) {
			fileMap = new HashMap<String, String>();
		}
		this.fileMap.put(key, filePath);
	}

	public void addStringPart(String key, String value) {
		if (stringMap == null) {
			stringMap = new HashMap<String, String>();
		}
		this.stringMap.put(key, value);
	}
	
	public void setActivity(Activity activity){
		this.activity = activity;
	}

	public String getFileUploadUrl() {
		return fileUploadUrl;
	}

	public void setFileUploadUrl(String fileUploadUrl) {
		this.fileUploadUrl = fileUploadUrl;
	}

	/**
	 * This and the other dialog helpers need initProgressDialog to have run first, because the
	 * dialog is only created there.
	 */
	public void dismissProgressDailog() {
		progressUpdateDialog.dismiss();
	}

	public void showDialog() {
		progressUpdateDialog.show();
	}

	/**
	 * Needs the activity to be set, since both the dialog and its message come from it. isRegister
	 * only picks which wait message is shown.
	 */
	public void initProgressDialog(boolean isRegister) {

		progressUpdateDialog = new ProgressDialog(activity);
		progressUpdateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		progressUpdateDialog.setCanceledOnTouchOutside(false);
		progressUpdateDialog.setCancelable(false);
		if (isRegister) {
			progressUpdateDialog.setMessage(activity.getResources().getString(R.string.register_wait));
		} else {
			progressUpdateDialog.setMessage(activity.getResources().getString(R.string.save_wait));
		}
	}

	public void setMessage(String message) {
		progressUpdateDialog.setMessage(message);
	}

	public boolean isProgressDialogVisible() {
		return progressUpdateDialog.isShowing();
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		delegate.preExecute();
	}

	@Override
	protected String doInBackground(Void... unused) {
		String result = null;

		android.os.Process.setThreadPriority(12);
		// Without a network no request is made, and the error JSON from CommonUtils becomes the
		// result.
		if (!NetworkUtils.getInstance().isNetworkAvailable(activity)) {
			result = CommonUtils.getInstance().getErrorJson(activity.getResources().getString(R.string.internet_connection_slow));
		} else {
			HttpResponse response = null;
			CustomMultipartEntity reqEntity = null;
			try {

				httpClient = new DefaultHttpClient();
				HttpContext localContext = new BasicHttpContext();
				httpPost = new HttpPost(fileUploadUrl);

				reqEntity = new CustomMultipartEntity(new CustomMultipartEntity.ProgressListener() {
					@Override
					public void transferred(long num) {
						// Example: 512 of 2048 bytes gives 0.25 * 100, which is published as 25.
						publishProgress((int) ((num / (float) totalSize) * 100));
					}
				});

				Set<Entry<String, String>> entrySet;
				Entry<String, String> pairs;
				Iterator<Entry<String, String>> it;

				if (fileMap != null) {

					entrySet = fileMap.entrySet();
					it = entrySet.iterator();
					while (it.hasNext()) {
						pairs = (Entry<String, String>) it.next();
						reqEntity.addPart(pairs.getKey(), new FileBody(new File(pairs.getValue())));
						Logger.debug(pairs.getKey() + " = " + pairs.getValue());
						// Each entry is removed once added, so the map, possibly the caller's own
						// object, is empty after the run. A repeat run would send none of these
						// parts.
						it.remove(); 
					}

				}

				if (stringMap != null) {
					entrySet = stringMap.entrySet();
					it = entrySet.iterator();
					while (it.hasNext()) {
						pairs = (Entry<String, String>) it.next();
						reqEntity.addPart(pairs.getKey(), new StringBody(pairs.getValue()));
						Logger.debug(pairs.getKey() + " = " + pairs.getValue());
						it.remove(); 
					}
				}

				totalSize = reqEntity.getContentLength();

				httpPost.setEntity(reqEntity);

				// Sending the request.
				response = httpClient.execute(httpPost, localContext);

				// Getting the body of the response.
				HttpEntity resEntity = response.getEntity();
				result = EntityUtils.toString(resEntity);

			} catch (final ClientProtocolException e) {
				// Any failure becomes the exception text behind the "Error" prefix, so it reaches
				// onError.
				result = "Error: " + e + e.getMessage();
				e.printStackTrace();

			} catch (final ParseException e) {
				result = "Error: " + e + e.getMessage();
				e.printStackTrace();

			} catch (final IOException e) {
				result = "Error: " + e + e.getMessage();
				e.printStackTrace();

			} catch (final Exception e) {
				result = "Error: " + e + e.getMessage();
				e.printStackTrace();

			} finally {
				try {
					// If an exception came before reqEntity was assigned, this throws a
					// NullPointerException, which the last catch below absorbs.
					reqEntity.consumeContent();
				} catch (final UnsupportedOperationException e) {
					e.printStackTrace();
					e.printStackTrace();
				} catch (final IOException e) {
					e.printStackTrace();
					e.printStackTrace();
				} catch (final Exception e) {
					e.printStackTrace();
				}
			}
		}

		return result;
	}

	@Override
	protected void onPostExecute(String jsonPostResponse) {
		// Any result beginning with "Error", including a server body that happens to, goes to
		// onError.
		if (jsonPostResponse.startsWith("Error")) {
			delegate.onError(jsonPostResponse);
		} else {
			// Exceptions thrown inside the delegate's postExecute, such as JSON parse failures,
			// are logged here rather than propagated.
			try {
				delegate.postExecute(jsonPostResponse);
			} catch (JsonSyntaxException jsonSyntaxException) {
				jsonSyntaxException.printStackTrace();
				Logger.debug("jsonSyntaxException " + jsonSyntaxException.getMessage());
			} catch (Exception e) {
				e.printStackTrace();
				Logger.debug("Exception " + e.getMessage());
			}
		}
	}

	@Override
	protected void onProgressUpdate(Integer... progress) {
		// Each publishProgress call passes one value, so only the first element is forwarded.
		delegate.publishProgress(progress[0]);
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
	}

	/**
	 * Shuts down the connection manager of the last client created by any instance, which can make
	 * a request still using it fail into the Error result.
	 */
	public static void cancelHttpClient() {
		if (httpClient != null) {
			httpClient.getConnectionManager().shutdown();
		}
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void execute(AsyncTask<Void, Integer, String> task) {
		int currentapiVersion = android.os.Build.VERSION.SDK_INT;
		if (currentapiVersion <= android.os.Build.VERSION_CODES.HONEYCOMB_MR1) {
			task.execute();
		} else {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}

	}

}
