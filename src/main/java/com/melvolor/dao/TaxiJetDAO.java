/*
 * Keeps a taxi app's local SQLite data: raw and per-tour GPS fixes, the single active tour, fare
 * snapshots, finished-tour payloads, notifications, job history and cached state and city lists.
 * Every method works on the one `db` handle given to the constructor, runs a single statement or
 * query, and closes each cursor it opens. A tour's life runs through `insertTourData`, then the
 * `updateTour*` calls keyed by `tour_id`, `insertGpsData` and `insertFareData` while it runs, and
 * `insertTourEndData` with `deleteTourEndData` once it ends. List and lookup methods return null,
 * not an empty list or object, when no row matches, so callers must check for null. Most write
 * methods return a fixed boolean instead of reporting the outcome of the write.
 */
package com.melvolor.dao;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.melvolor.model.CityModel;
import com.melvolor.model.FareDetailModel;
import com.melvolor.model.NotificationModel;
import com.melvolor.model.StateModel;
import com.melvolor.model.TourDetailModel;
import com.melvolor.model.TourEndModel;
import com.melvolor.models.GpsModel;
import com.melvolor.utils.Logger;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * DB Handler take care of CRUD operation
 */
public class TaxiJetDAO extends AbstractDao {
    /**
     * Stores the open database in the `db` field, which is inherited from `AbstractDao` because
     * this class does not declare it; every method below uses it.
     */
    public TaxiJetDAO(SQLiteDatabase db) {
        this.db = db;
    }


    /**
     * Appends one raw fix to `location_updates`, the table that `getAverageSpeedFromDb` reads and
     * `clearLocationTable` empties. No column list is given, so the values must match the table's
     * column order: NULL first, left for the database to fill, then time, lat, lng, accuracy,
     * speed and validity.
     */
    public boolean insertGpsDataForFilter(GpsModel gpsModel) {
        String sql = "INSERT INTO location_updates VALUES (NULL,\"" +
                gpsModel.getLocationTime() + "\",\"" +
                gpsModel.getLat()+ "\",\"" +
                gpsModel.getLng() + "\",\"" +
                gpsModel.getAccuracy() + "\",\"" +
                gpsModel.getSpeed() + "\",\"" +
                gpsModel.getIsValid() +
                "\")";
        Logger.debug(sql);
        db.execSQL(sql);
        return true;
    }

    /**
     * Averages the `speed` of the five rows with the newest `location_time`. For speeds 10, 12,
     * 14, 8 and 6 this gives total 50 and count 5, so the result is 10. With only two rows, 4 and
     * 6, the result is 10 / 2 = 5.
     */
    public double getAverageSpeedFromDb() {
        double avgSpeed = 0;

        String sql = "SELECT sum(speed) as total,COUNT(speed) as count FROM (SELECT speed FROM location_updates ORDER BY location_time DESC LIMIT 5) as avg";
        Cursor cursor = db.rawQuery(sql, null);
        // An aggregate query with no GROUP BY yields exactly one row even when the table is empty,
        // so this branch is always taken.
        if (cursor.moveToFirst()) {
            double total = cursor.getDouble(0);
            double count = cursor.getDouble(1);

            // An empty table gives count 0, and the method then returns the starting value 0
            // instead of dividing by zero.
            if (count <= 0) {
                return avgSpeed;
            }
            avgSpeed = total / count;
        }
        cursor.close();
        return avgSpeed;
    }

    /**
     * Removes every raw fix, which resets the five-row window used by `getAverageSpeedFromDb`.
     */
    public void clearLocationTable()
    {
        String sql= "DELETE FROM location_updates";
        db.execSQL(sql);
    }


    //Delete previous Tour data data
    public boolean deleteTourData(String tourId) {
        // Removes only the rows whose `tour_id` equals the argument; `deleteOtherTourData` keeps
        // those rows and removes all the others.
        String sql = "DELETE FROM TOUR_TABLE WHERE tour_id=?";

        Logger.debug(sql);
        db.execSQL(sql, new Object[]{String.valueOf(tourId)});
        return true;
    }

    //Delete other tours data
    public boolean deleteOtherTourData(String tourId) {
        // `<>` keeps rows equal to the given id and removes every other tour's row.
        String sql = "DELETE FROM TOUR_TABLE WHERE tour_id <>?";

        Logger.debug(sql);
        db.execSQL(sql, new Object[]{String.valueOf(tourId)});

        return true;
    }

