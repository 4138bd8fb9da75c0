/*
 * Adapts a TileServer to the ServerClient contract, serving only mapService and getMapTile through
 * it. Those two wrap the TileServer call in startWork and endWork, print and swallow any
 * Exception, and return null on failure. Every other request method returns null at once without
 * counting a task. connect succeeds with no I/O, and MonitorProcessStatus reports RUNNING, which
 * also clears the error count.
 */
package com.zenbetia.mapsvrprocess.client;

import com.zenbetia.define.common.DbMetaSet;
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
import com.zenbetia.define.server.response.AccidentResponse;
import com.zenbetia.define.server.response.AttachmentEditResponse;
import com.zenbetia.define.server.response.AttachmentsInfoResponse;
import com.zenbetia.define.server.response.ExportResponse;
import com.zenbetia.define.server.response.FindResponse;
import com.zenbetia.define.server.response.IdentifyResponse;
import com.zenbetia.define.server.response.LayerResponse;
import com.zenbetia.define.server.response.LegendResponse;
import com.zenbetia.define.server.response.MapServerResponse;
import com.zenbetia.define.server.response.PipeGallery3DViewResponse;
import com.zenbetia.define.server.response.PipeGalleryTransectResponse;
import com.zenbetia.define.server.response.QueryResponse;
import com.zenbetia.define.server.response.StatisticAllNetResponse;
import com.zenbetia.define.server.response.StatisticNetResponse;
import com.zenbetia.define.server.response.TransectResponse;
import com.zenbetia.define.server.response.applyEditsResponse;
import com.zenbetia.server.TileServer;

import java.util.List;

public class TileServerClient extends ServerClient {
	private TileServer tileServer;
	
	/**
	 * Arguments pass unchanged to the TileServer constructor; the inherited constructor first sets
	 * status to STARTING and stamps the timers.
	 */
	public TileServerClient(String baseUrl,String cacheAdaptorClass){
		tileServer = new TileServer(baseUrl,cacheAdaptorClass);
	}
 
	/**
	 * Forcing RUNNING resets errCount through setStatus, which undoes a NORESPONSE mark left by
	 * MonitorServerWorkTime.
	 */
	@Override
	public void MonitorProcessStatus() {
		setStatus(RUNNING);
	}
	/**
	 * Nothing to open; the TileServer object already exists from the constructor.
	 */
	@Override
	public boolean connect() {
		 
		return true;
	}

	/**
	 * Nothing is released on exit or destroy.
	 */
	@Override
	public void exit() {

	}

	@Override
	public void destroy() {
		
		 

	}

	@Override
	public MapServerResponse mapService() {
		MapServerResponse mapServerResponse = null;
		// Counts the request and stamps its start time before delegating.
		startWork();
		try {
			mapServerResponse=tileServer.mapService();
		} catch (Exception e) {
			 
			e.printStackTrace();
		}
		endWork();
		return mapServerResponse;
	}

	/**
	 * Returns null without counting a task, like every request method here apart from mapService
	 * and getMapTile, so requests of these kinds leave taskCount, workSpan and the idle clock
	 * unchanged.
	 */
	@Override
	public ExportResponse export(ExportOption option) {
		 return null;
	}

	@Override
	public IdentifyResponse identify(IdentifyOption option) {
		 return null;
	}

	@Override
	public FindResponse find(FindOption option) {
		 return null;
	}

	/**
	 * The three ints pass to TileServer.getMapTile in the same order; the byte array is returned
	 * as given, or null if the call threw.
	 */
	@Override
	public byte[] getMapTile(int layId, int level, int row) {
		byte[]  mapTile = null;
		startWork();
		try {
			mapTile=tileServer.getMapTile(layId,level,row);
		} catch (Exception e) {
			 
			e.printStackTrace();
		}
		// Runs after the catch, so failed tile fetches still add their time to workSpan and reset
		// the idle clock that getFreeTime reads.
		endWork();
		return mapTile;


	}

	@Override
	public List<Integer> queryIds(QueryOption option) {
		 return null;
	}

	@Override
	public QueryResponse query(QueryOption option) {
		 return null;
	}

	@Override
	public LayerResponse getLayer(int layerId) {
		 return null;
	}

	/**
	 * The argument's static type selects this overload over query(QueryOption), though both return
	 * null here.
	 */
	@Override
	public FindResponse query(ListQueryOption option) {
		 return null;
	}

	@Override
	public FindResponse locDataQuery(LocDataQueryOption option) {
		 return null;
	}

	@Override
	public DbMetaSet getDbMetadata() {
		 return null;
	}

	@Override
	public StatisticAllNetResponse statisticAllNet() {
		 return null;
	}

	@Override
	public StatisticNetResponse statisticNet(String netName) {
		 return null;
	}

	@Override
	public AccidentResponse accident(AccidentOption option) {
		return null;
	}

	@Override
	public TransectResponse transect(TransectOption option) {
		 return null;
	}

	@Override
	public IdentifyResponse aLongLineQuery(AlongLineQueryOption option) {
		 return null;
	}

	@Override
	public String print(PrintOption option) {
		return null;
	}

	@Override
	public List<String> getPrintTemplateInfo(String templateName) {
		return null;
	}

	@Override
	public applyEditsResponse applyEditsOfLayer(applyEditsOption option) {
		return null;

	}
 
	@Override
	public AttachmentsInfoResponse attachmentsInfo(AttachmentOption option) {
		return null;
	}

	@Override
	public AttachmentEditResponse addAttachment(AttachmentOption option) {
		return null;
	}

	@Override
	public AttachmentEditResponse updateAttachment(AttachmentOption option) {
		return null;
	}

	@Override
	public AttachmentEditResponse deleteAttachment(AttachmentOption option) {
		return null;
	}

	@Override
	public ExportResponse exportData(ExportDataOption option) {
		return null;
	}

	@Override
	public LegendResponse legend() {
		return null;
	}

	@Override
	public PipeGallery3DViewResponse pipeGallery3DView(PipeGallery3DViewOption option) {
		return null;
	}

	@Override
	public PipeGalleryTransectResponse pipeGalleryTransect(PipeGalleryTransectOption option) {
		return null;
	}

}
