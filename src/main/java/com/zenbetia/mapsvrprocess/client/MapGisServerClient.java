/*
 * Exposes one map through a MapGisServer instance bound to the map name and port given at
 * construction, while holding the operating-system process that hosts it. connect runs the
 * server's test and then starts it with the map item's document and the two directories.
 * MonitorProcessStatus first checks whether the process has exited and then asks the server's
 * test. Each data operation forwards its argument unchanged to the MapGisServer method of the same
 * name, getMapTile returns null at once, and exit stops the server before destroying the process.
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
import com.zenbetia.server.MapGisServer;

import java.util.List;

/**
 * Client for a map server process reached through MapGisServer on gisPort. Every
 * operation wraps the call in startWork and endWork and turns any Exception into a null result, so
 * null means either no data or a failure.
 */
public class MapGisServerClient extends ServerClient {

	/**
	 * One MapGisServer per client; every data operation, connect and the liveness check go through
	 * it.
	 */
	private MapGisServer server = null;
	/**
	 * Only checked through exitValue and killed by exit and destroy; requests never go to it
	 * directly.
	 */
	private Process process =  null;
	/**
	 * Passed with virtualDirectory to Start in connect and used nowhere else.
	 */
	private String workDir;
	private String virtualDirectory;

	
	/**
	 * No contact with the server happens here; the map name and port only configure the
	 * MapGisServer object.
	 */
	public MapGisServerClient(Process process, int gisPort, String mapName, String workDir, String virtualDirectory) {
		this.process = process;
		this.server = new MapGisServer(mapName);
		this.server.setPort(gisPort);
		this.workDir = workDir;
		this.virtualDirectory = virtualDirectory;
	}

