/*
 * Reads a classpath resource from its start on each call and returns its lineNo-th line, counting
 * from 1.
 */
package com.melvolor.locationemulation;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;

public class EmulationFileReader {

	public String readLine(int lineNo, String fileName)
			throws FileNotFoundException, IOException {
		int counter = 0;
		URL fileURL = getClass().getResource(fileName);
		BufferedReader bufferedReader = new BufferedReader(
				new InputStreamReader(fileURL.openStream()));
		String line;		
		while (true) {
			line = bufferedReader.readLine();
			if (line == null) {
				break;
			}
			// Zero or a negative lineNo never matches, so the whole file is read and null is
			// returned.
			if (++counter == lineNo) {
				break;
			}
		}
		bufferedReader.close();		
		return line;
	}

}
