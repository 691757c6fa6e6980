package com.melvolor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;

import com.melvolor.dao.DbHelper;
import com.melvolor.dao.TaxiJetDAO;
import com.melvolor.model.TourDetailModel;
import com.melvolor.model.TourEndModel;
import com.melvolor.models.GpsModel;
import com.melvolor.networking.AbstractApiModel;
import com.melvolor.networking.ApiCallAsyncTask;
import com.melvolor.networking.AsyncTaskForRequest;
import com.melvolor.standin.State;
import com.melvolor.utils.AppPreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;

/**
 * The foundation the jobs stand on: the local database through DbHelper's schema, and one API call
 * through ApiCallAsyncTask and APICall with its error paths.
 */
@RunWith(RobolectricTestRunner.class)
public class FoundationTest {

    @Test
    public void daoKeepsOnlyTheCurrentTourAndUpdatesHistoryRows() {
        TaxiJetDAO dao = new TaxiJetDAO(openDatabase());
        dao.insertTourData(tour("41", "accepted"));
        dao.insertTourData(tour("42", "accepted"));
        // After the second insert tour 41 is no longer stored, and an accepted tour does not count
        // as the current one.
        assertNull(dao.getTourDetailModel("41"));
        assertNull(dao.getCurrentTourId());
        // getCurrentTourId returns 42 only once its status is set to started; the stored row keeps
        // the fields that tour() set.
        dao.updateTourStatus("42", "started");
        dao.updateStartTime("42", 1700000000000L);
        assertEquals("42", dao.getCurrentTourId());
        TourDetailModel stored = dao.getTourDetailModel("42");
        assertEquals("MG Road", stored.getSourceAddress());
        assertEquals(12.9756, stored.getSourceLatitude(), 1e-9);
        assertEquals("u-42", stored.getUserTourId());

        // Three history writes for the same tour id leave a single row with the latest status, and
        // the invoice written in between is still returned by getInvoice.
        dao.insertHistoryData(tour("42", "started"));
        dao.updateInvoice("42", "{\"total\":\"210\"}");
        dao.insertHistoryData(tour("42", "ended"));
        assertEquals(1, dao.getHistoryCount());
        TourDetailModel history = dao.getTourDetailList().get(0);
        assertEquals("ended", history.getStatus());
        assertEquals("u-42", history.getUserTourId());
        assertEquals("{\"total\":\"210\"}", dao.getInvoice("42"));
    }

    @Test
    public void daoAveragesTheLastFiveFixesAndKeepsPendingTripEnds() {
        TaxiJetDAO dao = new TaxiJetDAO(openDatabase());
        // An empty table averages to 0 instead of failing.
        assertEquals(0, dao.getAverageSpeedFromDb(), 0);
        // Six fixes with rising times; the average covers the newest five, (10 + 12 + 8 + 0 + 5) /
        // 5 = 7, so the first value, 40, is left out.
        double[] speeds = {40, 10, 12, 8, 0, 5};
        for (int i = 0; i < speeds.length; i++) {
            dao.insertGpsDataForFilter(new GpsModel(1000 + i, 12.97, 77.6, 5, speeds[i], 1));
        }
        assertEquals(7.0, dao.getAverageSpeedFromDb(), 1e-9);

        TourEndModel end = new TourEndModel();
        end.setTourId("42");
        // The end data holds quotes and an ampersand, and it must come back as exactly the same
        // text.
        end.setEndTourData("{\"address\":\"MG Road & Brigade Road\",\"fare\":210.5}");
        dao.insertTourEndData(end);
        TourEndModel pending = dao.getTourEndModel();
        assertEquals("42", pending.getTourId());
        assertEquals(end.getEndTourData(), pending.getEndTourData());
        // Deleting by tour id leaves no pending trip end, so getTourEndModel returns null.
        dao.deleteTourEndData("42");
        assertNull(dao.getTourEndModel());
    }

    @Test
    public void apiCallBringsTheServersAnswerWithTheStoredSession() {
        State.User user = JobRun.loginAs("passenger@example.com");
        // A one-element array, because the lambda cannot assign a local variable but can fill the
        // array for the test thread to read.
        String[] result = new String[1];
        ApiCallAsyncTask task = AsyncTaskForRequest.getUserInfoAsyncTask(activity(), json -> result[0] = json);
        task.execute(task);
        JobRun.waitUntil("the answer", () -> result[0] != null);
        assertTrue(result[0].contains("\"apiSessionKey\":\"" + user.sessionKey + "\""));
    }

    @Test
    public void apiCallReportsAServerThatIsDownAndEndsAnExpiredSession() throws Exception {
        JobRun.loginAs("passenger@example.com");
        Activity activity = activity();
        int closedPort;
        // Binding port 0 gets a free port, and closing the socket at once leaves a port with
        // nothing listening, so the connection is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        AbstractApiModel request = new AbstractApiModel();
        request.setRequestUrl("http://127.0.0.1:" + closedPort + "/taxijet/api/user/details.json");
        String[] result = new String[1];
        ApiCallAsyncTask task = new ApiCallAsyncTask(activity);
        task.setApiModel(request);
        task.setHttpMethod(0);
        task.setApiCallAsyncTaskDelegate(json -> result[0] = json);
        task.execute(task);
        JobRun.waitUntil("the failure", () -> result[0] != null);
        // A refused connection reaches the delegate as JSON carrying the slow-connection message,
        // and the stored session key survives it.
        assertTrue(result[0].contains(activity.getString(R.string.internet_connection_slow)));
        AppPreferenceManager preferences = new AppPreferenceManager(activity);
        assertTrue(preferences.getSessionKey().length() > 0);

        preferences.setSessionKey("expired-session");
        result[0] = null;
        ApiCallAsyncTask expired = AsyncTaskForRequest.getUserInfoAsyncTask(activity, json -> result[0] = json);
        expired.execute(expired);
        JobRun.waitUntil("the refusal", () -> result[0] != null);
        assertTrue(result[0].contains("\"statusCode\":401"));
        assertEquals("", preferences.getSessionKey());
        assertEquals("", preferences.getUserRole());
    }

    /**
     * DbHelper.init must run before sharedDbHelper, and each call binds the helper to the current
     * test's application.
     */
    private static SQLiteDatabase openDatabase() {
        DbHelper.init(JobRun.app());
        return DbHelper.sharedDbHelper().openDatabase();
    }

    private static Activity activity() {
        JobRun.backEnd();
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Rows differ only by id and status; userTourId is built from the id, which lets the
     * assertions tie stored and history rows to their tour.
     */
    private static TourDetailModel tour(String id, String status) {
        TourDetailModel tour = new TourDetailModel();
        tour.setTourId(id);
        tour.setUserTourId("u-" + id);
        tour.setStatus(status);
        tour.setFirstName("Asha");
        tour.setLastName("Rao");
        tour.setSourceAddress("MG Road");
        tour.setSourceLatitude(12.9756);
        tour.setSourceLongitude(77.6050);
        tour.setDestinationAddress("Cubbon Park");
        tour.setDestinationLatitude(12.9763);
        tour.setDestinationLongitude(77.5929);
        tour.setDateTime("2024-05-01 10:30");
        return tour;
    }
}
