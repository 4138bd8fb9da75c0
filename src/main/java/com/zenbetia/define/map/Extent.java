/*
 * Serializable rectangle as four doubles; a new one is all zeros.
 */
package com.zenbetia.define.map;

import java.io.Serializable;

public class Extent implements Serializable {
	public double xmin;
	public double ymin;
	public double xmax;
	public double ymax;
}
