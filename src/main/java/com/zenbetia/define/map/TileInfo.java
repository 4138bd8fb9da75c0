package com.zenbetia.define.map;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Tile scheme of a cached map: tile size in pixels, dpi, image format, origin and levels.
 */
public class TileInfo implements Serializable {
	public int rows;
	public int cols;
	public int dpi;
	public String format;
	public Point origin = new Point();
	public List<TileLevel> lods = new ArrayList<TileLevel>();
}
