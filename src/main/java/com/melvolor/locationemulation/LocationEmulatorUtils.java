package com.melvolor.locationemulation;

/**
 * This class provides the beginning filename to load the location from file and
 * pass it as location to MelvoLor.
 */
public interface LocationEmulatorUtils {

	/**
	 * Speed limit for the emulated movement.
	 */
	public double SPEED_LIMIT = 50.699999999999996;
	
	/**
	 * Modifies the speed of the emulated location
	 * Default is 1
	 * 
	 * 1 is normal speed
	 * 2 is twice the normal speed
	 * 0.5 is half the normal speed
	 * 
	 */
	
	public long FAST_FORWARD = 1;
	
	/**
	 * Filename and directory name of log file.
	 */
	public String LOG_DIR = "/com.melvolor";
	/**
	 * Both names start with "/" and are passed to FileUtils.writeToFile as the directory and file
	 * parts.
	 */
	public String LOG_FILE_NAME = "/location_update_logs.txt";
	
	/**
	 * Resource path relative to the classpath root, because of the leading "/".
	 */
	public String FILE_NAME = "/s3_0306_0730.txt";

}
