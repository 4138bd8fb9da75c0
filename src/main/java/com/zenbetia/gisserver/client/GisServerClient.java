package com.zenbetia.gisserver.client;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * Talks to a GIS server process on localhost: each request is one line on a new connection, and
 * the answer is the one line the process sends back.
 */
public class GisServerClient {

	private static final int TIMEOUT = 60000;

	private int gisPort;

	public void setGisPort(int gisPort) {
		this.gisPort = gisPort;
	}

	/**
	 * Returns the reply line, or null when nothing answers on the port.
	 */
	public String SendRequest(String request) {
		try (Socket socket = new Socket("localhost", gisPort)) {
			socket.setSoTimeout(TIMEOUT);
			Writer writer = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
			writer.write(request + "\n");
			writer.flush();
			BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
			return reader.readLine();
		} catch (Exception e) {
			return null;
		}
	}
}
