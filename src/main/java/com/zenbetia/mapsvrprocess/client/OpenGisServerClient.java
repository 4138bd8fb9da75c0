/*
 * Adapts an OpenGisServer instance to the ServerClient contract by forwarding each request to it
 * in the same process. The delegating methods share one shape. startWork bumps the task count and
 * stamps the start time. The OpenGisServer call then runs inside a try that prints and swallows
 * any Exception, and endWork adds the elapsed seconds to the work span before the result, or null
 * after a failure, is returned. Because endWork runs after the catch, failed calls still count
 * toward the task count and work span. getMapTile and legend return null without touching the
 * counters, and the lifecycle hooks do nothing beyond reporting RUNNING.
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
import com.zenbetia.server.OpenGisServer;

import java.util.List;

/**
 * No connection is opened here; the wrapped server object is built once in the constructor and
 * reused for every request.
 */
public class OpenGisServerClient extends ServerClient {
	/**
	 * Assigned only in the constructor, so all requests on this client share the same
	 * OpenGisServer object and whatever state it holds.
	 */
	private OpenGisServer openGisServer;
	
	/**
	 * Both arguments go to the OpenGisServer constructor unchanged; the ServerClient constructor
	 * runs first, so status starts as STARTING and the timing fields hold the creation time.
	 */
	public OpenGisServerClient(String className,String configName){
		openGisServer = new OpenGisServer(className,configName);
	}
	
	/**
	 * Setting RUNNING also zeroes errCount through setStatus. A call here after
	 * MonitorServerWorkTime has set NORESPONSE and errCount to Integer.MAX_VALUE therefore makes
	 * isCankill false again, and lets isCanUse pass once the use flag is clear.
	 */
	@Override
	public void MonitorProcessStatus() {
		setStatus(RUNNING);
	}
	/**
	 * Returns true with no I/O because the server object lives in this process.
	 */
	@Override
	public boolean connect() {
		return true;
	}

	/**
	 * exit and destroy release nothing; the OpenGisServer object stays referenced until this
	 * client itself is dropped.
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
		// startWork must come before the call so that workStartTime marks this request; taskCount
		// rises even if the call then fails.
		startWork();
		try {
			mapServerResponse=openGisServer.mapService();
		} catch (Exception e) {
			 
			// The exception is printed to standard error and dropped, leaving mapServerResponse
			// null, so callers see null instead of an exception.
			e.printStackTrace();
		}
		// Runs after the catch, so the elapsed time is added to workSpan whether or not the call
		// succeeded; a call lasting 1500 ms grows workSpan by 1.5.
		endWork();
		return mapServerResponse;
	}

	@Override
	public ExportResponse export(ExportOption option) {
		ExportResponse exportResponse = null;
		startWork();
		try {
			exportResponse=openGisServer.export(option);
		} catch (Exception e) {
			 
			e.printStackTrace();
		}
		endWork();
		return exportResponse;
	}

	@Override
	public IdentifyResponse identify(IdentifyOption option) {
		IdentifyResponse identifyResponse = null;
		startWork();
		try {
			identifyResponse=openGisServer.identify(option);
		} catch (Exception e) {
			 
			e.printStackTrace();
		}
		endWork();
		return identifyResponse;
	}

	@Override
	public FindResponse find(FindOption option) {
		FindResponse findResponse = null;
		startWork();
		try {
			findResponse=openGisServer.find(option);
		} catch (Exception e) {
			 
			e.printStackTrace();
		}
		endWork();
		return findResponse;
	}

	/**
	 * Returns null at once with no startWork or endWork, so tile requests on this client leave
	 * taskCount, workSpan and the idle clock untouched.
	 */
	@Override
	public byte[] getMapTile(int layId,int level, int row) {
		 return null;
	}

