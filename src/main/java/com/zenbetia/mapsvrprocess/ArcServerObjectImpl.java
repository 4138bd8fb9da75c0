/*
 * Adapts ArcGisServer to the ArcServerObject contract by forwarding each call to one ArcGisServer
 * instance. Most typed responses are turned into JSON text by SerializeConvert.writeJSON before
 * they are returned. The print, template, tile and id-query calls pass their results through
 * unconverted. Besides the wrapped server, the only state is lastTime, which test refreshes and
 * getLastTime reads. start must run before the query calls, since it starts the wrapped server.
 */
package com.zenbetia.mapsvrprocess;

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
import com.zenbetia.server.ArcGisServer;

import java.util.List;

public class ArcServerObjectImpl implements ArcServerObject {
	
	private static final long serialVersionUID = -1881637933978100698L;

	/**
	 * Owned by this object for its whole life; stop and exit shut it down, and no method replaces
	 * it.
	 */
	private ArcGisServer gisServer = new ArcGisServer();
	
	/**
	 * Starts 300000000000 * 10 = 3,000,000,000,000 ns (3000 s, or 50 minutes) after creation, so
	 * until test is first called the stored time lies in the future.
	 */
	private long lastTime = System.nanoTime() + 300000000000l * 10;
	
	/**
	 * Package-private, so only code in this package, such as MapServer, can create instances.
	 */
	ArcServerObjectImpl() {
	}
	
	public void test() {
		// Replaces the future start value with the present nanoTime.
		lastTime = System.nanoTime();
	}
	
	public long getLastTime(){
		return lastTime;
	}
	
	public void stop() {
		gisServer.Stop();
	}
	
	public void exit() {
		// Stops the wrapped server first, because System.exit ends the JVM and nothing after it
		// runs.
		stop();
		System.exit(0);
	}
	
	public void start(String serverName, String userName, String userPassword, String dsnLogPassword) {
		try {
			// The DSN log password is set before Start so it is already in place when the server
			// starts.
			gisServer.setDsnLogPsw(dsnLogPassword);
			gisServer.Start(serverName, userName, userPassword);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	public boolean checkConnection() {
		return gisServer.checkConnection();
	}
	
	public String mapService() {
		// writeJSON returns an empty string instead of throwing if conversion fails, so here and
		// in the methods that follow, "" marks a failed conversion.
		MapServerResponse res = gisServer.mapService();
		return SerializeConvert.writeJSON(res);
	}
	
	public String legend() {
		LegendResponse res = gisServer.legend();
		return SerializeConvert.writeJSON(res);
	}
	
    public String export(ExportOption exportOption) {
    	ExportResponse res = gisServer.export(exportOption);
		return SerializeConvert.writeJSON(res);
	}
	
	public String identify(IdentifyOption identifyOption) {
		IdentifyResponse res = gisServer.identify(identifyOption);
		return SerializeConvert.writeJSON(res);
	}
	
	public String find(FindOption findOption) {
		FindResponse res = gisServer.find(findOption);
		return SerializeConvert.writeJSON(res);
	}
	
	public byte[] getMapTile(int level, int row, int col) {
		// Tile bytes are returned exactly as ArcGisServer produces them, with no JSON wrapping.
		return gisServer.getMapTile(level, row, col);
	}
    
	public List<Integer> queryIds(QueryOption queryOption) {
		return gisServer.queryIds(queryOption);
	}
	
	public String query(QueryOption queryOption) {
		QueryResponse res = gisServer.query(queryOption);
		return SerializeConvert.writeJSON(res);
	}
	
	public String getLayer(int layerId) {
		LayerResponse res = gisServer.getLayer(layerId);
		return SerializeConvert.writeJSON(res);
	}
	
	public String query(ListQueryOption listQueryOption) {
		// This overload takes a ListQueryOption and yields a FindResponse, unlike
		// query(QueryOption), which yields a QueryResponse.
		FindResponse res = gisServer.query(listQueryOption);
		return SerializeConvert.writeJSON(res);
	}
	
	public String getDbMetadata() {
		DbMetaSet res = gisServer.getDbMetadata();
		return SerializeConvert.writeJSON(res);
	}
	
	public String statisticAllNet() {
		StatisticAllNetResponse res = gisServer.statisticAllNet();
		return SerializeConvert.writeJSON(res);
	}
	
	public String statisticNet(String queryOption) {
		StatisticNetResponse res = gisServer.statisticNet(queryOption);
		return SerializeConvert.writeJSON(res);
	}
	
	public String accident(AccidentOption accidentOptions) {
		AccidentResponse res = gisServer.accident(accidentOptions);
		return SerializeConvert.writeJSON(res);
	}
	
	public String transect(TransectOption options) {
		TransectResponse res = gisServer.transect(options);
		return SerializeConvert.writeJSON(res);
	}

	public String locDataQuery(LocDataQueryOption option) {
		// Location queries reuse FindResponse as their result shape.
		FindResponse res = gisServer.locDataQuery(option);
		return SerializeConvert.writeJSON(res);
	}
	
	public String aLongLineQuery(AlongLineQueryOption options) {
		// Along-line queries return an IdentifyResponse, the same shape that identify produces.
		IdentifyResponse res = gisServer.aLongLineQuery(options);
		return SerializeConvert.writeJSON(res);
	}

	public String print(PrintOption printOption) {
		// ArcGisServer already returns a String here, so it is passed back without JSON
		// conversion.
		return gisServer.print(printOption);
	}

	public List<String> getPrintTemplateInfo(String templateName) {
		return gisServer.getPrintTemplateInfo(templateName);
	}
	
	public String applyEditsOfLayer(applyEditsOption applyEditsOption) {
		applyEditsResponse res = gisServer.applyEditsOfLayer(applyEditsOption);
		return SerializeConvert.writeJSON(res);
	}
	
	public String attachmentsInfo(AttachmentOption attachmentOption) {
		AttachmentsInfoResponse res = gisServer.attachmentsInfo(attachmentOption);
		return SerializeConvert.writeJSON(res);
	}

	public String addAttachment(AttachmentOption option) {
		// Adding, updating and deleting attachments all report through AttachmentEditResponse.
		AttachmentEditResponse res = gisServer.addAttachment(option);
		return SerializeConvert.writeJSON(res);
	}

	public String updateAttachment(AttachmentOption option) {
		AttachmentEditResponse res = gisServer.updateAttachment(option);
		return SerializeConvert.writeJSON(res);
	}

	public String deleteAttachment(AttachmentOption option) {
		AttachmentEditResponse res = gisServer.deleteAttachment(option);
		return SerializeConvert.writeJSON(res);
	}
	
	public String exportData(ExportDataOption option) {
		// Shares ExportResponse with export, so both serialize to the same JSON structure.
		ExportResponse res = gisServer.exportData(option);
		return SerializeConvert.writeJSON(res);
	}

	public String pipeGallery3DView(PipeGallery3DViewOption option) {
		PipeGallery3DViewResponse response = gisServer.pipeGallery3DView(option);
		return SerializeConvert.writeJSON(response);
	}

	public String pipeGalleryTransect(PipeGalleryTransectOption option) {
		PipeGalleryTransectResponse response = gisServer.pipeGalleryTransect(option);
		return SerializeConvert.writeJSON(response);
	}
}
