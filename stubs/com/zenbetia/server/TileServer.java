/*
 * Plain stand-in for the tile cache server that TileServerClient runs in-process (see README).
 */
package com.zenbetia.server;

public class TileServer extends StandInServer {

	public TileServer(String baseUrl, String cacheAdaptorClass) {
		super(baseUrl);
	}
}