    //Insert tour initial data and delete other tours data
    public boolean insertTourData(TourDetailModel tourDetailModel) {
        String sql = "";
        // INSERT OR IGNORE makes the insert a silent no-op when it would break a key or uniqueness
        // constraint on TOUR_TABLE, so calling it again for an existing tour leaves that stored
        // row unchanged.
        sql = "INSERT OR IGNORE INTO TOUR_TABLE (tour_id, stime,slat, slng,status,dlat,dlng,phone,date_time,first_name,last_name,d_address,s_address,charges,rating,is_acknowledged,photo_url,user_tour_id) ";
        // `stime` is written as the literal "0"; `updateStartTime` sets the real start time later.
        // The remaining 17 placeholders must stay in the same order as the column list above and
        // the argument array below.
        sql += "VALUES (?,\"0\",?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
        Logger.debug(sql);
        db.execSQL(sql, new Object[]{
                String.valueOf(tourDetailModel.getTourId()),
                String.valueOf(tourDetailModel.getSourceLatitude()),
                String.valueOf(tourDetailModel.getSourceLongitude()),
                String.valueOf(tourDetailModel.getStatus()),
                String.valueOf(tourDetailModel.getDestinationLatitude()),
                String.valueOf(tourDetailModel.getDestinationLongitude()),
                String.valueOf(tourDetailModel.getPhone()),
                String.valueOf(tourDetailModel.getDateTime()),
                String.valueOf(tourDetailModel.getFirstName()),
                String.valueOf(tourDetailModel.getLastName()),
                String.valueOf(tourDetailModel.getDestinationAddress()),
                String.valueOf(tourDetailModel.getSourceAddress()),
                String.valueOf(tourDetailModel.getCharges()),
                String.valueOf(tourDetailModel.getRating()),
                String.valueOf(tourDetailModel.isAcknowledged()),
                String.valueOf(tourDetailModel.getPhotoUrl()),
                String.valueOf(tourDetailModel.getUserTourId())});

        // Runs whether or not the insert was ignored, so afterwards TOUR_TABLE holds only rows for
        // this tour. `getCurrentTourId` and `getTourDetailModel` rely on that single row.
        sql = "DELETE FROM TOUR_TABLE WHERE tour_id <>?";

        db.execSQL(sql, new Object[]{String.valueOf(tourDetailModel.getTourId())});
        return true;
    }

    /**
     * Stores the whole model serialized by Gson in `fare_json`, next to two distance columns that
     * are also copied out as separate values. Nothing here guards against a second row for the
     * same tour; `getEndTripFareData` reads only the first match.
     */
    public boolean insertFareData(FareDetailModel fareDetailModel) {
        String sql = "";
        Gson gson =  new Gson();
        String jsonFare = gson.toJson(fareDetailModel);
        sql = "INSERT INTO FARE_DETAIL_TABLE (tour_id, approximate_distance,distance,fare_json) ";
        sql += "VALUES (?,?,?,?)";

        Logger.debug(sql);
        db.execSQL(sql, new Object[]{
                String.valueOf(fareDetailModel.getTourId()),
                fareDetailModel.getApproximateDistance(),
                fareDetailModel.getDistance(),
                jsonFare});
        return true;
    }

    //Insert location updates
    public boolean insertGpsData(String tourId, GpsModel locationModel) {
        // Adds one fix tagged with a tour id. `getTourGpsData` later returns these rows ordered by
        // `time`.
        String sql = "INSERT INTO TOUR_GPS_TABLE (tour_id, time,lat,lng,accuracy,speed,is_valid) ";
        sql += "VALUES (?,?,?,?,?,?,?)";
        Logger.debug(sql);
        db.execSQL(sql, new Object[]{
                String.valueOf(tourId),
                String.valueOf(locationModel.getLocationTime()),
                String.valueOf(locationModel.getLat()),
                String.valueOf(locationModel.getLng()),
                String.valueOf(locationModel.getAccuracy()),
                String.valueOf(locationModel.getSpeed()),
                String.valueOf(locationModel.getIsValid())});
        return true;
    }

    //Fetch already created tour id with started status
    public String getCurrentTourId() {
        String tourId = null;
        // Picks the tour with status "started" and the largest `stime`. It returns null when no
        // tour has that status.
        String sql = "SELECT tour_id from TOUR_TABLE WHERE status=\"started\" ORDER BY stime DESC LIMIT 1";

        Cursor cursor = db.rawQuery(sql, null);
        DatabaseUtils.dumpCursorToString(cursor);
        if (cursor.moveToFirst()) {
            tourId = cursor.getString(0);
        }

        cursor.close();
        return tourId;
    }

