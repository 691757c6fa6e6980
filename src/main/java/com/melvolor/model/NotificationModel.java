/*
 * Pairs a notification's message, creation time and message id with static helpers that read and
 * write stored notifications through TaxiJetDAO. Each helper opens the shared database from
 * DbHelper, makes one DAO call and prints and swallows any Exception. It then closes the database
 * in finally, so callers get a default result instead of an error. compareTo orders notifications
 * by createdAt, newest first.
 */
package com.melvolor.model;

import android.database.sqlite.SQLiteDatabase;

import com.google.gson.annotations.SerializedName;
import com.melvolor.dao.DbHelper;
import com.melvolor.dao.TaxiJetDAO;

import java.util.ArrayList;

public class NotificationModel implements Comparable<NotificationModel> {
    private String message;
    private Long createdAt;
    /**
     * Gson reads this field from the JSON key apnsNotificationMessageId rather than from
     * notificationMessageId.
     */
    @SerializedName("apnsNotificationMessageId")
    private String notificationMessageId;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Long createdAt) {
        this.createdAt = createdAt;
    }

    public String getNotificationMessageId() {
        return notificationMessageId;
    }

    public void setNotificationMessageId(String notificationMessageId) {
        this.notificationMessageId = notificationMessageId;
    }


    /**
     * Returns 0 when the DAO call throws, so a caller cannot tell a failure apart from a stored
     * value of 0.
     */
    public static long getLastCreatedTime() {
        long lastCreatedTime = 0;
        SQLiteDatabase database = DbHelper.sharedDbHelper().openDatabase();
        try {
            TaxiJetDAO dao = new TaxiJetDAO(database);
            lastCreatedTime = dao.getLastCreatedTime();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs in finally, so every openDatabase that returned is followed by closeDatabase
            // even when the DAO call throws.
            DbHelper.sharedDbHelper().closeDatabase();
        }
        return lastCreatedTime;
    }


    /**
     * Returns null, not an empty list, if the DAO call throws, so callers must check for null
     * before iterating.
     */
    public static ArrayList<NotificationModel> getNotificationList() {
        ArrayList<NotificationModel> notificationModelArrayList=null;
        SQLiteDatabase database = DbHelper.sharedDbHelper().openDatabase();
        try {
            TaxiJetDAO dao = new TaxiJetDAO(database);
            notificationModelArrayList=dao.getNotificationList();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DbHelper.sharedDbHelper().closeDatabase();
        }
        return notificationModelArrayList;
    }

    /**
     * Returns false both when the DAO reports failure and when it throws; the list is handed to
     * the DAO as it is.
     */
    public static boolean insertNotificationData(ArrayList<NotificationModel> notificationList) {
        boolean insertStatus=false;
        SQLiteDatabase database = DbHelper.sharedDbHelper().openDatabase();
        try {
            TaxiJetDAO dao = new TaxiJetDAO(database);
            insertStatus=dao.insertNotificationData(notificationList);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DbHelper.sharedDbHelper().closeDatabase();
        }
        return insertStatus;
    }


    public static void clearNotificationTable() {
        SQLiteDatabase database = DbHelper.sharedDbHelper().openDatabase();
        try {
            TaxiJetDAO dao = new TaxiJetDAO(database);
            dao.clearNotificationTable();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DbHelper.sharedDbHelper().closeDatabase();
        }
    }


    public static boolean deleteNotification(String notificationMessageId) {
        boolean updateStatus=false;
        SQLiteDatabase database = DbHelper.sharedDbHelper().openDatabase();
        try {
            TaxiJetDAO dao = new TaxiJetDAO(database);
            updateStatus=dao.deleteNotification(notificationMessageId);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DbHelper.sharedDbHelper().closeDatabase();
        }
        return updateStatus;
    }

    /**
     * Compares the other object's time with this one's, which reverses natural order. With this at
     * 100 and another at 200, 200 compared to 100 is positive, so this sorts after and the newest
     * comes first. Both createdAt values must be non-null, or a NullPointerException is thrown.
     */
    @Override
    public int compareTo(NotificationModel another) {
        return another.getCreatedAt().compareTo(getCreatedAt());


    }
}
