package com.zenbetia.map;

/**
 * One published map as Manager pools it: docType picks the kind of server (0 ArcGIS process,
 * 2 tile server, 3 and 4 open-GIS server, 5, 6, 10, 12 and 13 MapGIS server process, 11 tile
 * server process), port is the highest port its workers may take.
 */
public class MapItem {
	public String name;
	public String mapdoc;
	public int docType;
	public int port;
	public String processPath;
	public String dsnlogpsw;
}
