/*
 * Shows a pull-to-refresh list of notification history, seeded from notifications stored through
 * NotificationModel and extended by a notification API call keyed by a last-created timestamp.
 * When the view is built, stored rows are loaded if that timestamp is non-zero; otherwise the
 * local table is cleared. The API is then called with the timestamp. Each non-empty response is
 * inserted into the store on a background task, appended to the in-memory list that backs the
 * adapter, and followed by a reset-notification-count API call that also clears the badge in the
 * hosting menu activity.
 */
package com.melvolor.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.melvolor.R;
import com.melvolor.adapter.NotificationHistoryListAdapter;
import com.melvolor.application.ApplicationController;
import com.melvolor.driver.DriverMenuActivity;
import com.melvolor.model.NotificationHistoryModel;
import com.melvolor.model.NotificationModel;
import com.melvolor.networking.ApiCallAsyncTask;
import com.melvolor.networking.ApiCallAsyncTaskDelegate;
import com.melvolor.networking.AsyncTaskForRequest;
import com.melvolor.passenger.PassengerMenuActivity;
import com.melvolor.ui.AbstractFragment;
import com.melvolor.utils.AlertDialogMessage;
import com.melvolor.utils.AppPreferenceManager;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class NotificationFragment extends AbstractFragment
{
	
	private PullToRefreshListView lvNotificationsHistory;
	private TextView txtMessage;
	private List<NotificationModel>notificationList;
	private NotificationHistoryListAdapter notificationHistoryListAdapter;
	private ApiCallAsyncTask apiCallAsyncTask;
	private Activity activity;
	/**
	 * Only the first API call made by this fragment instance shows the API task's progress bar;
	 * later pull-to-refresh calls rely on the list's own refresh indicator.
	 */
	private boolean isFirstTimeApiCall=true;
	/**
	 * Read once in onCreateView; zero means nothing is stored, which decides between loading
	 * cached rows and clearing the table.
	 */
	private long lastCreatedTime;
	private ApiCallAsyncTask resetNotificationsApiCallAsyncTask;


	@Override
	@SuppressLint("InflateParams")
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		onDestroyView();
		AlertDialogMessage.cancelPreviousAlertDialog();
		View view = inflater.inflate(R.layout.fragment_notification, null);

		activity = getActivity();

		// initView must run before the cache load, because it assigns a new empty notificationList
		// that would otherwise overwrite the stored list loaded below.
		initView(view);
		lastCreatedTime=NotificationModel.getLastCreatedTime();
		if(lastCreatedTime!=0)
		{
			notificationList = NotificationModel.getNotificationList();
		}
		else
		{
			NotificationModel.clearNotificationTable();
		}

		// The adapter keeps this list object, so later addAll calls on notificationList only need
		// notifyDataSetChanged to appear on screen.
		setAdapter();

		// No role-specific handling for roles 5 and 6
		String role=new AppPreferenceManager(activity).getUserRole();
		if(role.equalsIgnoreCase("5"))
		{
		}
		else if(role.equalsIgnoreCase("6"))
		{
		}

		callNotificationApi(lastCreatedTime);

		return view;
	}

	@SuppressWarnings("ResourceType")
    public void initView(View view)
	{

		super.initUI(view);
		txtHeader.setText(getResources().getString(R.string.header_notifocation_history));
		lvNotificationsHistory=(PullToRefreshListView) view.findViewById(R.id.lv_notification);
		lvNotificationsHistory.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Reads the timestamp from NotificationModel again rather than using the
                // lastCreatedTime field, which is set only in onCreateView and is not updated
                // after saves.
                callNotificationApi(NotificationModel.getLastCreatedTime());
                ApplicationController.BADGE_COUNT=0;
            }

        });
		txtMessage=(TextView) view.findViewById(R.id.txt_msg);
		notificationList=new ArrayList<NotificationModel>();
		setListeners();

	}

	private void setListeners() {

	}



	/**
	 * US symbols with a '.' separator keep the output the same in every locale. The pattern
	 * "00.00" pads to two integer digits and rounds to two decimals, so 3.456 gives "03.46" and 5
	 * gives "05.00".
	 */
	public String formatFigureToTwoPlaces(double foo)
	{
		String distanceStr="";
		Locale.getDefault();
		DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(Locale.US);         
		otherSymbols.setDecimalSeparator('.');
		DecimalFormat myFormatter = new DecimalFormat("00.00",otherSymbols);
		distanceStr = myFormatter.format(foo);
		return  distanceStr;

	}




	private void setAdapter() 
	{
		if(notificationList==null)
			notificationList=new ArrayList<NotificationModel>();
		notificationHistoryListAdapter=new NotificationHistoryListAdapter(activity,notificationList);
		lvNotificationsHistory.setAdapter(notificationHistoryListAdapter);
		notificationHistoryListAdapter.notifyDataSetChanged();

	}


	private void callNotificationApi(long timestamp)
	{


		apiCallAsyncTask=AsyncTaskForRequest.getNotificationApiTask(activity,new NotificationApiCallResult(),timestamp);
		if(NotificationModel.getNotificationList()!=null){
		}

		apiCallAsyncTask.setProgressBarVisible(false);
		// Hides the progress bar by default and re-enables it only on the first call, then clears
		// the flag.
		if(isFirstTimeApiCall){
			apiCallAsyncTask.setProgressBarVisible(true);
			isFirstTimeApiCall=false;
		}
		apiCallAsyncTask.execute(apiCallAsyncTask);

	}

	public  class NotificationApiCallResult implements
	ApiCallAsyncTaskDelegate {

		@Override
		public void apiCallResult(String result) {
			// Ends the refresh animation before parsing, so it stops even when the response yields
			// no notifications.
			lvNotificationsHistory.onRefreshComplete();
			responseParser.setToShowErrorDailog(false); 
			// The parser gets the message view only while the list is empty; with items already
			// shown it gets null, and the error dialog is disabled on the line above.
			responseParser.setTxtErrorMsg(notificationList.size()>0?null:txtMessage); 
			NotificationHistoryModel notificationHistoryModel=responseParser.getNotificationHistoryModel(result);
			// The condition reduces to: model non-null, its list non-null and its list non-empty.
			// Only then is the message view detached and the save started.
			if(notificationHistoryModel!=null && (notificationHistoryModel!=null && notificationHistoryModel.getNotificationList()!=null) 
					&&(notificationHistoryModel.getNotificationList()==null||(notificationHistoryModel.getNotificationList().size()!=0))){
				
				responseParser.setTxtErrorMsg(null);
				saveNotificationIntoDb(notificationHistoryModel);
			}
		}		
	}
	
	
	
	private void  saveNotificationIntoDb(NotificationHistoryModel notificationHistoryModel){
		SaveNotificationIntoDbAsyncTask saveNotificationIntoDbAsyncTask=new SaveNotificationIntoDbAsyncTask(notificationHistoryModel);
		saveNotificationIntoDbAsyncTask.execute(saveNotificationIntoDbAsyncTask);
	}
	
	
	/**
	 * Inserts a response's notifications into the local store off the UI thread. It then updates
	 * the screen and the badge on the UI thread. A non-cancelable dialog stays up for the whole
	 * insert.
	 */
	private class SaveNotificationIntoDbAsyncTask extends AsyncTask<Void, Void, Void>{
		
		private NotificationHistoryModel notificationHistoryModel;
		private ProgressDialog progressDialog;
		
		
		public SaveNotificationIntoDbAsyncTask(NotificationHistoryModel notificationHistoryModel){
			this.notificationHistoryModel=notificationHistoryModel;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog=new ProgressDialog(getActivity());
			progressDialog.setMessage(activity.getResources().getString(R.string.saving_notification_db));
			progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			progressDialog.setCancelable(false);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
			
			NotificationModel.insertNotificationData((ArrayList<NotificationModel>)notificationHistoryModel.getNotificationList());
			
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			progressDialog.dismiss();
			// Appends the same models that were just inserted to the list bound to the adapter,
			// after the background insert has finished.
			notificationList.addAll(notificationHistoryModel.getNotificationList());
			notificationHistoryListAdapter.notifyDataSetChanged();
			
			//making header badge count visibility false
			txtBadgeCount.setVisibility(View.INVISIBLE);
			
			//call api to reset notification count
			resetNotificationCount();
			
			super.onPostExecute(result);
		}
		
		/**
		 * On API levels up to HONEYCOMB_MR1 this uses plain execute. On later levels it uses the
		 * thread pool executor, so the task runs in parallel instead of waiting on AsyncTask's
		 * serial default executor.
		 */
		@TargetApi(Build.VERSION_CODES.HONEYCOMB)
		public void execute(AsyncTask<Void, Void, Void> task)
		{
		    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB_MR1)
		        task.execute();
		    else
		        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
		
	}
	/**
	 * Zeros the global badge count and tells a passenger or driver menu host to redraw its count.
	 * Any other host activity gets only the API call and the zeroed count.
	 */
	private void resetNotificationCount() {
		resetNotificationsApiCallAsyncTask = AsyncTaskForRequest.resetNotificationCountApiTask(activity, new ResetNotificationCountApiCallResult());
		resetNotificationsApiCallAsyncTask.execute(resetNotificationsApiCallAsyncTask);
		ApplicationController.BADGE_COUNT=0;
		if(activity instanceof  PassengerMenuActivity )
			((PassengerMenuActivity) activity).setPassengerMenuNotificationCount();
		else if(activity instanceof DriverMenuActivity)
			((DriverMenuActivity) activity).setDriverMenuNotificationCount();
	}

	private class ApiErrorOkButtonListener implements AlertDialogMessage.AlertDialogListener{
		@Override
		public void onAlertDialogOkButtonListener() {

		}
	}
	
	/**
	 * The reset call's response is ignored.
	 */
	private class ResetNotificationCountApiCallResult implements ApiCallAsyncTaskDelegate{
		@Override
		public void apiCallResult(String result) {
		}
	}

}
