/*
 * Checks that EmulationFileReader returns a numbered line of the track file named by
 * LocationEmulatorUtils.FILE_NAME as raw text, and null for a number past its last line.
 */
package com.melvolor.locationemulation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class EmulationFileReaderTest {

	@Test
	public void readsTheTrackLineByLineAndNullPastItsEnd() throws Exception {
		EmulationFileReader reader = new EmulationFileReader();
		// Each line holds a time, a latitude and a longitude, separated by commas and returned
		// unparsed.
		assertEquals("1000,12.971600,77.594600", reader.readLine(1, LocationEmulatorUtils.FILE_NAME));
		assertEquals("2000,12.971680,77.594650", reader.readLine(2, LocationEmulatorUtils.FILE_NAME));
		assertNull(reader.readLine(99, LocationEmulatorUtils.FILE_NAME));
	}
}
