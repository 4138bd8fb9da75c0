/*
 * Serves map tiles and tiling metadata by driving a separate process over a local port with short
 * text commands, then reading the files that process leaves in a per-map cache directory.
 * sendRequest opens a new GisServerClient for each command and counts only the reply "ok" as
 * success. mapService sends "GetMetaInfo", parses the TileInfo file into a MapServerResponse and
 * keeps it in cachedResponse. getMapTile needs the tile format from that cache and fills the cache
 * on first use. connect and MonitorProcessStatus probe with "R", exit sends "E" before destroying
 * the process, and every query, edit and analysis operation returns null.
 */
package com.zenbetia.mapsvrprocess.client;

import com.zenbetia.define.common.DbMetaSet;
import com.zenbetia.define.map.TileInfo;
import com.zenbetia.define.map.TileLevel;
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
import com.zenbetia.gisserver.client.GisServerClient;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.util.List;

public class MapGisK9TileServerClient extends ServerClient {

	private String mapName;
	/**
	 * Root of the tile files and of the TileInfo file that getMapTile and mapService read.
	 */
	private String cacheDir;
	/**
	 * Polled through exitValue by MonitorProcessStatus and killed by exit and destroy; commands go
	 * over the port, not through this handle.
	 */
	private Process process;
	/**
	 * Handed to every GisServerClient that sendRequest creates.
	 */
	private int port;
	
	/**
	 * Set by mapService only after a complete parse and never cleared, so a failed parse leaves it
	 * null and the next call retries the whole read.
	 */
	private MapServerResponse cachedResponse = null;
	
	public MapGisK9TileServerClient(Process process, String targetName, String targetPath, int targetPort, String workDir) {
		
		this.process = process;
		this.mapName = targetName;
		this.port = targetPort;
		
		// For workDir "/srv/w" and targetName "roads" this gives "/srv/w/cache/roads" where the
		// separator is "/". A failing mkdirs throws, so no client is built without the directory.
		this.cacheDir = workDir + File.separator + "cache" + File.separator + targetName;
		File dir = new File(this.cacheDir);
		if(!dir.exists()) {
			boolean bok = dir.mkdirs();
			if(!bok) {
				throw new RuntimeException("Create Cache Directory Fail!");
			}
		}
	}

	/**
	 * A new client per call means no connection is held between commands. A null reply or any
	 * reply other than exactly "ok" gives false, and anything SendRequest throws reaches the
	 * caller.
	 */
	private boolean sendRequest(String request) {
		GisServerClient client = new GisServerClient();
		client.setGisPort(port);

		String response = client.SendRequest(request);
		if (response == null)return false;
		
		if (response.equals("ok")) {
			return true;
		}
		else {
			return false;
		}
	}
	
	public void MonitorProcessStatus() {
		
		try  {
			// exitValue throws IllegalThreadStateException while the process still runs, so
			// returning normally means it has exited; only this path sets the error count to 6.
			process.exitValue();
			//进程已退出
			this.setStatus(NORESPONSE);
			this.setErrcount(6);
			return;
		}
		catch(IllegalThreadStateException e) {
			//正常情况
		}
		
		// A live process that does not answer "R" with "ok" is marked NORESPONSE but keeps its error count.
		boolean bok = this.sendRequest("R");
		if (!bok) {
			this.setStatus(NORESPONSE);
		}
		else {
			this.setStatus(RUNNING);
		}
	}
	
	/**
	 * Returns only the outcome of the "R" probe. mapService is called to fill cachedResponse, but
	 * its result is ignored, so a metadata failure still yields true.
	 */
	public boolean connect() {
		
		try
		{
			boolean bok = this.sendRequest("R");
			if(bok) {
				//强制调用，用于预先先下载元数据
				mapService();
			}
			return bok;
		}		
		catch (Exception e) {
			System.err.println(e.getMessage());
			return false;
		}
	}
	
	public void exit() {
    	try {
    		// The "E" command goes first; if sending it throws, the trace is printed and the
    		// process is destroyed anyway.
    		this.sendRequest("E");
		} catch (Exception e) {
			e.printStackTrace();
		}
    	
    	process.destroy();
	}
	
	/**
	 * Kills the process without sending "E".
	 */
	public void destroy() {
		process.destroy();
	}
	
