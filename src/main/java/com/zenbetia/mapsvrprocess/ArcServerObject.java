/*
 * Declares the remote contract for a session with a GIS map server. Lifecycle calls (start, stop,
 * exit, checkConnection) surround a set of query, export, print, edit and attachment operations.
 * Most operations take an option object and return a String, while the tile, id-query and
 * print-template calls return bytes or lists. It extends Serializable so an implementation can be
 * passed across the remote-call layer.
 */
package com.zenbetia.mapsvrprocess;

import com.zenbetia.define.server.option.AccidentOption;
import com.zenbetia.define.server.option.AlongLineQueryOption;
import com.zenbetia.define.server.option.AttachmentOption;
import com.zenbetia.define.server.option.ExportDataOption;
import com.zenbetia.define.server.option.ExportOption;
import com.zenbetia.define.server.option.FindOption;
import com.zenbetia.define.server.option.IdentifyOption;
import com.zenbetia.define.server.option.ListQueryOption;
import com.zenbetia.define.server.option.LocDataQueryOption;
import com.zenbetia.define.server.option.PipeGallery3DViewOption;
import com.zenbetia.define.server.option.PipeGalleryTransectOption;
import com.zenbetia.define.server.option.PrintOption;
import com.zenbetia.define.server.option.QueryOption;
import com.zenbetia.define.server.option.TransectOption;
import com.zenbetia.define.server.option.applyEditsOption;

import java.io.Serializable;
import java.util.List;

public interface ArcServerObject extends Serializable{
	
	/**
	 * Marks the object as used now; the implementation records the current time, which getLastTime
	 * then reports.
	 */
	void test();
	
	/**
	 * The value comes from System.nanoTime, so it can only be compared with other nanoTime values
	 * from the same JVM.
	 */
	long getLastTime();
	
	void stop();
	
	void exit();
	
	/**
	 * Must be called before the query operations; MapServer passes an empty string as the last
	 * argument when none is supplied.
	 */
	void start(String serverName, String userName, String userPassword, String dsnLogPassword);
    
	boolean checkConnection();
	
	String mapService();
	
	String legend();
	
    String export(ExportOption exportOption);
	
	String identify(IdentifyOption identifyOption);
	
	String find(FindOption findOption);
	
	byte[] getMapTile(int level, int row, int col);
	
	List<Integer> queryIds(QueryOption queryOptions);
	
	String query(QueryOption queryOption);

	String locDataQuery(LocDataQueryOption option);
	
	String getLayer(int layerId);
	
	String query(ListQueryOption listQueryOption);
	
	String getDbMetadata();
	
	String statisticAllNet();
	
	String statisticNet(String queryOption);
	
	String accident(AccidentOption accidentOptions);
	
	String transect(TransectOption options);

	String aLongLineQuery(AlongLineQueryOption options);

	String print(PrintOption printOption);
	
	List<String> getPrintTemplateInfo(String templateName);
	
	String applyEditsOfLayer(applyEditsOption applyEditsOption);
	
	String attachmentsInfo(AttachmentOption attachmentOption);
	
	String addAttachment(AttachmentOption option);
	
	String updateAttachment(AttachmentOption option);
	
	String deleteAttachment(AttachmentOption option);
	
	String exportData(ExportDataOption option);

	String pipeGallery3DView(PipeGallery3DViewOption option);

	String pipeGalleryTransect(PipeGalleryTransectOption option);
}
