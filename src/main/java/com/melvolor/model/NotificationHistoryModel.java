/*
 * Wraps one page of notification history: the notification list, the total page count and a badge
 * count.
 */
package com.melvolor.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class NotificationHistoryModel {
    /**
     * Gson fills this field from the JSON key notificationMap, so the name notificationList never
     * appears in the payload; setNotificationMap writes this same field.
     */
    @SerializedName("notificationMap")
    private List<NotificationModel> notificationList;
    private int totalPages;
    private int badgeCount;

    public int getBadgeCount() {
        return badgeCount;
    }

    public void setBadgeCount(int badgeCount) {
        this.badgeCount = badgeCount;
    }

    public List<NotificationModel> getNotificationList() {
        return notificationList;
    }

    public void setNotificationMap(List<NotificationModel> notificationMap) {
        this.notificationList = notificationMap;
    }

    public int getTotalPages() {
        return totalPages;
    }

    public void setTotalPages(int totalPages) {
        this.totalPages = totalPages;
    }

}
