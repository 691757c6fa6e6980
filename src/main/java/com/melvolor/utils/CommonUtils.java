package com.melvolor.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.melvolor.R;

import java.io.File;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Assorted helpers: the local error JSON, number and unit formatting, dp/px conversion, distance
 * between coordinates, the country code list and the looping job alert sound.
 */
public class CommonUtils {

    /**
     * Finds each dialling code in an entry as "+" followed by digits, e.g. "+44".
     */
    private static final Pattern PHONE_CODE = Pattern.compile("\\+\\d+");

    /**
     * Created on first use; getInstance is synchronized, so all threads share one instance and one
     * media player.
     */
    private static CommonUtils instance;

    /**
     * Non-null from playAlert until stopMediaPlayer; this is what stops a second looping sound
     * from starting.
     */
    private MediaPlayer mediaPlayer;

    private CommonUtils() {
    }

    public static synchronized CommonUtils getInstance() {
        if (instance == null) {
            instance = new CommonUtils();
        }
        return instance;
    }

    /**
     * The error body used when no request could be made, in the server's error shape that
     * ResponseParser reads: {"type":"error","statusCode":0,"messages":[message]}. statusCode 0
     * means no HTTP status was received.
     */
    public String getErrorJson(String message) {
        JsonObject error = new JsonObject();
        error.addProperty("type", "error");
        error.addProperty("statusCode", 0);
        JsonArray messages = new JsonArray();
        messages.add(message);
        error.add("messages", messages);
        return error.toString();
    }

    /**
     * Position in R.array.array_country_code of the entry holding the dialling code (e.g. "+91"),
     * or 0 when no entry holds it.
     */
    public int getCountryCodePosition(String countryCode, Activity activity) {
        if (countryCode == null) {
            return 0;
        }
        String code = countryCode.trim();
        if (!code.startsWith("+")) {
            // " 91" and "+91" both become "+91".
            code = "+" + code;
        }
        String[] countries = activity.getResources().getStringArray(R.array.array_country_code);
        for (int i = 0; i < countries.length; i++) {
            Matcher matcher = PHONE_CODE.matcher(countries[i]);
            while (matcher.find()) {
                // The whole code is compared, so "+1" does not match an entry whose code is
                // "+1264".
                if (matcher.group().equals(code)) {
                    return i;
                }
            }
        }
        // 0 is also the position of the first entry, so a miss selects it.
        return 0;
    }

    /**
     * Replaces the English country name in each entry by its Arabic name (from the platform's
     * locale data), keeping the rest of the entry, such as the dialling code, as it is.
     */
    public String[] getCountryListInArabic(String[] countryList) {
        Locale arabic = new Locale("ar");
        String[] result = new String[countryList.length];
        // Each entry is checked against the English name of every ISO country.
        String[] isoCountries = Locale.getISOCountries();
        for (int i = 0; i < countryList.length; i++) {
            String entry = countryList[i];
            String match = null;
            String replacement = null;
            for (String iso : isoCountries) {
                Locale country = new Locale("", iso);
                String english = country.getDisplayCountry(Locale.ENGLISH);
                // The longest name wins, so "Niger" does not replace part of "Nigeria".
                if (english.length() > 0 && entry.contains(english) && (match == null || english.length() > match.length())) {
                    match = english;
                    replacement = country.getDisplayCountry(arabic);
                }
            }
            // replace changes every occurrence of the name in the entry.
            result[i] = match == null ? entry : entry.replace(match, replacement);
        }
        return result;
    }

    /**
     * Plays the asset beep.wav in a loop at the saved job request sound level until
     * stopMediaPlayer; a sound already playing is left as it is.
     */
    public void playAlert(Activity activity) {
        if (mediaPlayer != null) {
            return;
        }
        try {
            // The level is read once; a change made while the sound plays applies from the next
            // alert.
            float level = new AppPreferenceManager(activity).getSoundLevel();
            MediaPlayer player = new MediaPlayer();
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            AssetFileDescriptor descriptor = activity.getAssets().openFd("beep.wav");
            player.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
            // The player may be given the descriptor and have it closed as soon as setDataSource
            // returns.
            descriptor.close();
            player.setLooping(true);
            player.setVolume(level, level);
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer preparedPlayer) {
                    preparedPlayer.start();
                }
            });
            // Stored before prepareAsync, so a stop while preparing releases this player and a
            // second playAlert returns early.
            mediaPlayer = player;
            player.prepareAsync();
        } catch (Exception e) {
            Logger.debug("Alert sound not played: " + e.getMessage());
            // Releases and clears any stored player, so a later call can try again.
            stopMediaPlayer();
        }
    }

    public void stopMediaPlayer() {
        if (mediaPlayer != null) {
            try {
                mediaPlayer.stop();
            } catch (IllegalStateException ignored) {
                // Not started yet (still preparing); release below is enough.
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Two decimals with English digits, e.g. 12.5 -> "12.50"; these strings are also sent to the
     * server.
     */
    public static String formatFigureToTwoPlaces(double value) {
        return String.format(Locale.ENGLISH, "%.2f", value);
    }

    public static double metersToKilometers(double meters) {
        return meters / 1000d;
    }

    /**
     * Great-circle (haversine) distance in meters between two coordinates.
     */
    public static double distFrom(double lat1, double lng1, double lat2, double lng2) {
        // Mean Earth radius in meters; one degree of latitude apart comes to about 111,195 m.
        double earthRadius = 6371000d;
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
                * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return earthRadius * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    public static float dpTopx(float dp, Context context) {
        // With density 2.0, 16 dp gives 32 px.
        return dp * context.getResources().getDisplayMetrics().density;
    }

    public static int convertDpTopx(int dp, Activity activity) {
        // Rounded to the nearest pixel, e.g. 5 dp at density 1.5 is 7.5, which gives 8 px.
        return Math.round(dpTopx(dp, activity));
    }

    public static int pxToDp(int px, Activity activity) {
        // For example, 33 px at density 2.0 is 16.5, which rounds to 17 dp.
        return Math.round(px / activity.getResources().getDisplayMetrics().density);
    }

    /**
     * A content:// Uri for a file the camera app writes, through the app's FileProvider
     * (authority PACKAGE.provider). Without a provider declared in the manifest, the plain file
     * Uri is returned.
     */
    public static Uri getFileUriForNougat(Activity activity, File file) {
        try {
            // The authority must match the provider declared in the manifest. getUriForFile throws
            // IllegalArgumentException when there is none or the file is outside its paths.
            return FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", file);
        } catch (IllegalArgumentException e) {
            Logger.error("FileProvider not available: " + e.getMessage());
            return Uri.fromFile(file);
        }
    }
}
