/*
 * Contract with one method returning an ArcServerObject; implementations decide how it is
 * obtained.
 */
package com.zenbetia.mapsvrprocess;

/**
 * 接口：MapService接口类
 * 
 */
public interface MapService {
	public ArcServerObject getArcServerInstance();
}