	/**
	 * Same wrapper shape as mapService; the id list comes straight from OpenGisServer.queryIds, or
	 * is null if that call threw.
	 */
	@Override
	public List<Integer> queryIds(QueryOption option) {
		List<Integer> ids = null;
		startWork();
		try {
			ids=openGisServer.queryIds(option);
		} catch (Exception e) {
			 
			e.printStackTrace();
		}
		endWork();
		return ids;
	}

	@Override
	public QueryResponse query(QueryOption option) {
		QueryResponse queryResponse = null;
		startWork();
		try {
			queryResponse=openGisServer.query(option);
		} catch (Exception e) {
			 
			e.printStackTrace();
		}
		endWork();
		return queryResponse;
	}

	@Override
	public LayerResponse getLayer(int layerId) {
		LayerResponse layerResponse = null;
		startWork();
		try {
			layerResponse=openGisServer.getLayer(layerId);
		} catch (Exception e) {
			 
			e.printStackTrace();
		}
		endWork();
		return layerResponse;
	}

	/**
	 * The query overload is chosen at compile time by the argument's static type: a
	 * ListQueryOption lands here and yields a FindResponse, while a QueryOption goes to the
	 * QueryResponse version.
	 */
	@Override
	public FindResponse query(ListQueryOption option) {
		FindResponse findResponse = null;
		startWork();
		try {
			findResponse=openGisServer.query(option);
		} catch (Exception e) {
			 
			e.printStackTrace();
		}
		endWork();
		return findResponse;
	}

	@Override
	public FindResponse locDataQuery(LocDataQueryOption option) {
		FindResponse findResponse = null;
		startWork();
		try {
			findResponse=openGisServer.locDataQuery(option);
		} catch (Exception e) {
			 
			e.printStackTrace();
		}
		endWork();
		return findResponse;
	}

	@Override
	public DbMetaSet getDbMetadata() {
		DbMetaSet dbMetaSet = null;
		startWork();
		try {
			dbMetaSet=openGisServer.getDbMetadata();
		} catch (Exception e) {
			 
			e.printStackTrace();
		}
		endWork();
		return dbMetaSet;
	}

	@Override
	public StatisticAllNetResponse statisticAllNet() {
		StatisticAllNetResponse statisticAllNetResponse=null;
		startWork();
		try {
			statisticAllNetResponse=openGisServer.statisticAllNet();
		} catch (Exception e) {
			 
			e.printStackTrace();
		}
		endWork();
		return statisticAllNetResponse;
	}

	/**
	 * netName is passed on as given, null included.
	 */
	@Override
	public StatisticNetResponse statisticNet(String netName) {
		StatisticNetResponse statisticNetResponse=null;
		startWork();
		try {
			statisticNetResponse=openGisServer.statisticNet(netName);
		} catch (Exception e) {
			 
			e.printStackTrace();
		}
		endWork();
		return statisticNetResponse;
	}

	@Override
	public AccidentResponse accident(AccidentOption option) {
		AccidentResponse accidentResponse = null;
		startWork();
		try {
			accidentResponse=openGisServer.accident(option);
		} catch (Exception e) {
			 
			e.printStackTrace();
		}
		endWork();
		return accidentResponse;

	}

	@Override
	public TransectResponse transect(TransectOption option) {
		TransectResponse transectResponse = null;
		startWork();
		try {
			transectResponse=openGisServer.transect(option);
		} catch (Exception e) {
			 
			e.printStackTrace();
		}
		endWork();
		return transectResponse;
	}

	@Override
	public IdentifyResponse aLongLineQuery(AlongLineQueryOption option) {
		IdentifyResponse identifyResponse=null;
		startWork();
		try {
			identifyResponse=openGisServer.aLongLineQuery(option);
		} catch (Exception e) {
			 
			e.printStackTrace();
		}
		endWork();
		return identifyResponse;
	}

	/**
	 * The string is whatever OpenGisServer.print returns; null means either that it returned null
	 * or that it threw.
	 */
	@Override
	public String print(PrintOption option) {
		String printResult = null;
		startWork();
		try {
			printResult =  openGisServer.print(option);
		} catch (Exception e) {
			 
			e.printStackTrace();
		}
		endWork();
		return printResult;
	}