    //Update trip status
    public boolean updateTourStatus(String tourId, String status) {
        // A write that matches no row changes nothing; the method still returns true.
        String sql = "UPDATE TOUR_TABLE SET status=? WHERE tour_id=?";

        Logger.debug(sql);
        db.execSQL(sql, new Object[]{String.valueOf(status), String.valueOf(tourId)});
        return true;
    }

    //Update tour start time
    public boolean updateStartTime(String tourId, long startTime) {
        // Replaces the "0" placeholder written by `insertTourData` with the given start time.
        String sql = "UPDATE TOUR_TABLE SET stime=? WHERE tour_id=?";

        Logger.debug(sql);
        db.execSQL(sql, new Object[]{String.valueOf(startTime), String.valueOf(tourId)});
        return true;
    }

    //Update start api called flag
    public boolean updateTourIsStartApiCalled(String tourId, boolean isStartApiCalled) {
        // The flag is stored as the text "true" or "false" produced by `String.valueOf(boolean)`.
        String sql = "UPDATE TOUR_TABLE SET is_start_api_called=? WHERE tour_id=?";

        Logger.debug(sql);
        db.execSQL(sql, new Object[]{String.valueOf(isStartApiCalled), String.valueOf(tourId)});
        return false;
    }

    //Update destination data
    public boolean updateTourDestinationData(String tourId, double dtime, double dlat, double dlng) {
        // Overwrites the destination coordinates first saved by `insertTourData` and adds the
        // `dtime` column. All three values are bound as text made from doubles.
        String sql = "UPDATE TOUR_TABLE SET dtime=?," +
                "dlat=?," +
                "dlng=? WHERE tour_id=?";

        Logger.debug(sql);
        db.execSQL(sql, new Object[]{
                String.valueOf(dtime),
                String.valueOf(dlat),
                String.valueOf(dlng),
                String.valueOf(tourId)});
        return false;
    }