	/**
	 * Tile files are named <cacheDir>/<level>/<col>_<row>.<format>: for cacheDir "/c/roads", level
	 * 3, col 5, row 7 and format "png" the path is "/c/roads/3/5_7.png". A missing file triggers
	 * one "GetTile" command and a second existence check.
	 */
	public byte[] getMapTile(int level, int col, int row) {

		byte[] imageBlob = null;
		this.startWork();

		try
		{ 
			
			// If mapService fails, cachedResponse stays null, the format lookup below throws, and
			// the catch leaves the result null.
			if (cachedResponse == null) {
				mapService();
			}
			
			String tileName = String.format("%s%s%d%s%d_%d.%s", this.cacheDir, File.separator, level, File.separator, col, row, cachedResponse.tileInfo.format);
			File file = new File(tileName);
			if (!file.exists()) {
				//请求并生成地图瓦片
				String request = String.format("GetTile,%d,%d,%d,%s", level, col, row, cachedResponse.tileInfo.format);
				// The reply is ignored; only whether the file exists afterwards decides if a tile
				// is returned.
				this.sendRequest(request);

				file = new File(tileName);
				if (!file.exists()) {
					// endWork is called here because this return skips the shared endWork at the
					// end of the method.
					this.endWork();
					return null;
				}
				
			}

			FileInputStream inputStream = new FileInputStream(file);
			// The array is sized from available() and filled by a single read.
			imageBlob = new byte[inputStream.available()];  			
			inputStream.read(imageBlob);
			inputStream.close();
			
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
		this.endWork();
		
		return imageBlob;
	}
	
	/**
	 * Once cachedResponse is set, it is returned without contacting the process; otherwise the
	 * TileInfo file is parsed into a new response. When called from getMapTile, this startWork and
	 * endWork pair runs inside getMapTile's own pair.
	 */
	public MapServerResponse mapService() {
		
		MapServerResponse ret = null;
		BufferedReader reader = null;
		startWork();
		
		try {
			if (cachedResponse != null) {
				ret = cachedResponse;
			}
			else {
				
				// The reply is ignored; the check on the TileInfo file below decides whether
				// parsing goes ahead.
				this.sendRequest("GetMetaInfo");
				String filePath = String.format("%s%sTileInfo", this.cacheDir, File.separator);
				ret = new MapServerResponse();
				ret.serviceDescription = "e-city mapservice";
				ret.mapName = mapName;
				ret.description = "Tile Server";
				ret.copyrightText = "HopeMap";
				ret.supportedImageFormatTypes = "GIF,PNG,JPG";
				ret.tileInfo = new TileInfo();
				
				File file = new File(filePath);
				// A missing path or a directory throws FileNotFoundException, which the catch
				// turns into a null result.
				if (!file.exists() || file.isDirectory()) {
					throw new FileNotFoundException();
				}

				double xMin, yMin, xMax, yMax;  
				reader = new BufferedReader(new FileReader(file));
				String tempString = null;  
				
				// TileInfo is read as seven lines in fixed order, each with a fixed-length prefix
				// cut off: rows (5 chars), cols (5), dpi (4), format (7), origin "x,y" (7), extent
				// "xmin,ymin,xmax,ymax" (7), levels (5). A missing line or bad number throws, and
				// the method returns null after closing the file.
				tempString = reader.readLine();
				ret.tileInfo.rows = Integer.parseInt(tempString.substring(5));
				tempString = reader.readLine();
				ret.tileInfo.cols = Integer.parseInt(tempString.substring(5));
				tempString = reader.readLine();
				ret.tileInfo.dpi = Integer.parseInt(tempString.substring(4));
				tempString = reader.readLine();
				ret.tileInfo.format = tempString.substring(7);
				tempString = reader.readLine();
				tempString = tempString.substring(7);
				// After the prefix, a line such as "100.5,200.25" sets origin x to 100.5 and y to
				// 200.25; fields after the second are ignored.
				String[] list = tempString.split(",");
				//原点坐标
				ret.tileInfo.origin.x = Double.parseDouble(list[0]);
				ret.tileInfo.origin.y = Double.parseDouble(list[1]);
				
				tempString = reader.readLine();
				tempString = tempString.substring(7);
				list = tempString.split(",");
				xMin = Double.parseDouble(list[0]);
				yMin = Double.parseDouble(list[1]);
				xMax = Double.parseDouble(list[2]);
				yMax = Double.parseDouble(list[3]);
				
				
				tempString = reader.readLine();
				tempString = tempString.substring(5);
				// Levels are separated by ";" and each one holds level,resolution,scale. For
				// example, "0,10.0,5000;1,5.0,2500" adds level 0 at resolution 10.0 and scale
				// 5000, then level 1 at 5.0 and 2500, in file order.
				list = tempString.split(";");
	  		
				for (int i=0; i< list.length; i++) {
					String[] list2 = list[i].split(",");
					TileLevel item = new TileLevel();
					item.level = Integer.parseInt(list2[0]);
					item.resolution = Double.parseDouble(list2[1]);
					item.scale = Double.parseDouble(list2[2]);
					ret.tileInfo.lods.add(item);
				}
				
				reader.close();
													
				
				// Initial and full extent both take the single extent read from the file.
				ret.initialExtent.xmin = xMin;
				ret.initialExtent.ymin = yMin;
				ret.initialExtent.xmax = xMax;
				ret.initialExtent.ymax = yMax;
				ret.fullExtent.xmin = xMin;
				ret.fullExtent.ymin = yMin;
				ret.fullExtent.xmax = xMax;
				ret.fullExtent.ymax = yMax;
				ret.singleFusedMapCache = true;
				
				
			    ret.documentInfo.Title = "";
			    ret.documentInfo.Author = "";
			    ret.documentInfo.Comments = "";
			    ret.documentInfo.Subject = "";
			    ret.documentInfo.Category = "";
			    ret.documentInfo.Keywords = "";
			    ret.documentInfo.AntialiasingMode = "";
			    ret.documentInfo.TextAntialiasingMode = "";

			    ret.capabilities = "Map";
			    
			    // Stored only here, after every field is filled, so a partly parsed response is
			    // never cached.
			    cachedResponse = ret;
			}
			
		}				
		catch(Exception e){
			e.printStackTrace();
			ret = null;			
			try {
				// The reader is closed on the error path too; an error while closing is dropped.
				if (reader != null) {
					reader.close();
				}
			} catch (Exception closeError) {
			}
		}	
		
		this.endWork();
		
		return ret;
	}
	
	/**
	 * This and every operation below return null without calling startWork or contacting the
	 * process; this client answers only tile and metadata requests.
	 */
	public ExportResponse export(ExportOption option) {
		return null;
	}
	

	public LegendResponse legend() {
		return null;
	}

	public IdentifyResponse identify(IdentifyOption option) {
		return null;
	}

	public IdentifyResponse aLongLineQuery(AlongLineQueryOption option) {
		return null;
	}
	

	public FindResponse find(FindOption option) {
		return null;
	}
	
	public List<Integer> queryIds(QueryOption option) {
		return null;
	}
	
	public QueryResponse query(QueryOption option) {
		return null;
	}
	
	public LayerResponse getLayer(int index) {
		return null;
	}
	
	public FindResponse query(ListQueryOption option) {
		return null;
	}
	
	public FindResponse locDataQuery(LocDataQueryOption option) {
		return null;
	}
	
	public DbMetaSet getDbMetadata() {
		return null;
	}
	
	public StatisticAllNetResponse statisticAllNet() {
		return null;
	}
	
	public StatisticNetResponse statisticNet(String netName) {
		return null;
	}
	
	public AccidentResponse accident(AccidentOption accidentOption) {
		return null;
	}
	
	public TransectResponse transect(TransectOption transectOption) {
		return null;
	}
	
	public String print(PrintOption printOption) {
		return null;
	}

	public List<String> getPrintTemplateInfo(String templateName) {
		return null;
	}

	public applyEditsResponse applyEditsOfLayer(applyEditsOption option) {
		return null;
	}

	public AttachmentsInfoResponse attachmentsInfo(AttachmentOption attachmentOption) {
		return null;
	}

	public AttachmentEditResponse addAttachment(AttachmentOption attachmentOption) {
		return null;
	}

	public AttachmentEditResponse updateAttachment(AttachmentOption attachmentOption) {
		return null;
	}

	public AttachmentEditResponse deleteAttachment(AttachmentOption attachmentOption) {
		return null;
	}
	
	@Override
	public ExportResponse exportData(ExportDataOption exportDataOption) {
		return null;
		
	}
	
	//管廊分析
	public PipeGalleryTransectResponse pipeGalleryTransect(PipeGalleryTransectOption pipeGalleryTransectOption) {
		return null;
	}

	//管廊分析
	@Override
	public PipeGallery3DViewResponse pipeGallery3DView(PipeGallery3DViewOption pipeGallery3DViewOption) {
		return null;
	}
}
