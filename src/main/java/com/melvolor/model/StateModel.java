/*
 * Represents a state with its id, country id and name, and offers static helpers that list, fetch,
 * insert and clear states through TaxiJetDAO. Each helper opens the shared database from DbHelper,
 * makes one DAO call and prints and swallows any Exception. The database is then closed in
 * finally.
 */
package com.melvolor.model;

import android.database.sqlite.SQLiteDatabase;

import com.melvolor.dao.DbHelper;
import com.melvolor.dao.TaxiJetDAO;

import java.util.ArrayList;

public class StateModel {
    private int stateId;
    private int countryId;
    private String stateName;

    public int getStateId() {
        return stateId;
    }

    public void setStateId(int stateId) {
        this.stateId = stateId;
    }

    public int getCountryId() {
        return countryId;
    }

    public void setCountryId(int countryId) {
        this.countryId = countryId;
    }

    public String getStateName() {
        return stateName;
    }

    public void setStateName(String stateName) {
        this.stateName = stateName;
    }

    /**
     * Returns null if the DAO call throws; the countryId filter is passed straight to the DAO.
     */
    public static ArrayList<StateModel> getStatesList(int countryId) {
        ArrayList<StateModel> stateModelArrayList = null;
        SQLiteDatabase database = DbHelper.sharedDbHelper().openDatabase();
        try {
            TaxiJetDAO dao = new TaxiJetDAO(database);
            stateModelArrayList = dao.getStatesList(countryId);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DbHelper.sharedDbHelper().closeDatabase();
        }
        return stateModelArrayList;
    }

    /**
     * Returns false both when the DAO call throws and when it reports failure.
     */
    public static boolean insertStateData(StateModel stateModel) {
        boolean result = false;
        SQLiteDatabase database = DbHelper.sharedDbHelper().openDatabase();
        try {
            TaxiJetDAO dao = new TaxiJetDAO(database);
            result = dao.insertStateData(stateModel);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DbHelper.sharedDbHelper().closeDatabase();
        }
        return result;
    }

    /**
     * Calls dao.clearStateTable; failures are only printed, so callers get no sign of whether rows
     * remain.
     */
    public static void cleareStateTable() {
        SQLiteDatabase database = DbHelper.sharedDbHelper().openDatabase();
        try {
            TaxiJetDAO dao = new TaxiJetDAO(database);
            dao.clearStateTable();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DbHelper.sharedDbHelper().closeDatabase();
        }
    }

    /**
     * Returns only the name, so code that renders a StateModel through toString shows the state
     * name, or null if it was never set.
     */
    @Override
    public String toString() {
        return stateName;
    }

    /**
     * Returns null if the DAO call throws; the id is passed straight to dao.getState.
     */
    public static StateModel getState(int id) {
        StateModel model = null;
        SQLiteDatabase database = DbHelper.sharedDbHelper().openDatabase();
        try {
            TaxiJetDAO dao = new TaxiJetDAO(database);
            model = dao.getState(id);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DbHelper.sharedDbHelper().closeDatabase();
        }
        return model;
    }

}
