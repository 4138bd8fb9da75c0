/*
 * Plain stand-in for the open-GIS engine that OpenGisServerClient runs in-process (see README).
 */
package com.zenbetia.server;

public class OpenGisServer extends StandInServer {

	public OpenGisServer(String className, String configName) {
		super(className);
	}
}
