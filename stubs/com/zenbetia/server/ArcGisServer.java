/*
 * Plain stand-in for the ArcGIS engine that the MapServer process binds (see README). A map
 * document that exists is taken as loaded; nothing of it is read.
 */
package com.zenbetia.server;

import java.io.File;
import java.io.FileNotFoundException;

public class ArcGisServer extends StandInServer {

	private boolean started = false;

	public ArcGisServer() {
		super(null);
	}

	public void setDsnLogPsw(String dsnLogPsw) {
	}

	@Override
	public void Start(String mapDoc, String workDir, String virtualDirectory) throws Exception {
		File file = new File(mapDoc);
		if (!file.isFile()) {
			throw new FileNotFoundException("Map document not found: " + mapDoc);
		}
		super.Start(mapDoc, workDir, virtualDirectory);
		String name = file.getName();
		mapName = name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name;
		started = true;
	}

	public void Stop() {
		started = false;
	}

	public boolean checkConnection() {
		return started;
	}
}
