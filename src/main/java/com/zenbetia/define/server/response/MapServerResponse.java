package com.zenbetia.define.server.response;

import com.zenbetia.define.map.DocumentInfo;
import com.zenbetia.define.map.Extent;
import com.zenbetia.define.map.TileInfo;

import java.io.Serializable;

/**
 * Description of a map service: its name and texts, extents, document info and, for a cached
 * service, the tile scheme.
 */
public class MapServerResponse implements Serializable {
	public String serviceDescription;
	public String mapName;
	public String description;
	public String copyrightText;
	public String supportedImageFormatTypes;
	public String capabilities;
	public boolean singleFusedMapCache;
	public TileInfo tileInfo;
	public Extent initialExtent = new Extent();
	public Extent fullExtent = new Extent();
	public DocumentInfo documentInfo = new DocumentInfo();
}
