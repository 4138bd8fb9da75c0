/*
 * Plain stand-in for the ArcGIS engine's licence manager (see README). There is no licence here:
 * it always refuses.
 */
package com.zenbetia.map;

public class Document {

	public static boolean initializeArcGISLicenses() {
		System.err.println("ArcGIS licence refused: no licence manager is available");
		return false;
	}
}
