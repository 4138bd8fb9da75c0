/*
 * Thread that drains an input stream line by line to the console, prefixing each line with its
 * name.
 */
package com.zenbetia.mapsvrprocess.client;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

class StreamGobbler extends Thread {
	private InputStream inputStream;
	private String name;

	StreamGobbler(InputStream inputStream, String name) {
		this.inputStream = inputStream;
		this.name = name;
		this.setName(String.format("StreamGobbler:%s", name));
	}

	public void run() {
		try {
			InputStreamReader inputStreamReader = new InputStreamReader(this.inputStream);
			BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
			String line = null;
			while ((line = bufferedReader.readLine()) != null) {
				// Only the exact name ERROR sends lines to standard error; any other name goes to
				// standard output.
				if (name.equals("ERROR")) {
					System.err.println(name + ">" + line);
				} else {
					System.out.println(name + ">" + line);
				}
			}
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
	}

}
