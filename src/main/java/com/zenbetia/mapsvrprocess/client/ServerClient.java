/*
 * Holds the health and usage bookkeeping shared by server clients and declares the request methods
 * that subclasses implement. Request wrappers call startWork and endWork to count tasks and add up
 * work time in seconds, and callers mark a client busy with setUseFlag. When MonitorServerWorkTime
 * is called, it releases a use flag held longer than MAX_USETRUE_TIME. When isCanExit reports the
 * idle or fixed-time restart condition, it also marks the client NORESPONSE with an error count
 * high enough for isCankill. isCanUse and isCankill read the use flag, error count and status to
 * decide whether a client can be handed out or discarded.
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
import com.zenbetia.map.MapItem;

import java.util.Calendar;
import java.util.List;

public abstract class ServerClient {

	// 服务健康状态定义
	// 表示服务等待使用状态
	public static final int WAIT = 0;

	// 表示服务启动中状态
	public static final int STARTING = 1;

	// 本地服务正常运行中，无需连接各地物理服务
	public static final int RUNNING = 2;

	// 表示服务已经结束状态
	public static final int END = 3;

	// 表示远程服务停止
	public static final int STOP = 4;

	// 表示远程服务无响应
	public static final int NORESPONSE = 5;

	// 表示远程服务启动失败
	public static final int STARTERR = 6;

	// 表示未知状态
	public static final int UNKNOWN = -1;

	// 处理最大工作时间
	public static final int MAX_WORK_TIME = 3 * 3600;

	// 空闲最大等待时间
	public static final int MAX_FREE_TIME = 9000;

	// 一次操作使用最大工作时间
	public static final int MAX_USETRUE_TIME = 5 * 60;

	// 一天中退出时间
	public static final int EXIT_TIME = 555;

	// 空闲最大等待时间
	private int maxFreeTime = 7200;
	
	//重启方式0：无自动重启；1：spanfree 重启；2 定点重启
	private int restartModel = 0;
	
	//定点重启时间
	private int restartTime = 600;

	//最大错误次数
	public static final int MAX_ERR_COUNT = 5;
	
	private MapItem mapItem;

	private int status;

	private int port;

	/**
	 * Total seconds spent between startWork and endWork pairs, kept as a double so that
	 * millisecond fractions accumulate; getWorkSpan truncates it.
	 */
	private double workSpan;

	private long taskCount;

	private long workStartTime; // 工作开时间

	private long workEndTime; // 工作结束时间

	private long startTime; // 启动时间
	
	private long useStartTime; // 一次操作开始时间

	/**
	 * Counts consecutive NORESPONSE reports: setStatus adds one for each NORESPONSE and resets it
	 * to zero on any other status.
	 */
	private int errCount=0;

	private boolean useFlag = false;

	public boolean isUseFlag() {
		return useFlag;
	}

	/**
	 * A STARTING client with no errors and a clear use flag still counts as usable.
	 */
	public boolean isCanUse() {
		if(isUseFlag() || getErrcount()>0 || getStatus() == NORESPONSE ) {
			return false;
		}
		return true;
	}
	
	/**
	 * Both conditions are needed: six consecutive NORESPONSE reports give errCount 6, which
	 * exceeds 5 and qualifies, while five reports do not.
	 */
	public boolean isCankill() {
		if(getErrcount()>MAX_ERR_COUNT && getStatus() == NORESPONSE ) {
			return true;
		}
		return false;
	}
	
	/**
	 * Synchronized so that the flag and its start time change together; setting false leaves
	 * useStartTime as is, and getUseTrueTime ignores it while the flag is false.
	 */
	public synchronized void setUseFlag(boolean useFlag) {
		this.useFlag = useFlag;
		if(useFlag){
			this.useStartTime = System.nanoTime();
		}
	}

	public void setRestartModel(int restartModel) {
		this.restartModel = restartModel;
	}

	/**
	 * Read as HHMM and compared with hour*100+minute in isCanExit, so 630 means 06:30.
	 */
	public void setRestartTime(int restartTime) {
		this.restartTime = restartTime;
	}

	/**
	 * Compared with getFreeTime, so the value is in seconds; the default of 7200 is two hours.
	 */
	public void setMaxFreeTime(int maxFreeTime) {
		this.maxFreeTime = maxFreeTime;
	}

	public int getStatus() {
		return status;
	}

	/**
	 * Any status other than NORESPONSE, even UNKNOWN, resets errCount to zero.
	 */
	public synchronized void setStatus(int status) {
		this.status = status;
		if(status!=NORESPONSE)
			errCount=0;
		else
			errCount++;
	}

	public long getWorkSpan() {
		return (long) workSpan;
	}

	public long getTaskCount() {
		return taskCount;
	}

	/**
	 * Every timestamp starts at construction time, so both the idle clock in getFreeTime and the
	 * uptime in isCanExit count from creation.
	 */
	public ServerClient() {
		this.workSpan = 0;
		this.taskCount = 0;
		this.status = STARTING;
		this.errCount=0;
		this.workStartTime = System.nanoTime();
		this.workEndTime = System.nanoTime();
		this.useStartTime = System.nanoTime();
		this.startTime = System.nanoTime();
	}

	public synchronized void setErrcount(int errCount){
		this.errCount = errCount ;
	}

	public int getErrcount(){
		return errCount ;
	}

	public void MonitorServerWorkTime() {

		// Elapsed seconds since setUseFlag(true), or 0 when the client is not in use; a hold
		// longer than 300 seconds is released.
		long tt = getUseTrueTime();
		if(tt>MAX_USETRUE_TIME){
			setUseFlag(false);
		}
		if (isCanExit()) {
			System.out.println("free timeout or workspan timeout!" + getPort());
			// Order matters here. setStatus(NORESPONSE) increments errCount, so setting
			// Integer.MAX_VALUE first would wrap it to Integer.MIN_VALUE and isCankill would fail;
			// setting it afterward leaves MAX_VALUE, which exceeds MAX_ERR_COUNT.
			setStatus(NORESPONSE);
			setErrcount(Integer.MAX_VALUE);
		}
	}
	
	protected boolean isCanExit(){
		
		if(this.restartModel==1){//spanfree
			long freeTime = getFreeTime();
			if (freeTime > this.maxFreeTime) {
				return true;
			}
		}
		else if(this.restartModel==2){//定点
			// Uptime in seconds since construction. Requiring more than 600 seconds keeps a client
			// created inside the restart window, which spans at most four minutes, from being
			// flagged in that same window.
			long upTime = (System.nanoTime() - this.startTime)/1000000/1000;
			if(upTime>600){
				Calendar c = Calendar.getInstance();
				int nowTime=c.get(Calendar.HOUR_OF_DAY )*100+c.get(Calendar.MINUTE);
				// The bounds are exclusive: with restartTime 630, the check passes for nowTime 629
				// through 632, that is 06:29 to 06:32.
				if(nowTime>(this.restartTime-2) && nowTime<(this.restartTime+3)){
					return true;
				}
			}
		}
		
		return false;
	}

	protected void startWork() {
		workStartTime = System.nanoTime();
		taskCount++;
	}

	protected void endWork() {
		workEndTime = System.nanoTime();
		// Nanoseconds are cut to whole milliseconds before dividing, so 2,345,678,900 ns adds
		// 2.345 seconds, and a call under 1 ms adds nothing.
		long ms = (workEndTime - workStartTime) / 1000 / 1000;
		workSpan += (double) ms / 1000;
	}

	/**
	 * Whole seconds since the last endWork, or since construction if no work has finished; a
	 * request in progress does not reset it until its endWork runs.
	 */
	protected long getFreeTime() {
		return (System.nanoTime() - workEndTime) / 1000 / 1000 / 1000;
	}
	
	protected long getUseTrueTime() {
		if(!useFlag){
			return 0;
		}
		return (System.nanoTime() - this.useStartTime) / 1000 / 1000 / 1000;
	}

	public void setMapItem(MapItem mapItem){
		this.mapItem = mapItem;
	}

	public MapItem getMapItem(){
		return mapItem;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}
 
	public abstract void MonitorProcessStatus(); 
	
	public abstract boolean connect();

	public abstract void exit();

	public abstract void destroy();

	public abstract MapServerResponse mapService();

	public abstract ExportResponse export(ExportOption option);

	public abstract IdentifyResponse identify(IdentifyOption option);

	public abstract FindResponse find(FindOption option);

	public abstract byte[] getMapTile(int layId, int level, int row);

	public abstract List<Integer> queryIds(QueryOption option);

	public abstract QueryResponse query(QueryOption option);

	public abstract LayerResponse getLayer(int layerId);

	public abstract FindResponse query(ListQueryOption option);

	public abstract FindResponse locDataQuery(LocDataQueryOption option);

	public abstract DbMetaSet getDbMetadata();

	public abstract StatisticAllNetResponse statisticAllNet();

	public abstract StatisticNetResponse statisticNet(String netName);

	public abstract AccidentResponse accident(AccidentOption accidentOption);

	public abstract TransectResponse transect(TransectOption transectOption);


	public abstract IdentifyResponse aLongLineQuery(AlongLineQueryOption option);

	public abstract String print(PrintOption printOption);

	public abstract List<String> getPrintTemplateInfo(String templateName);

	public abstract applyEditsResponse applyEditsOfLayer(applyEditsOption applyEditsOption);
 
	public abstract AttachmentsInfoResponse attachmentsInfo(AttachmentOption attachmentOption);

	public abstract AttachmentEditResponse addAttachment(AttachmentOption attachmentOption);

	public abstract AttachmentEditResponse updateAttachment(AttachmentOption attachmentOption);

	public abstract AttachmentEditResponse deleteAttachment(AttachmentOption attachmentOption);

	public abstract ExportResponse exportData(ExportDataOption exportDataOption);

	public abstract LegendResponse legend();

	public abstract PipeGallery3DViewResponse pipeGallery3DView(PipeGallery3DViewOption option);

	public abstract PipeGalleryTransectResponse pipeGalleryTransect(PipeGalleryTransectOption option);

	 

}
