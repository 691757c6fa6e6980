/*
 * Reacts to connectivity broadcasts by uploading trip-end data that was saved while offline. For
 * the stored tour it first uploads the tour's CSV file if one exists, deletes that file, and then
 * posts the fare details to the trip-end API; a failed CSV upload still goes on to the API call.
 * When the API call succeeds, the stored tour is deleted and the next stored tour, if any, goes
 * through the same steps, so the records drain one after another through asynchronous callbacks. A
 * failed trip-end call leaves the record in place for the next connectivity change.
 */
package com.melvolor.networking;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.melvolor.application.ApplicationController;
import com.melvolor.dao.DbHelper;
import com.melvolor.fileupload.FileUploadApiDelegate;
import com.melvolor.fileupload.FileUploadAsyncTask;
import com.melvolor.model.EndTripModel;
import com.melvolor.model.FareDetailModel;
import com.melvolor.model.MessageModel;
import com.melvolor.model.TourEndModel;
import com.melvolor.utils.AppPreferenceManager;
import com.melvolor.utils.Logger;
import com.melvolor.utils.NetworkUtils;

import java.io.File;

public class ConnectionChangeReceiver extends BroadcastReceiver {

    /**
     * Kept from the latest onReceive so that the callbacks can build parsers and preferences after
     * onReceive has returned.
     */
    private Context context;

    @Override
    public void onReceive(Context context, Intent intent) {
        DbHelper.init(context.getApplicationContext());
        this.context = context;
        if (NetworkUtils.getInstance().isNetworkAvailable(context)) {
            // Any exception while reading the stored tour or starting the upload is printed, and
            // the broadcast ends there.
            try {
                TourEndModel tourEndModel = TourEndModel.getTourEndModel();
                uploadCsvToServer(tourEndModel);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void callTourEndDataApi(TourEndModel tourEndModel) {
        AppPreferenceManager appPreferenceManager = new AppPreferenceManager(context);
        String sessionKey = appPreferenceManager.getSessionKey();
        if (sessionKey == null || !sessionKey.equals("")) {
            if (tourEndModel == null)
                return;
            // The stored end-tour data is a JSON string of FareDetailModel, which setEndTripModel
            // maps field by field onto the request model.
            FareDetailModel fareDetailModel = new Gson().fromJson(tourEndModel.getEndTourData(), FareDetailModel.class);
            ApiCallAsyncTask apiCallAsyncTask = AsyncTaskForRequest.getTripEndApiCallAsyncTask(setEndTripModel(fareDetailModel), null, new EndTripApiCallResult(tourEndModel));
            // Supplied separately because the factory gets null as its second argument, while the
            // task reads context for the network check and for the reply parser.
            apiCallAsyncTask.setContext(context);
            apiCallAsyncTask.execute(apiCallAsyncTask);
        }
    }

    private EndTripModel setEndTripModel(FareDetailModel fareDetailModel) {
        EndTripModel endTripModel = new EndTripModel();
        try {
            endTripModel.setCharges(fareDetailModel.getCharges());
            endTripModel.setDistance(fareDetailModel.getDistance());
        } catch (Exception e) {
        }
        endTripModel.setAvgSpeed(fareDetailModel.getAvgSpeed());
        endTripModel.setDistanceFare(fareDetailModel.getDistanceFare());
        endTripModel.setDestiAddess(fareDetailModel.getDestinationAddress());
        endTripModel.setDiscount(fareDetailModel.getDiscount());
        endTripModel.setDuration(fareDetailModel.getDuration());
        endTripModel.setMinimumFare(fareDetailModel.getMinimumFare());
        endTripModel.setPerKmFare(fareDetailModel.getPerKmFare());
        endTripModel.setTotal(fareDetailModel.getTotal());
        endTripModel.setTourId(fareDetailModel.getTourId());
        endTripModel.setWaitingTime(fareDetailModel.getWaitingTime());
        return endTripModel;
    }

    //Step: 1 upload Csv File to server
    private void uploadCsvToServer(final TourEndModel tourEndModel) {
        // The CSV is looked up by tour id; for example, tour 42 gives CSV_DIR_PATH + "42.csv".
        // Without that file the trip-end call is made directly.
        String csvFilePath = ApplicationController.CSV_DIR_PATH + tourEndModel.getTourId() + ".csv";
        File file = new File(csvFilePath);
        if (file.exists()) {

            CsvUploadApiCallResult callResult = new CsvUploadApiCallResult(tourEndModel);
            FileUploadAsyncTask fileUploadAsyncTask = new FileUploadAsyncTask();
            fileUploadAsyncTask.setDelegate(callResult);
            fileUploadAsyncTask.addFilePart("fileName", csvFilePath);
            fileUploadAsyncTask.setFileUploadUrl(AbstractApiModel.SERVER_BASE_IP + AbstractApiModel.CSV_UPLOAD_URL);
            fileUploadAsyncTask.execute(fileUploadAsyncTask);
        } else {
            callTourEndDataApi(tourEndModel);
        }
    }

    //step: 2 once the trip end api succeeds, remove the stored tour and continue with the next one.
    private class EndTripApiCallResult implements ApiCallAsyncTaskDelegate {
        private TourEndModel tourEndModel;

        public EndTripApiCallResult(TourEndModel tourEndModel) {
            this.tourEndModel = tourEndModel;
        }

        @Override
        public void apiCallResult(String result) {
            ResponseParser responseParser = new ResponseParser(context);
            MessageModel messageModel = responseParser.getSuccessModel(result);
            // Only a success reply deletes the stored tour; on failure the record stays and the
            // chain stops here.
            if (messageModel != null) {
                TourEndModel nexTourEndModel = null;
                try {
                    TourEndModel.deleteTourEndData(tourEndModel.getTourId());
                    nexTourEndModel = TourEndModel.getTourEndModel();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Continues with the next stored tour, starting again at the CSV upload; null
                // means nothing is left to send.
                if (nexTourEndModel != null) {
                    uploadCsvToServer(nexTourEndModel);
                }
            }
        }

    }

    private class CsvUploadApiCallResult implements FileUploadApiDelegate {
        private TourEndModel tourEndModel;

        public CsvUploadApiCallResult(TourEndModel tourEndModel) {
            this.tourEndModel = tourEndModel;
        }

        @Override
        public void preExecute() {

        }

        @Override
        public void publishProgress(Integer[] values) {

        }

        @Override
        public void postExecute(String result) {
            try {
                // The local CSV is removed once the upload task reports a result, whatever that
                // result contains, and the trip-end call follows either way.
                File file = new File(ApplicationController.CSV_DIR_PATH, tourEndModel.getTourId() + ".csv");
                boolean deleted = file.delete();
                if (deleted) {
                    Logger.debug(file.getName() + " is deleted!");
                } else {
                    Logger.debug("Delete operation is failed.");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            callTourEndDataApi(tourEndModel);
        }

        @Override
        public void onError(String result) {
            // An upload error keeps the CSV file on disk but still sends the trip-end data.
            Logger.debug(result);
            callTourEndDataApi(tourEndModel);
        }
    }
}
