package com.melvolor.dao;

import android.content.Context;
import android.os.AsyncTask;

/**
 * Creates the database, or upgrades it from an older version, off the main thread at app start,
 * then reports to the delegate whether that worked.
 */
public class CreateOrUpgradeDbTask extends AsyncTask<Void, Void, Boolean> {

    public interface DbTaskDelegate {
        void dbTaskCompletedWithResult(Boolean result);
    }

    private DbTaskDelegate delegate;
    private Context context;

    public CreateOrUpgradeDbTask(DbTaskDelegate delegate, Context context) {
        this.delegate = delegate;
        this.context = context;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            DbHelper.init(context);
            // Opening runs onCreate or onUpgrade as needed.
            DbHelper.sharedDbHelper().openDatabase();
            // Closing straight away brings the open count back to zero, releasing the connection
            // until the next user opens it.
            DbHelper.sharedDbHelper().closeDatabase();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // With no delegate the result is dropped. This runs on the main thread.
        if (delegate != null) {
            delegate.dbTaskCompletedWithResult(result);
        }
    }
}
