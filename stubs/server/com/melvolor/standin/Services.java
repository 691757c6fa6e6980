// Stand-in back-end: endpoints for notification history, badge count and resetting the count.
package com.melvolor.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

final class Services {

    /** Notifications per history page. */
    private static final int PAGE_SIZE = 10;

    static void register(BackEnd backEnd) {
        State state = backEnd.state;

        // NotificationHistoryModel: the notifications sent since the last reset count as unread.
        backEnd.on("BADGE_COUNT_URL", call -> {
            JsonObject answer = BackEnd.success("");
            answer.addProperty("badgeCount", unread(state, call.user));
            return answer;
        });

        // GET: the page (pageNo from 1) of notifications created after afterTime, newest first.
        // DELETE: removes the notification apnsNotificationMessageId (same path).
        backEnd.on("NOTIFICATION_HISTORY_URL", call -> {
            synchronized (state) {
                List<JsonObject> all = state.notifications.computeIfAbsent(call.user.id, k -> new ArrayList<>());
                if (call.method.equals("DELETE")) {
                    String id = call.param("apnsNotificationMessageId");
                    boolean removed = all.removeIf(n -> n.get("apnsNotificationMessageId").getAsString().equals(id));
                    return removed ? BackEnd.success("Notification deleted.") : BackEnd.error(404, "No such notification.");
                }
                long after = number(call.param("afterTime"));
                int page = (int) Math.max(1, number(call.param("pageNo")));
                List<JsonObject> newer = new ArrayList<>();
                for (int i = all.size() - 1; i >= 0; i--) {
                    if (all.get(i).get("createdAt").getAsLong() > after) newer.add(all.get(i));
                }
                if (newer.isEmpty()) return BackEnd.error(404, "No new notifications.");
                JsonArray list = new JsonArray();
                for (int i = (page - 1) * PAGE_SIZE; i < Math.min(newer.size(), page * PAGE_SIZE); i++) list.add(newer.get(i));
                JsonObject answer = BackEnd.success("");
                answer.add("notificationMap", list);
                answer.addProperty("totalPages", (newer.size() + PAGE_SIZE - 1) / PAGE_SIZE);
                answer.addProperty("badgeCount", unread(state, call.user));
                return answer;
            }
        });

        backEnd.on("RESET_NOTIFICATION_COUNT_URL", call -> {
            synchronized (state) {
                state.notificationsReset.put(call.user.id, System.currentTimeMillis());
            }
            return BackEnd.success("Notification count reset.");
        });
    }

    private static int unread(State state, State.User user) {
        synchronized (state) {
            long reset = state.notificationsReset.getOrDefault(user.id, 0L);
            int count = 0;
            for (JsonObject n : state.notifications.getOrDefault(user.id, new ArrayList<>())) {
                if (n.get("createdAt").getAsLong() > reset) count++;
            }
            return count;
        }
    }

    private static long number(String value) {
        try {
            return value == null ? 0 : (long) Double.parseDouble(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
