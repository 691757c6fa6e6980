/*
 * Pairs a city record of name, ids and coordinates with static helpers that read and write the
 * city table. Each helper opens the shared database through DbHelper.sharedDbHelper(), hands it to
 * a new TaxiJetDAO for one call, and closes the database in a finally block, so open and close
 * stay paired even when the DAO throws. Exceptions are printed and swallowed, so callers see null
 * or false rather than an error.
 */
package com.melvolor.model;

import android.database.sqlite.SQLiteDatabase;

import com.melvolor.dao.DbHelper;
import com.melvolor.dao.TaxiJetDAO;

import java.util.ArrayList;

public class CityModel {
	
	private String cityName;
	/**
	 * Ids are plain ints and read 0 until set.
	 */
	private int cityId;
	private int stateId;
	private int countryId;
	private double latitude;
	private double longitude;
	
	
	/*
	 * Getters and Setters for City Model class
	 */
	
	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public int getCityId() {
		return cityId;
	}

	public void setCityId(int cityId) {
		this.cityId = cityId;
	}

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

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	/*
	 * Fetch City List based on the State selected
	 */
	public static ArrayList<CityModel> getCitiesList(int stateId) {
		// Stays null if the DAO throws, so a null return means the query failed.
		ArrayList<CityModel> citiesList = null;
		SQLiteDatabase sqliteDatabase = DbHelper.sharedDbHelper().openDatabase();

		try {
			TaxiJetDAO taxiJetDAO=new TaxiJetDAO(sqliteDatabase);
			citiesList = taxiJetDAO.getcitiesList(stateId);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			DbHelper.sharedDbHelper().closeDatabase();
		}
		return citiesList;
	}
	
	/*
	 * Insert Data within City Table
	 */

	public static boolean insertCityData(CityModel cityModel) {

		// False both when the DAO reports no insert and when it throws.
		boolean isInserted=false;

		SQLiteDatabase sqliteDatabase = DbHelper.sharedDbHelper().openDatabase();

		try {
			TaxiJetDAO taxiJetDAO=new TaxiJetDAO(sqliteDatabase);
			isInserted=taxiJetDAO.insertCityData(cityModel);

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			DbHelper.sharedDbHelper().closeDatabase();
		}
		return isInserted;
	}
	
	/**
	 * Empties the city table through TaxiJetDAO.clearCityTable; failures are printed and not
	 * reported to the caller.
	 */
	public static void cleareStateTable() {
		SQLiteDatabase sqliteDatabase = DbHelper.sharedDbHelper().openDatabase();

		try {
			TaxiJetDAO taxiJetDAO=new TaxiJetDAO(sqliteDatabase);
			taxiJetDAO.clearCityTable();
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			DbHelper.sharedDbHelper().closeDatabase();
		}
	}
	
	 /**
     * override the toString method to parse model to string
     */
    @Override
    public String toString() {
        // Returns cityName alone, which is null until setCityName is called.
        return cityName;
    }

    /*
     * Method to get Specific City based on City's ID
     */
    public static  CityModel getCity(int cityId) {
		// Null when the DAO throws, otherwise whatever the DAO returns for this id.
		CityModel cityModel = null;
		SQLiteDatabase sqliteDatabase = DbHelper.sharedDbHelper().openDatabase();

		try {
			TaxiJetDAO taxiJetDAO=new TaxiJetDAO(sqliteDatabase);
			cityModel = taxiJetDAO.getCity(cityId);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			DbHelper.sharedDbHelper().closeDatabase();
		}
		return cityModel;
	}

    
}