	@Override
	public List<String> getPrintTemplateInfo(String templateName) {
		List<String> templates = null;
		startWork();
		try {
			templates =  openGisServer.getPrintTemplateInfo(templateName);
		} catch (Exception e) {
			 
			e.printStackTrace();
		}
		endWork();
		return templates;
	}

	/**
	 * Edit results are not inspected here; a failure inside OpenGisServer shows up only as a null
	 * response and a stack trace on standard error.
	 */
	@Override
	public applyEditsResponse applyEditsOfLayer(applyEditsOption option) {
		applyEditsResponse applyEditsResponse=null;
		startWork();
		try {
			applyEditsResponse=openGisServer.applyEditsOfLayer(option);
		} catch (Exception e) {
			 
			e.printStackTrace();
		}
		endWork();
		return applyEditsResponse;
 
	}

	@Override
	public AttachmentsInfoResponse attachmentsInfo(AttachmentOption option) {
		AttachmentsInfoResponse attachmentsInfoResponse = null;
		startWork();
		try {
			attachmentsInfoResponse = openGisServer.attachmentsInfo(option);
		} catch (Exception e) {
			 
			e.printStackTrace();
		}
		endWork();
		return attachmentsInfoResponse;
	}

	/**
	 * The add, update and delete attachment methods take the same AttachmentOption type and differ
	 * only in which OpenGisServer method they call.
	 */
	@Override
	public AttachmentEditResponse addAttachment(AttachmentOption option) {
		AttachmentEditResponse attachmentEditResponse = null;
		startWork();
		try {
			attachmentEditResponse = openGisServer.addAttachment(option);
		} catch (Exception e) {
			 
			e.printStackTrace();
		}
		endWork();
		return attachmentEditResponse;
	}

	@Override
	public AttachmentEditResponse updateAttachment(AttachmentOption option) {
		AttachmentEditResponse attachmentEditResponse = null;
		startWork();
		try {
			attachmentEditResponse = openGisServer.updateAttachment(option);
		} catch (Exception e) {
			 
			e.printStackTrace();
		}
		endWork();
		return attachmentEditResponse;
	}

	@Override
	public AttachmentEditResponse deleteAttachment(AttachmentOption option) {
		AttachmentEditResponse attachmentEditResponse = null;
		startWork();
		try {
			attachmentEditResponse = openGisServer.deleteAttachment(option);
		} catch (Exception e) {
			 
			e.printStackTrace();
		}
		endWork();
		return attachmentEditResponse;
	}

	@Override
	public ExportResponse exportData(ExportDataOption option) {
		ExportResponse exportResponse = null;
		startWork();
		try {
			exportResponse=openGisServer.exportData(option);
		} catch (Exception e) {
			 
			e.printStackTrace();
		}
		endWork();
		return exportResponse;
	}

	/**
	 * Returns null without calling OpenGisServer and without counting a task.
	 */
	@Override
	public LegendResponse legend() {
		 return null;
	}
 
	/**
	 * Both pipe gallery calls use the same startWork, try, endWork wrapper and return null when
	 * OpenGisServer throws.
	 */
	@Override
	public PipeGallery3DViewResponse pipeGallery3DView(PipeGallery3DViewOption option) {
		PipeGallery3DViewResponse response = null;
		startWork();
		try {
			response = openGisServer.pipeGallery3DView(option);
		} catch (Exception e) {
			 
			e.printStackTrace();
		}
		endWork();
		return response;
	}

	@Override
	public PipeGalleryTransectResponse pipeGalleryTransect(PipeGalleryTransectOption option) {
		PipeGalleryTransectResponse response = null;
		startWork();
		try {
			response = openGisServer.pipeGalleryTransect(option);
		} catch (Exception e) {
			 
			e.printStackTrace();
		}
		endWork();
		return response;
	}

 
}
