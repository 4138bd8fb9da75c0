/*
 * One level of a tile scheme, held in TileInfo.lods; zeros when new.
 */
package com.zenbetia.define.map;

import java.io.Serializable;

public class TileLevel implements Serializable {
	public int level;
	public double resolution;
	public double scale;
}