    //Returns fare detail of tour
    public FareDetailModel getEndTripFareData(String tourId) {
        // Returns null when no fare row exists for the tour; if several exist, only the first one
        // the query yields is used.
        FareDetailModel fareDetailModel = null;
        String sql = "SELECT * from FARE_DETAIL_TABLE WHERE tour_id=?";

        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(tourId)});
        DatabaseUtils.dumpCursorToString(cursor);
        if (cursor.moveToFirst()) {
            fareDetailModel = new FareDetailModel();
            fareDetailModel.setTourId(cursor.getString(cursor.getColumnIndex("tour_id")));
            fareDetailModel.setApproximateDistance(cursor.getDouble(cursor.getColumnIndex("approximate_distance")));
            // `distance` is read as a double and turned into text by prefixing an empty string, so
            // a stored 12.5 comes back as "12.5".
            fareDetailModel.setDistance("" + cursor.getDouble(cursor.getColumnIndex("distance")));
            fareDetailModel.setFareJson("" + cursor.getString(cursor.getColumnIndex("fare_json")));
        }

        cursor.close();
        return fareDetailModel;
    }

    //Returns gps updates of tour
    public ArrayList<GpsModel> getTourGpsData(String tourId) {
        // Returns null when the tour has no fixes, and otherwise returns the fixes in ascending
        // `time` order as written by `insertGpsData`.
        ArrayList<GpsModel> gpsList = null;

        String sql = "SELECT * from TOUR_GPS_TABLE WHERE tour_id=? ORDER BY time ASC";
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(tourId)});
        if (cursor.moveToFirst()) {
            gpsList = new ArrayList<>();
            do {
                GpsModel gpsModel = new GpsModel();
                gpsModel.setLocationTime(cursor.getLong(cursor.getColumnIndex("time")));
                gpsModel.setLat(cursor.getDouble(cursor.getColumnIndex("lat")));
                gpsModel.setLng(cursor.getDouble(cursor.getColumnIndex("lng")));
                gpsModel.setAccuracy(cursor.getDouble(cursor.getColumnIndex("accuracy")));
                gpsModel.setSpeed(cursor.getDouble(cursor.getColumnIndex("speed")));
                gpsModel.setIsValid(cursor.getInt(cursor.getColumnIndex("is_valid")));
                gpsList.add(gpsModel);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return gpsList;
    }

    //Returns creation time of the latest notification
    public long getLastCreatedTime() {
        // Returns the newest `created_at`, or 0 when the notification table is empty.
        long lastCreatedTime = 0;
        String sql = "SELECT created_at FROM NOTIFICATION_TABLE ORDER BY created_at DESC LIMIT 1";
        Cursor cursor = db.rawQuery(sql, null);
        if (cursor.moveToFirst()) {
            lastCreatedTime = cursor.getLong(0);
        }
        cursor.close();
        return lastCreatedTime;
    }

    //Get notification list to display in details
    public ArrayList<NotificationModel> getNotificationList() {
        ArrayList<NotificationModel> notificationList = null;
        // Notifications come back oldest first, the reverse of the order `getLastCreatedTime`
        // uses. Columns are read by position, so the select list order here must match the getters
        // below.
        String sql = "SELECT notification_message_id,message,created_at from NOTIFICATION_TABLE ORDER BY created_at";
        Cursor cursor = db.rawQuery(sql, null);
        if (cursor.moveToFirst()) {
            notificationList = new ArrayList<>();
            do {
                NotificationModel notificationMap = new NotificationModel();
                notificationMap.setNotificationMessageId(cursor.getString(0));
                notificationMap.setMessage(cursor.getString(1));
                notificationMap.setCreatedAt(cursor.getLong(2));
                notificationList.add(notificationMap);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return notificationList;
    }

    //Insert new notification
    public boolean insertNotificationData(ArrayList<NotificationModel> notificationList) {

        // Inserts one row per element with a separate statement for each. An empty list writes
        // nothing and still returns true, and a null list throws NullPointerException when the
        // loop starts.
        for (NotificationModel notificationModel : notificationList) {
            String sql = "INSERT INTO NOTIFICATION_TABLE (notification_message_id,message, created_at) ";
            sql += "VALUES (?,?,?)";
            Logger.debug(sql);
            db.execSQL(sql, new Object[]{
                    String.valueOf(notificationModel.getNotificationMessageId()),
                    String.valueOf(notificationModel.getMessage()),
                    String.valueOf(notificationModel.getCreatedAt())});
        }

        return true;
    }

    //Clear notifications in local DB
    public void clearNotificationTable() {
        String sql = "DELETE FROM NOTIFICATION_TABLE";
        db.execSQL(sql);
    }

    //History list count
    public int getHistoryCount(){
        int count=0;

        // COUNT(*) always returns one row, so an empty table gives 0.
        String sql = "SELECT COUNT(*) FROM JOB_BOOKING_HISTORY_TABLE";
        Cursor cursor = db.rawQuery(sql, null);
        if (cursor.moveToFirst()) {
            count=cursor.getInt(0);
        }
        cursor.close();
        return count;

    }

    //Get job history
    public ArrayList<TourDetailModel> getTourDetailList() {
        ArrayList<TourDetailModel> tourDetailList = null;
        // History rows are returned newest `date_time` first. The history table uses column names
        // such as `s_lat` and `user_trip_id`, not TOUR_TABLE's `slat` and `user_tour_id`.
        String sql = "SELECT * from JOB_BOOKING_HISTORY_TABLE ORDER BY date_time DESC";
        Cursor cursor = db.rawQuery(sql, null);
        if (cursor.moveToFirst()) {
            tourDetailList = new ArrayList<>();
            do {
                TourDetailModel tourDetailModel = new TourDetailModel();

                tourDetailModel.setTourId(cursor.getString(cursor.getColumnIndex("tour_id")));
                tourDetailModel.setFirstName(cursor.getString(cursor.getColumnIndex("first_name")));
                tourDetailModel.setLastName(cursor.getString(cursor.getColumnIndex("last_name")));
                tourDetailModel.setSourceLatitude(cursor.getDouble(cursor.getColumnIndex("s_lat")));
                tourDetailModel.setSourceLongitude(cursor.getDouble(cursor.getColumnIndex("s_lng")));
                tourDetailModel.setSourceAddress(cursor.getString(cursor.getColumnIndex("s_address")));
                tourDetailModel.setDestinationLatitude(cursor.getDouble(cursor.getColumnIndex("d_lat")));
                tourDetailModel.setDestinationLongitude(cursor.getDouble(cursor.getColumnIndex("d_lng")));
                tourDetailModel.setDestinationAddress(cursor.getString(cursor.getColumnIndex("d_address")));
                tourDetailModel.setPhone(cursor.getString(cursor.getColumnIndex("phone")));
                tourDetailModel.setEmail(cursor.getString(cursor.getColumnIndex("email")));
                tourDetailModel.setDateTime(cursor.getString(cursor.getColumnIndex("date_time")));
                tourDetailModel.setStatus(cursor.getString(cursor.getColumnIndex("status")));
                tourDetailModel.setDriverId(cursor.getString(cursor.getColumnIndex("driver_id")));
                tourDetailModel.setPassengerId(cursor.getString(cursor.getColumnIndex("passenger_id")));
                tourDetailModel.setUserTourId(cursor.getString(cursor.getColumnIndex("user_trip_id")));
                // `is_invoice` is written by `insertHistoryData` as "true" or "false", and
                // `Boolean.parseBoolean` turns it back into a boolean. Any other text reads as
                // false.
                tourDetailModel.setInvoice(Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("is_invoice"))));
                tourDetailModel.setTotal(cursor.getString(cursor.getColumnIndex("total")));
                tourDetailModel.setCharges(cursor.getString(cursor.getColumnIndex("charges")));

                tourDetailList.add(tourDetailModel);
            } while (cursor.moveToNext());
        }

        cursor.close();

        return tourDetailList;

    }

    //Get tour details
    public TourDetailModel getTourDetailModel(String tourId) {
        TourDetailModel tourDetailModel = null;
        // Looks up the tour row kept by `insertTourData` and maps its columns by name. It returns
        // null when no row has that id.
        String sql = "SELECT * from TOUR_TABLE WHERE tour_id=?";
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(tourId)});

        if (cursor.moveToFirst()) {
            tourDetailModel = new TourDetailModel();
            tourDetailModel.setTourId(cursor.getString(cursor.getColumnIndex("tour_id")));
            // Before `updateStartTime` runs, this reads back the "0" placeholder as 0.
            tourDetailModel.setStartTime(cursor.getLong(cursor.getColumnIndex("stime")));
            tourDetailModel.setSourceLatitude(cursor.getDouble(cursor.getColumnIndex("slat")));
            tourDetailModel.setSourceLongitude(cursor.getDouble(cursor.getColumnIndex("slng")));
            tourDetailModel.setDestinationLatitude(cursor.getDouble(cursor.getColumnIndex("dlat")));
            tourDetailModel.setDestinationLongitude(cursor.getDouble(cursor.getColumnIndex("dlng")));
            tourDetailModel.setStatus(cursor.getString(cursor.getColumnIndex("status")));
            tourDetailModel.setPhone(cursor.getString(cursor.getColumnIndex("phone")));
            tourDetailModel.setDateTime(cursor.getString(cursor.getColumnIndex("date_time")));
            tourDetailModel.setFirstName(cursor.getString(cursor.getColumnIndex("first_name")));
            tourDetailModel.setLastName(cursor.getString(cursor.getColumnIndex("last_name")));
            tourDetailModel.setSourceAddress(cursor.getString(cursor.getColumnIndex("s_address")));
            tourDetailModel.setDestinationAddress(cursor.getString(cursor.getColumnIndex("d_address")));
            tourDetailModel.setUserTourId(cursor.getString(cursor.getColumnIndex("user_tour_id")));
            tourDetailModel.setCharges(cursor.getString(cursor.getColumnIndex("charges")));
            // `rating` is stored as text by `insertTourData` and read back here as a float.
            tourDetailModel.setRating(cursor.getFloat(cursor.getColumnIndex("rating")));
            tourDetailModel.setPhotoUrl(cursor.getString(cursor.getColumnIndex("photo_url")));
        }
        cursor.close();
        return tourDetailModel;
    }

    //Insert or update job history entry
    public boolean insertHistoryData(TourDetailModel tourDetailModel) {
        // Acts as an upsert: it first checks whether a history row for the tour exists, then
        // either updates every column or inserts a new row.
        String sql = "SELECT tour_id FROM JOB_BOOKING_HISTORY_TABLE WHERE tour_id=?";
        Logger.debug(sql);
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(tourDetailModel.getTourId())});
        // An existing row gets all 18 non-key columns overwritten, including ones that are null in
        // the model. The 18 values plus the trailing `tour_id` must follow the order of the SET
        // list.
        if (cursor.moveToFirst()) {
            sql = "UPDATE JOB_BOOKING_HISTORY_TABLE SET first_name=?,";
            sql += "last_name=?,";
            sql += "s_lat=?,";
            sql += "s_lng=?,";
            sql += "s_address=?,";
            sql += "d_lat=?,";
            sql += "d_lng=?,";
            sql += "d_address=?,";
            sql += "phone=?,";
            sql += "email=?,";
            sql += "date_time=?,";
            sql += "status=?,";
            sql += "driver_id=?,";
            sql += "passenger_id=?,";
            sql += "user_trip_id=?,";
            sql += "is_invoice=?,";
            sql += "total=?,";
            sql += "charges=? WHERE tour_id=?";
            db.execSQL(sql, new Object[]{
                    String.valueOf(tourDetailModel.getFirstName()),
                    String.valueOf(tourDetailModel.getLastName()),
                    String.valueOf(tourDetailModel.getSourceLatitude()),
                    String.valueOf(tourDetailModel.getSourceLongitude()),
                    String.valueOf(tourDetailModel.getSourceAddress()),
                    String.valueOf(tourDetailModel.getDestinationLatitude()),
                    String.valueOf(tourDetailModel.getDestinationLongitude()),
                    String.valueOf(tourDetailModel.getDestinationAddress()),
                    String.valueOf(tourDetailModel.getPhone()),
                    String.valueOf(tourDetailModel.getEmail()),
                    String.valueOf(tourDetailModel.getDateTime()),
                    String.valueOf(tourDetailModel.getStatus()),
                    String.valueOf(tourDetailModel.getDriverId()),
                    String.valueOf(tourDetailModel.getPassengerId()),
                    String.valueOf(tourDetailModel.getUserTourId()),
                    String.valueOf(tourDetailModel.isInvoice()),
                    String.valueOf(tourDetailModel.getTotal()),
                    String.valueOf(tourDetailModel.getCharges()),
                    String.valueOf(tourDetailModel.getTourId())});

        } else {
            // The 19 columns, placeholders and array entries must stay aligned, with `tour_id`
            // first.
            sql = "INSERT INTO JOB_BOOKING_HISTORY_TABLE (tour_id, first_name, last_name, s_lat, s_lng, s_address, d_lat, d_lng, d_address, phone, email, date_time, status, driver_id, passenger_id,  user_trip_id, is_invoice, total, charges) ";
            sql += "VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            Logger.debug(sql);
            db.execSQL(sql, new Object[]{
                    String.valueOf(tourDetailModel.getTourId()),
                    String.valueOf(tourDetailModel.getFirstName()),
                    String.valueOf(tourDetailModel.getLastName()),
                    String.valueOf(tourDetailModel.getSourceLatitude()),
                    String.valueOf(tourDetailModel.getSourceLongitude()),
                    String.valueOf(tourDetailModel.getSourceAddress()),
                    String.valueOf(tourDetailModel.getDestinationLatitude()),
                    String.valueOf(tourDetailModel.getDestinationLongitude()),
                    String.valueOf(tourDetailModel.getDestinationAddress()),
                    String.valueOf(tourDetailModel.getPhone()),
                    String.valueOf(tourDetailModel.getEmail()),
                    String.valueOf(tourDetailModel.getDateTime()),
                    String.valueOf(tourDetailModel.getStatus()),
                    String.valueOf(tourDetailModel.getDriverId()),
                    String.valueOf(tourDetailModel.getPassengerId()),
                    String.valueOf(tourDetailModel.getUserTourId()),
                    String.valueOf(tourDetailModel.isInvoice()),
                    String.valueOf(tourDetailModel.getTotal()),
                    String.valueOf(tourDetailModel.getCharges())});
        }
        // The lookup cursor stays open until after the write.
        cursor.close();
        return true;
    }

    //Clear data
    public void clearHistoryTable() {
        String sql = "DELETE FROM JOB_BOOKING_HISTORY_TABLE";
        db.execSQL(sql);
    }

    //Returns state list
    public ArrayList<StateModel> getStatesList(int countryId) {
        ArrayList<StateModel> stateList = null;
        // `countryId` is an int placed straight into the SQL text. States come back sorted by
        // name, and the method returns null when that country has none.
        String sql = "SELECT state_id,country_id,state_name from STATE_TABLE where country_id = " + countryId + " ORDER BY state_name ASC";
        Cursor cursor = db.rawQuery(sql, null);
        if (cursor.moveToFirst()) {
            stateList = new ArrayList<>();
            do {
                StateModel stateModel = new StateModel();
                stateModel.setStateId(cursor.getInt(0));
                stateModel.setCountryId(cursor.getInt(1));
                stateModel.setStateName(cursor.getString(2));
                stateList.add(stateModel);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return stateList;
    }

    //Save state model
    public boolean insertStateData(StateModel stateModel) {
        String sql = "INSERT OR IGNORE INTO STATE_TABLE (state_id,country_id,state_name) ";
        // The numeric ids are placed into the SQL text, while the name is bound as a parameter. OR
        // IGNORE skips a state whose insert would break a key or uniqueness constraint, so
        // reloading the same list adds no duplicates if such a constraint exists.
        sql += "VALUES (" + stateModel.getStateId() + "," + stateModel.getCountryId() + ",?)";
        Logger.debug(sql);
        db.execSQL(sql, new Object[]{String.valueOf(stateModel.getStateName())});
        return true;
    }

    //Clear state table
    public void clearStateTable() {
        String sql = "DELETE FROM STATE_TABLE";
        db.execSQL(sql);
    }

    //Returns cities of a state
    public ArrayList<CityModel> getcitiesList(int stateId) {
        ArrayList<CityModel> citiesList = null;
        // Same pattern as `getStatesList`: an int filter, name order, positional reads that must
        // match the select list, and null when no city matches.
        String sql = "SELECT city_id,state_id,country_id,city_name,latitude,longitude from CITY_TABLE where state_id = " + stateId + " ORDER BY city_name ASC";
        Cursor cursor = db.rawQuery(sql, null);
        if (cursor.moveToFirst()) {
            citiesList = new ArrayList<>();
            do {
                CityModel cityModel = new CityModel();
                cityModel.setCityId(cursor.getInt(0));
                cityModel.setStateId(cursor.getInt(1));
                cityModel.setCountryId(cursor.getInt(2));
                cityModel.setCityName(cursor.getString(3));
                cityModel.setLatitude(cursor.getDouble(4));
                cityModel.setLongitude(cursor.getDouble(5));
                citiesList.add(cityModel);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return citiesList;
    }

    public boolean insertCityData(CityModel cityModel) {
        String sql = "INSERT OR IGNORE INTO CITY_TABLE (city_id,state_id,country_id,city_name,latitude,longitude) ";
        // The ids and coordinates are written into the SQL text using Java's default number
        // formatting, so latitude 12.5 appears as 12.5. Only `city_name` is bound.
        sql += "VALUES (" + cityModel.getCityId() + "," + cityModel.getStateId() + "," + cityModel.getCountryId() + ",?," + cityModel.getLatitude() + "," + cityModel.getLongitude() + ")";
        Logger.debug(sql);
        db.execSQL(sql, new Object[]{String.valueOf(cityModel.getCityName())});
        return true;
    }

    public void clearCityTable() {
        String sql = "DELETE FROM CITY_TABLE";
        db.execSQL(sql);
    }

    //Returns a city
    public CityModel getCity(int cityId) {
        CityModel cityModel = null;
        // Returns null when no city has that id.
        String sql = "SELECT city_id,state_id,country_id,city_name,latitude,longitude FROM CITY_TABLE WHERE city_id = " + cityId;
        Cursor cursor = db.rawQuery(sql, null);
        if (cursor.moveToFirst()) {
            cityModel = new CityModel();
            cityModel.setCityId(cursor.getInt(0));
            cityModel.setStateId(cursor.getInt(1));
            cityModel.setCountryId(cursor.getInt(2));
            cityModel.setCityName(cursor.getString(3));
            cityModel.setLatitude(cursor.getDouble(4));
            cityModel.setLongitude(cursor.getDouble(5));
        }
        cursor.close();
        return cityModel;
    }

    public StateModel getState(int stateId) {
        StateModel stateModel = null;
        // Returns null when no state has that id.
        String sql = "SELECT state_id,country_id,state_name FROM STATE_TABLE where state_id = " + stateId;
        Cursor cursor = db.rawQuery(sql, null);
        if (cursor.moveToFirst()) {
            stateModel = new StateModel();
            stateModel.setStateId(cursor.getInt(0));
            stateModel.setCountryId(cursor.getInt(1));
            stateModel.setStateName(cursor.getString(2));
        }
        cursor.close();
        return stateModel;
    }

    //Delete selected notification
    public boolean deleteNotification(String notificationMessageId) {
        // Removes every notification row with that message id, so duplicates added by
        // `insertNotificationData` all go together.
        String sql = "DELETE FROM NOTIFICATION_TABLE WHERE notification_message_id=?";
        Logger.debug(sql);
        db.execSQL(sql, new Object[]{String.valueOf(notificationMessageId)});
        return true;
    }

    //Delete history details
    public boolean deleteJobDetails(String tourId) {
        // Also drops any `invoice_data` saved for that tour by `updateInvoice`, because both live
        // in the same row.
        String sql = "DELETE FROM JOB_BOOKING_HISTORY_TABLE WHERE tour_id=?";
        Logger.debug(sql);
        db.execSQL(sql, new Object[]{String.valueOf(tourId)});
        return true;
    }

    //Insert end tour data
    public boolean insertTourEndData(TourEndModel tourEndModel) {
        String sql = "";
        // `post_json` is stored URL-encoded with `URLEncoder.encode`, in which spaces become `+`
        // and other reserved characters become `%XX` escapes. Both readers below decode it with
        // `URLDecoder.decode`, so the two must stay paired.
        sql = "INSERT OR IGNORE INTO TOUR_END_TABLE (tour_id,post_json) ";
        sql += "VALUES (?,?)";
        Logger.debug(sql);
        db.execSQL(sql, new Object[]{
                String.valueOf(tourEndModel.getTourId()),
                URLEncoder.encode(tourEndModel.getEndTourData())});
        return true;
    }

    //Read end trip detail from DB
    public TourEndModel getTourEndModel() {
        TourEndModel tourEndModel = null;
        // There is no ORDER BY, so which pending row comes back is up to SQLite. Columns are read
        // by position, assuming `tour_id` is first and `post_json` second.
        String sql = "SELECT * from TOUR_END_TABLE LIMIT 1";
        Cursor cursor = db.rawQuery(sql, null);
        if (cursor.moveToFirst()) {
            tourEndModel = new TourEndModel();
            tourEndModel.setTourId(cursor.getString(0));
            tourEndModel.setEndTourData(URLDecoder.decode(cursor.getString(1)));
        }
        cursor.close();
        return  tourEndModel;
    }

    public ArrayList<TourEndModel> getTourEndModelList() {
        ArrayList<TourEndModel> toureEndList = null;
        // Returns every pending end-of-tour payload, decoded, or null when there are none.
        String sql = "SELECT * from TOUR_END_TABLE";
        Cursor cursor = db.rawQuery(sql, null);
        if (cursor.moveToFirst()) {
            toureEndList = new ArrayList<>();
            do {
                new TourEndModel();
                TourEndModel tourEndModel = new TourEndModel();
                tourEndModel.setTourId(cursor.getString(0));
                tourEndModel.setEndTourData(URLDecoder.decode(cursor.getString(1)));
                toureEndList.add(tourEndModel);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return toureEndList;
    }

    public boolean deleteTourEndData(String tourId) {
        // Removes a pending payload once it is no longer needed, so later reads through
        // `getTourEndModel` and `getTourEndModelList` skip it.
        String sql = "DELETE FROM TOUR_END_TABLE WHERE tour_id=?";
        Logger.debug(sql);
        db.execSQL(sql, new Object[]{String.valueOf(tourId)});
        return true;
    }

    public boolean updateInvoice(String tourId, String jsonInvoice) {
        // Only updates an existing history row. If `insertHistoryData` has not created one for the
        // tour, nothing is stored and the method still returns true.
        String sql = "UPDATE JOB_BOOKING_HISTORY_TABLE SET invoice_data=? WHERE tour_id=?";
        Logger.debug(sql);
        db.execSQL(sql, new Object[]{String.valueOf(jsonInvoice), String.valueOf(tourId)});
        return true;
    }

    public String getInvoice(String tourId) {
        String jsonInvoice = null;
        // Returns null both when no history row exists for the tour and when one exists without
        // stored invoice data.
        String sql = "SELECT invoice_data from JOB_BOOKING_HISTORY_TABLE WHERE tour_id=?";
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(tourId)});
        if (cursor.moveToFirst()) {
            jsonInvoice = cursor.getString(0);
        }
        cursor.close();
        return jsonInvoice;
    }

    public boolean updateTourAcknowledgeStatus(String tourId,boolean isAcknowledged) {

        // Stored as "true" or "false", the same text form `insertTourData` uses for
        // `is_acknowledged`.
        String sql = "UPDATE TOUR_TABLE SET is_acknowledged=? WHERE tour_id=?";
        Logger.debug(sql);
        db.execSQL(sql, new Object[]{String.valueOf(isAcknowledged), String.valueOf(tourId)});
        return true;
    }
}
