/*
 * Replays a route resource of comma-separated time, latitude and longitude lines as location
 * broadcasts. startEmulation logs a marker and reads the first line. Each read advances lineNo and
 * passes the line to sendBroadCast, which broadcasts the previously read point and schedules a
 * TimerTask to read the next line after the time gap between the two points. Later steps therefore
 * run on the Timer's thread, and the chain stops once a read returns null.
 */
package com.melvolor.locationemulation;

import android.content.Context;
import android.content.Intent;

import com.melvolor.utils.AppConstants;
import com.melvolor.utils.FileUtils;
import com.melvolor.utils.Logger;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;

/**
 * This class will read the imported route file and emulate movement of car
 * along the defined route.
 */
public class FakeLocation implements AppConstants {

	private Timer timer;
	private LocationEmulationTimerTask locationEmulationTimerTask;
	/**
	 * Hold the previous point; lastLocationTime is null only before the first line has been
	 * parsed.
	 */
	private Double lastLat,  lastLng;	
	private Long lastLocationTime;
	private Context context;	
	/**
	 * Counts lines already consumed; readLine increments it before reading, so the two-argument
	 * constructor resumes at currentLineNo + 1.
	 */
	private int lineNo = 0;

	public FakeLocation(Context context) {
		this.context = context.getApplicationContext();
	}

	public FakeLocation(Context context, int currentLineNo) {
		this.lineNo = currentLineNo;
		this.context = context.getApplicationContext();
	}

	public void startEmulation() {
		FileUtils.writeToFile("--------FAKE LOCATION STARTED----------",
				LocationEmulatorUtils.LOG_DIR, LocationEmulatorUtils.LOG_FILE_NAME);
		readLine();
	}

	
	/**
	 * Read the next line from the GPS file and call sendBroadCast.
	 */
	private void readLine() {

		lineNo++;

		String line = readLine(lineNo);
		Logger.debug("Line :" + line);
		if (line != null) {
			sendBroadCast(line);
		}

	}

	/**
	 * Send broadcast intent
	 * @param line
	 */
	private void sendBroadCast(String line) {
		StringTokenizer latLngStringTokenizer = new StringTokenizer(line, ",");
		long currentLocationTime = Double.valueOf(
				latLngStringTokenizer.nextToken()).longValue();

		Double currentastLat = Double.valueOf(latLngStringTokenizer.nextToken());
		Double currentlastLng = Double.valueOf(latLngStringTokenizer.nextToken());

		// The first point is only stored, and the next line is read at once on the same thread,
		// since a delay needs two timestamps.
		if (lastLocationTime == null) {
			lastLocationTime = currentLocationTime;
			lastLat = currentastLat;
			lastLng = currentlastLng;
			readLine();
		} else {

			Intent intent = new Intent();
			intent.setAction("com.melvolor.driver.LocationBroadcast");

			intent.putExtra("latitude", String.valueOf(lastLat));
			
			intent.putExtra("longitude", String.valueOf(lastLng));
			intent.putExtra("location_time", String.valueOf(lastLocationTime));
			intent.putExtra("ACCURACY", "-1");
			context.sendBroadcast(intent);

			// Delay is in milliseconds: times 1000 and 4000 with FAST_FORWARD 1 give 3000; the
			// long division truncates, and a negative gap makes Timer.schedule throw
			// IllegalArgumentException.
			long time = 0;
			if (lastLocationTime != null) {
				// This is for fast forwarding
				time = (currentLocationTime - lastLocationTime)/LocationEmulatorUtils.FAST_FORWARD;
			}

			timer = new Timer();
			locationEmulationTimerTask = new LocationEmulationTimerTask();
			timer.schedule(locationEmulationTimerTask, time);

			lastLocationTime = currentLocationTime;
			lastLat = currentastLat;
			lastLng = currentlastLng;
		}	
		
		
	}

	
	
	//----------	Read Line Method     -----------//
	private String readLine(int lineNo) {
		String line = null;

		try {
			line = new EmulationFileReader().readLine(lineNo, "/s3_0306_0730.txt");
			int i = lineNo + 1;
			Logger.debug(line + "");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return line;
	}

	
	private class LocationEmulationTimerTask extends TimerTask {
		@Override
		public void run() {
			readLine();
		}
	}

}
