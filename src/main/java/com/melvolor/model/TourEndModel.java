/*
 * Pairs a tour id with a string of end-of-tour data and offers static helpers to insert, fetch
 * one, fetch all and delete such records through TaxiJetDAO. Each helper opens the shared database
 * from DbHelper, makes one DAO call and prints and swallows any Exception. It then closes the
 * database in finally, so failures show up only as a default return value.
 */
package com.melvolor.model;

import android.database.sqlite.SQLiteDatabase;

import com.melvolor.dao.DbHelper;
import com.melvolor.dao.TaxiJetDAO;

import java.util.ArrayList;

public class TourEndModel {

    private String tourId;
    private String endTourData;

    public String getTourId() {
        return tourId;
    }

    public void setTourId(String tourId) {
        this.tourId = tourId;
    }

    public String getEndTourData() {
        return endTourData;
    }

    public void setEndTourData(String endTourData) {
        this.endTourData = endTourData;
    }

    /**
     * Returns false both when the DAO call throws and when the DAO reports failure.
     */
    public static boolean insertTourEndData(TourEndModel tourEndModel) {
        boolean result = false;

        SQLiteDatabase database = DbHelper.sharedDbHelper().openDatabase();

        try {
            TaxiJetDAO dao = new TaxiJetDAO(database);
            result = dao.insertTourEndData(tourEndModel);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DbHelper.sharedDbHelper().closeDatabase();
        }
        return result;
    }

    /**
     * Which record comes back is decided by dao.getTourEndModel; null is returned if that call
     * throws.
     */
    public static TourEndModel getTourEndModel() {

        TourEndModel tourEndModel = null;
        SQLiteDatabase database = DbHelper.sharedDbHelper().openDatabase();
        try {
            TaxiJetDAO dao = new TaxiJetDAO(database);

            tourEndModel = dao.getTourEndModel();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DbHelper.sharedDbHelper().closeDatabase();
        }
        return tourEndModel;
    }

    /**
     * Returns null, not an empty list, if the DAO call throws.
     */
    public static ArrayList<TourEndModel> getTourEndModelList() {

        ArrayList<TourEndModel> tourEndModelList = null;
        SQLiteDatabase database = DbHelper.sharedDbHelper().openDatabase();
        try {
            TaxiJetDAO dao = new TaxiJetDAO(database);

            tourEndModelList = dao.getTourEndModelList();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DbHelper.sharedDbHelper().closeDatabase();
        }
        return tourEndModelList;
    }

    /**
     * Deletes by tour id alone; false covers both a thrown exception and a false result from the
     * DAO.
     */
    public static boolean deleteTourEndData(String tourId) {
        boolean result = false;

        SQLiteDatabase database = DbHelper.sharedDbHelper().openDatabase();

        try {
            TaxiJetDAO dao = new TaxiJetDAO(database);
            result = dao.deleteTourEndData(tourId);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DbHelper.sharedDbHelper().closeDatabase();
        }
        return result;
    }

}
