/*
 * Plain stand-in for the MapGIS server binding (see README): it reaches the server process on its
 * port through GisServerClient; the map operations are the stand-in's own.
 */
package com.zenbetia.server;

import com.zenbetia.gisserver.client.GisServerClient;

public class MapGisServer extends StandInServer {

	private GisServerClient client = new GisServerClient();

	public MapGisServer(String name) {
		super(name);
	}

	public void setPort(int port) {
		client.setGisPort(port);
	}

	/**
	 * True when the process answers "ok"; throws when nothing answers.
	 */
	public boolean test() throws Exception {
		String reply = client.SendRequest("R");
		if (reply == null) {
			throw new Exception("The GIS server process does not answer");
		}
		return reply.equals("ok");
	}

	public void Stop() {
		client.SendRequest("E");
	}
}
