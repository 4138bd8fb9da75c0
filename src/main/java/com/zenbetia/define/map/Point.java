/*
 * Serializable x, y pair; TileInfo keeps one as its origin.
 */
package com.zenbetia.define.map;

import java.io.Serializable;

public class Point implements Serializable {
	public double x;
	public double y;
}