	/**
	 * Start runs only after test returns true, using the map item's mapdoc, the work directory and
	 * the virtual directory. True means test passed and Start did not throw; Start's own result is not looked
	 * at.
	 */
	public boolean connect() {
		try {
			boolean bok = server.test();
			if(bok) {
				// getMapItem comes from the base class; if it returns null, this line throws and
				// the catch makes connect return false.
				server.Start(this.getMapItem().mapdoc, workDir, virtualDirectory);
			}
			return bok;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return false;
	}	
	
	/**
	 * Kills the process without calling Stop.
	 */
	public void destroy() {
		process.destroy();
	}
	
	public void exit() {
		
		// Stop runs before destroy; if it throws, the trace is printed and the process is still
		// destroyed.
		try {
			if (this.server != null) {
				this.server.Stop();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		process.destroy();
	}

	@Override
	public void MonitorProcessStatus() {
		try  {
			// exitValue returns only once the process has ended and throws
			// IllegalThreadStateException while it runs; the error count of 6 is set only on this
			// exited path.
			process.exitValue();
			//进程已退出
			this.setStatus(NORESPONSE);
			this.setErrcount(6);
			return;
		}
		catch(IllegalThreadStateException e) {
			//正常情况
		}
		
		try {
			// A false answer from test marks NORESPONSE, as an exception does.
			this.setStatus(server.test() ? RUNNING : NORESPONSE);
		} 
		catch (Exception e) {
			this.setStatus(NORESPONSE);
		}
	}


	/**
	 * No response is cached here; each call asks the server again.
	 */
	public MapServerResponse mapService() {
		
		MapServerResponse ret = null;
		this.startWork();
		
		// endWork sits after the catch, so it runs whether or not the server call throws; every
		// forwarding method below has this same shape.
		try {
			ret = server.mapService();
		}			
		catch (Exception e) {
			e.printStackTrace();
		} 
		
		this.endWork();
		return ret;
	}

	public LegendResponse legend() {
		
		LegendResponse ret = null;
		this.startWork();
		
		try {
			ret = server.legend();
		}		
		catch (Exception e) {
			e.printStackTrace();
		} 
		
		this.endWork();
		return ret;
	}

	public ExportResponse export(ExportOption option) {
		ExportResponse ret = null;
		this.startWork();
		
		try {
			ret = server.export(option);
		}
		catch (Exception e) {
			e.printStackTrace();
		} 
		
		this.endWork();
		return ret;
	}

	public IdentifyResponse identify(IdentifyOption option) {
		IdentifyResponse ret = null;
		this.startWork();
		
		try {
			ret = server.identify(option);
		}		
		catch (Exception e) {
			e.printStackTrace();
		} 
		
		this.endWork();
		return ret;
	}

	public FindResponse find(FindOption option) {
		
		FindResponse ret = null;
		this.startWork();
		
		try {
			ret = server.find(option);
		}		
		catch (Exception e) {
			e.printStackTrace();
		} 
		
		this.endWork();
		return ret;
	}

	/**
	 * Returns null without startWork or endWork, so tile requests never reach the server.
	 */
	public byte[] getMapTile(int level, int col, int row) {
		//不使用地图服务器瓦片
		return null;
	}

	public List<Integer> queryIds(QueryOption option) {
		
	     List<Integer> ret = null;
	     this.startWork();

	     try {
	             ret = server.queryIds(option);
	     }
	     catch (Exception e) {
	             e.printStackTrace();
	     }

	     this.endWork();
	     return ret;
	}

	public QueryResponse query(QueryOption option) {
		
		QueryResponse ret = null;
		this.startWork();
		
		try {
			ret = server.query(option);
		}		
		catch (Exception e) {
			e.printStackTrace();
		} 
		
		this.endWork();
		return ret;
	}

	/**
	 * index is passed through unchecked; any range rule belongs to the server.
	 */
	public LayerResponse getLayer(int index) {
		
		LayerResponse ret = null;
		this.startWork();
		
		try {
			ret = server.getLayer(index);
		}		
		catch (Exception e) {
			e.printStackTrace();
		} 
		
		this.endWork();
		return ret;
	}

	public DbMetaSet getDbMetadata() {
		
		DbMetaSet ret = null;
		this.startWork();
		
		try {
			ret = server.getDbMetadata();
		}		
		catch (Exception e) {
			e.printStackTrace();
		} 
		
		this.endWork();
		return ret;
	}

	public StatisticAllNetResponse statisticAllNet() {
		
		StatisticAllNetResponse ret = null;
		this.startWork();
		
		try {
			ret = server.statisticAllNet();
		}		
		catch (Exception e) {
			e.printStackTrace();
		} 
		
		this.endWork();
		return ret;
	}

	public StatisticNetResponse statisticNet(String netName) {
		
		StatisticNetResponse ret = null;
		this.startWork();
		
		try {
			ret = server.statisticNet(netName);
		}		
		catch (Exception e) {
			e.printStackTrace();
		} 
		
		this.endWork();
		return ret;
	}

	/**
	 * This overload of query is chosen by the option's static type: a ListQueryOption yields a
	 * FindResponse, while the QueryOption overload above yields a QueryResponse.
	 */
	public FindResponse query(ListQueryOption option) {
		
		FindResponse ret = null;
		this.startWork();
		
		try {
			ret = server.query(option);
		}		
		catch (Exception e) {
			e.printStackTrace();
		} 
		
		this.endWork();
		return ret;
	}

	public FindResponse locDataQuery(LocDataQueryOption option) {
		
		FindResponse ret = null;
		this.startWork();
		
		try {
			ret = server.locDataQuery(option);
		}		
		catch (Exception e) {
			e.printStackTrace();
		} 
		
		this.endWork();
		return ret;
	}

	public AccidentResponse accident(AccidentOption accidentOption) {
		
		AccidentResponse ret = null;
		this.startWork();
		
		try {
			ret = server.accident(accidentOption);
		}		
		catch (Exception e) {
			e.printStackTrace();
		} 
		
		this.endWork();
		return ret;
	}

	public TransectResponse transect(TransectOption transectOption) {
		
		TransectResponse ret = null;
		this.startWork();
		
		try {
			ret = server.transect(transectOption);
		}		
		catch (Exception e) {
			e.printStackTrace();
		} 
		
		this.endWork();
		return ret;
	}

	public IdentifyResponse aLongLineQuery(AlongLineQueryOption option) {
		
		IdentifyResponse ret = null;
		this.startWork();
		
		try {
			ret = server.aLongLineQuery(option);
		}		
		catch (Exception e) {
			e.printStackTrace();
		} 
		
		this.endWork();
		return ret;
	}

	/**
	 * The server's string result is passed back unchanged.
	 */
	public String print(PrintOption printOption) {
		
		String ret = null;
		this.startWork();
		
		try {
			ret = server.print(printOption);
		}		
		catch (Exception e) {
			e.printStackTrace();
		} 
		
		this.endWork();
		return ret;
	}

	public List<String> getPrintTemplateInfo(String templateName) {
		
		List<String> ret = null;
		this.startWork();
		
		try {
			ret = server.getPrintTemplateInfo(templateName);
		}		
		catch (Exception e) {
			e.printStackTrace();
		} 
		
		this.endWork();
		return ret;
	}

	public applyEditsResponse applyEditsOfLayer(applyEditsOption option) {
		
		applyEditsResponse ret = null;
		this.startWork();
		
		try {
			ret = server.applyEditsOfLayer(option);
		}		
		catch (Exception e) {
			e.printStackTrace();
		} 
		
		this.endWork();
		return ret;
	}

	/**
	 * This and the three methods after it take the same AttachmentOption type but call four
	 * different server methods: info, add, update and delete.
	 */
	public AttachmentsInfoResponse attachmentsInfo(AttachmentOption attachmentOption) {
		
		AttachmentsInfoResponse ret = null;
		this.startWork();
		
		try {
			ret = server.attachmentsInfo(attachmentOption);
		}		
		catch (Exception e) {
			e.printStackTrace();
		} 
		
		this.endWork();
		return ret;
	}

	public AttachmentEditResponse addAttachment(AttachmentOption attachmentOption) {
		
		AttachmentEditResponse ret = null;
		this.startWork();
		
		try {
			ret = server.addAttachment(attachmentOption);
		}		
		catch (Exception e) {
			e.printStackTrace();
		} 
		
		this.endWork();
		return ret;
	}

	public AttachmentEditResponse updateAttachment(AttachmentOption attachmentOption) {
		
		AttachmentEditResponse ret = null;
		this.startWork();
		
		try {
			ret = server.updateAttachment(attachmentOption);
		}		
		catch (Exception e) {
			e.printStackTrace();
		} 
		
		this.endWork();
		return ret;
	}

	public AttachmentEditResponse deleteAttachment(AttachmentOption attachmentOption) {
		
		AttachmentEditResponse ret = null;
		this.startWork();
		
		try {
			ret = server.deleteAttachment(attachmentOption);
		}		
		catch (Exception e) {
			e.printStackTrace();
		} 
		
		this.endWork();
		return ret;
	}
	
	/**
	 * Takes an ExportDataOption instead of the ExportOption used by export, but returns the same
	 * ExportResponse type.
	 */
	@Override
	public ExportResponse exportData(ExportDataOption exportDataOption) {
		
		ExportResponse ret = null;
		this.startWork();
		
		try {
			ret = server.exportData(exportDataOption);
		}
		catch (Exception e) {
			e.printStackTrace();
		} 
		
		this.endWork();
		return ret;		
	}

	//管廊分析
	@Override
	public PipeGallery3DViewResponse pipeGallery3DView(PipeGallery3DViewOption pipeGallery3DViewOption) {
		
		PipeGallery3DViewResponse ret = null;
		this.startWork();
		
		try {
			ret = server.pipeGallery3DView(pipeGallery3DViewOption);
		}		
		catch (Exception e) {
			e.printStackTrace();
		} 
		
		this.endWork();
		return ret;
	}
	
	//管廊分析
	@Override
	public PipeGalleryTransectResponse pipeGalleryTransect(PipeGalleryTransectOption pipeGalleryTransectOption) {
		
		PipeGalleryTransectResponse ret = null;
		this.startWork();
		
		try {
			ret = server.pipeGalleryTransect(pipeGalleryTransectOption);
		}		
		catch (Exception e) {
			e.printStackTrace();
		} 
		
		this.endWork();
		return ret;
	}
}
