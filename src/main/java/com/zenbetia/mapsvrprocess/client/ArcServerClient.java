/*
 * Forwards map-service requests to a separate process reached over a LipeRMI connection on
 * localhost, and turns the JSON strings it sends back into typed response objects. connect must
 * succeed first: it opens the client, gets the remote MapService proxy, and from that proxy gets
 * the ArcServerObject that every request method calls through. Each request method wraps its
 * remote call in startWork and endWork, catches any Exception, and returns null on failure instead
 * of throwing. A disconnect listener drops the remote object and sets the status to NORESPONSE, so
 * requests return null until connect runs again. exit asks the remote side to exit and then closes
 * the client.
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
import com.zenbetia.mapsvrprocess.ArcServerObject;
import com.zenbetia.mapsvrprocess.MapService;
import com.zenbetia.mapsvrprocess.SerializeConvert;

import java.util.List;

import lipermi.handler.CallHandler;
import lipermi.handler.filter.GZipFilter;
import lipermi.net.Client;
import lipermi.net.IClientListener;

/**
 * (ArcServer)地图服务客户端
 */


public class ArcServerClient extends ServerClient {
    /**
     * Null until connect assigns it, and null again once the disconnect listener clears it. A
     * request made while it is null throws NullPointerException inside its try block, so that
     * request returns null.
     */
    private ArcServerObject arcServerObject;
    /**
     * Created in connect and closed by destroy. destroy skips the close while this is still null.
     */
    private Client client= null;
    /**
     * Proxy for the remote MapService global. In this class it is used only inside connect, to
     * fetch the ArcServerObject.
     */
    private MapService mapServiceProxy = null;
    private boolean connected = true;

    public ArcServerClient(Process process){
    }
    /**
     * 连接进程
     */
    @Override
    public boolean connect() {
        try {
            // 创建Client
            CallHandler callHandler = new CallHandler();
            // Opens the connection to the process listening on this client's port on the local
            // host, with call payloads passed through GZipFilter. If this throws, the catch below
            // runs and connect returns false.
            client = new Client("localhost", getPort(), callHandler, new GZipFilter());
            // 创建ArcServerObject
            mapServiceProxy = (MapService) client.getGlobal(MapService.class);
            // The remote object is fetched once per connect and cached in the field. Every later
            // request reuses this reference instead of asking the proxy again.
            arcServerObject = mapServiceProxy.getArcServerInstance();


            // The listener goes on the Client created by this call. Each connect builds a fresh
            // Client, so one client never collects listeners from several connects.
            client.addClientListener(new IClientListener(){
                @Override
                public void disconnected() {
                    connected = false;

                    // Clearing the handle makes every later request end in a caught
                    // NullPointerException. Those requests return null instead of calling through
                    // a dropped connection.
                    arcServerObject = null;
                    setStatus(NORESPONSE);
                    // Status and error count are held in ServerClient. Here the count is set
                    // directly to 6, not incremented.
                    setErrcount(6);
                    System.out.println("server is closed!"+getPort());
                }
            });
            // Reached only when the client, the proxy and the server object were all obtained. If
            // any of them throws, no listener is registered, the status is left unchanged, the
            // client opened here is closed and connect returns false.
            connected = true;
            System.out.println("server client has init.");
            setStatus(RUNNING); //正在运行的状态
            return true;
        } catch (Exception e) {
            // Only the message is printed here, while the request methods print the full stack
            // trace.
            System.err.println(e.getMessage());
            // If the Client constructor itself threw, the field still refers to the client from
            // any earlier connect, and that older client is the one destroy closes.
            destroy();
            return false;
        }
    }
    /**
     * Synchronized on this instance, as exit is, so a close from exit and a close from elsewhere
     * never run at the same time.
     */
    @Override
    public synchronized void destroy() {
        try {
            // Closes the client also after the disconnect listener has run. Any exception from close
            // is ignored.
            if(client != null) {
                client.close();
            }

        } catch (Exception e) {
        }
    }
    /**
     * 关闭进程
     */
    @Override
    public synchronized void exit() {
        try {
            // The null check covers a client that never connected and one whose disconnect
            // listener has already run. In both cases only the local close happens.
            if(arcServerObject != null) {
                arcServerObject.exit();
            }
        }catch (Exception e){
            // A failed remote exit is only printed, so destroy below still closes the local
            // client.
            e.printStackTrace();
        }
        destroy();  //关闭客户端
    }


    /*
     * 监控服务端状态
     */
    @Override
    public synchronized void MonitorProcessStatus() {
    }


    @Override
    public MapServerResponse mapService(){
        // Stays null unless both the remote call and the JSON conversion succeed.
        MapServerResponse mapServerResponse = null;
        startWork();
        try {
            // The request methods that take JSON all follow this shape. The remote side returns a
            // JSON string, SerializeConvert.readJSON builds an object, and the cast picks the
            // response type. A remote failure, a parse failure or a wrong-type ClassCastException
            // are all caught, so endWork is still reached.
            String mapServiceStr = arcServerObject.mapService();
            mapServerResponse = (MapServerResponse)SerializeConvert.readJSON(mapServiceStr);
        }catch (Exception e){
            e.printStackTrace();}
        endWork();
        // 结束工作，函数内每次先进行startWork,最后endWork()
        return mapServerResponse;
    }


    @Override
    public LegendResponse legend() {
        LegendResponse legendResponse = null;
        startWork();
        try {
            // Takes no option. The returned string is converted and cast to LegendResponse, as in
            // mapService.
            String legendLyrInfos = arcServerObject.legend();
            legendResponse = (LegendResponse)SerializeConvert.readJSON(legendLyrInfos);
        }catch (Exception e){
            e.printStackTrace();}
        // 结束工作，函数内每次先进行startWork,最后endWork()
        endWork();
        return legendResponse;
    }


    @Override
    public ExportResponse export(ExportOption exportOption) {
        ExportResponse exportResponse = null;
        startWork();
        try {
            String exportServiceStr = arcServerObject.export(exportOption);
            exportResponse = (ExportResponse)SerializeConvert.readJSON(exportServiceStr);
        }catch (Exception e){
            e.printStackTrace();}
        // 结束工作，函数内每次先进行startWork,最后endWork()
        endWork();
        return exportResponse;
    }


    /**
     * Shares ExportResponse with export. Only the option type and the remote method called differ.
     */
    @Override
    public ExportResponse exportData(ExportDataOption exportDataOption) {
        ExportResponse exportResponse = null;
        startWork();
        try {
            String exportDataServiceStr = arcServerObject.exportData(exportDataOption);
            exportResponse = (ExportResponse)SerializeConvert.readJSON(exportDataServiceStr);
        }catch (Exception e){
            e.printStackTrace();}
        // 结束工作，函数内每次先进行startWork,最后endWork()
        endWork();
        return exportResponse;
    }


    @Override
    public IdentifyResponse identify(IdentifyOption identifyOption) {
        IdentifyResponse identifyResponse = null;
        startWork();
        try {
            // The option object is passed to the remote call unchanged. The reply is parsed as
            // IdentifyResponse.
            String identifierInfo = arcServerObject.identify(identifyOption);
            identifyResponse =(IdentifyResponse) SerializeConvert.readJSON(identifierInfo);
        }catch (Exception e){
            e.printStackTrace();}
        // 结束工作，函数内每次先进行startWork,最后endWork()
        endWork();
        return identifyResponse;
    }


    @Override
    public FindResponse find(FindOption findOption) {
        FindResponse findResponse = null;
        startWork();
        try {
            // A parsed result that is not a FindResponse raises ClassCastException, which is
            // caught, so the method returns null.
            String findInfo = arcServerObject.find(findOption);
            findResponse = (FindResponse)SerializeConvert.readJSON(findInfo);
        }catch (Exception e){
            e.printStackTrace();}
        // 结束工作，函数内每次先进行startWork,最后endWork()
        endWork();
        return findResponse;
    }


    @Override
    public byte[] getMapTile(int level, int row, int col) {
        byte[] mapTileInfo = null;
        startWork();
        try {
            // Tile bytes come back raw, with no JSON conversion. level, row and col are passed
            // through without checks, and null means the call failed.
            mapTileInfo = arcServerObject.getMapTile(level, row, col);
        }catch (Exception e){
            e.printStackTrace();}
        // 结束工作，函数内每次先进行startWork,最后endWork()
        endWork();
        return mapTileInfo;
    }


    @Override
    public List<Integer> queryIds(QueryOption queryOption) {
        List<Integer> identifiersIds = null;
        startWork();
        try {
            // The remote list is returned as is, not parsed from JSON. A null return may mean the
            // call failed or that the remote side returned null.
            identifiersIds = arcServerObject.queryIds(queryOption);
        }catch (Exception e){
            e.printStackTrace();}
        // 结束工作，函数内每次先进行startWork,最后endWork()
        endWork();
        return identifiersIds;
    }

    /**
     * Takes the same QueryOption as queryIds, but returns the full parsed QueryResponse instead of
     * a list of ids.
     */
    @Override
    public QueryResponse query(QueryOption queryOption) {
        QueryResponse queryResponse = null;
        startWork();
        try {
            String queryInfo = arcServerObject.query(queryOption);
            queryResponse = (QueryResponse)SerializeConvert.readJSON(queryInfo);
        }catch (Exception e){
            e.printStackTrace();}
        // 结束工作，函数内每次先进行startWork,最后endWork()
        endWork();
        return queryResponse;
    }

    @Override
    public LayerResponse getLayer(int layerId) {
        LayerResponse response = null;
        startWork();
        try {
            // layerId is forwarded unchanged. The reply is cast to LayerResponse.
            String layerInfo = arcServerObject.getLayer(layerId);
            response = (LayerResponse)SerializeConvert.readJSON(layerInfo);
        }catch (Exception e){e.printStackTrace();}
        endWork();
        return response;
    }

    /**
     * Java picks this overload by argument type. Passing a ListQueryOption selects it, and its
     * result is parsed as FindResponse, not QueryResponse.
     */
    @Override
    public FindResponse query(ListQueryOption listQueryOption) {
        FindResponse queryResponse = null;
        startWork();
        try {
            String queryInfo = arcServerObject.query(listQueryOption);
            queryResponse = (FindResponse)SerializeConvert.readJSON(queryInfo);
        }catch (Exception e){
            e.printStackTrace();}
        // 结束工作，函数内每次先进行startWork,最后endWork()
        endWork();
        return queryResponse;
    }

    @Override
    public FindResponse locDataQuery(LocDataQueryOption locDataQueryOption) {
        FindResponse queryResponse = null;
        startWork();
        try {
            String queryInfo = arcServerObject.locDataQuery(locDataQueryOption);
            // Parsed as FindResponse too, so callers handle this result the same way as find and
            // the list query.
            queryResponse = (FindResponse)SerializeConvert.readJSON(queryInfo);
        }catch (Exception e){
            e.printStackTrace();}
        // 结束工作，函数内每次先进行startWork,最后endWork()
        endWork();
        return queryResponse;
    }


    /**
     * Returns DbMetaSet from the common package rather than a server response class. A null return
     * means the call or the conversion failed.
     */
    @Override
    public DbMetaSet getDbMetadata() {
        DbMetaSet dbMetaSet = null ;
        startWork();
        try {
            String dbMetaSetInfo = arcServerObject.getDbMetadata();
            dbMetaSet = (DbMetaSet)SerializeConvert.readJSON(dbMetaSetInfo);
        }catch (Exception e){
            e.printStackTrace();}
        // 结束工作，函数内每次先进行startWork,最后endWork()
        endWork();
        return dbMetaSet;
    }


    @Override
    public StatisticAllNetResponse statisticAllNet() {
        StatisticAllNetResponse response = null;
        startWork();
        try {
            // Takes no argument, while statisticNet below takes a layer name.
            String responseInfo = arcServerObject.statisticAllNet();
            response = (StatisticAllNetResponse)SerializeConvert.readJSON(responseInfo);
        }catch (Exception e){
            e.printStackTrace();}
        // 结束工作，函数内每次先进行startWork,最后endWork()
        endWork();
        return response;
    }

    @Override
    public StatisticNetResponse statisticNet(String layerName) {
        StatisticNetResponse response = null;
        startWork();
        try {
            // layerName is forwarded as is. Any check on an empty or unknown name happens on the
            // remote side, not here.
            String responseInfo = arcServerObject.statisticNet(layerName);
            response = (StatisticNetResponse)SerializeConvert.readJSON(responseInfo);
        }catch (Exception e){
            e.printStackTrace();}
        // 结束工作，函数内每次先进行startWork,最后endWork()
        endWork();
        return response;
    }

    @Override
    public TransectResponse transect(TransectOption transectOption) {
        TransectResponse response = null;
        startWork();
        try {
            // Same JSON-to-object shape. The reply is cast to TransectResponse.
            String transectInfo = arcServerObject.transect(transectOption);
            response = (TransectResponse)SerializeConvert.readJSON(transectInfo);
        }catch (Exception e){
            e.printStackTrace();}
        // 结束工作，函数内每次先进行startWork,最后endWork()
        endWork();
        return response;
    }

    @Override
    public AccidentResponse accident(AccidentOption accidentOption) {
        AccidentResponse response = null;
        startWork();
        try {
            // The reply to the accident call is cast to AccidentResponse. Any failure yields null.
            String accidentInfo = arcServerObject.accident(accidentOption);
            response = (AccidentResponse)SerializeConvert.readJSON(accidentInfo);
        }catch (Exception e){
            e.printStackTrace();}
        // 结束工作，函数内每次先进行startWork,最后endWork()
        endWork();
        return response;
    }

    @Override
    public IdentifyResponse aLongLineQuery(AlongLineQueryOption alongLineQueryOption) {
        IdentifyResponse response = null;
        startWork();
        try {
            // Parsed as IdentifyResponse, the same type identify returns, so both results can be
            // read the same way.
            String aLongLineQueryInfo = arcServerObject.aLongLineQuery(alongLineQueryOption);
            response = (IdentifyResponse)SerializeConvert.readJSON(aLongLineQueryInfo);
        }catch (Exception e){
            e.printStackTrace();}
        // 结束工作，函数内每次先进行startWork,最后endWork()
        endWork();
        return response;
    }

    @Override
    public String print(PrintOption printOption) {
        String  filePath = null;
        startWork();
        try {
            // The remote string is returned without JSON parsing. null means the call failed.
            filePath = arcServerObject.print(printOption);
        }catch (Exception e){
            e.printStackTrace();
        }
        endWork();
        return filePath;
    }

    @Override
    public List<String> getPrintTemplateInfo(String printName) {
        List<String>  strings = null;
        startWork();
        try {
            // The remote list of strings is returned unparsed, keyed by the given print name.
            strings = arcServerObject.getPrintTemplateInfo(printName);
        }catch (Exception e){
            e.printStackTrace();
        }
        endWork();
        return strings;
    }


    @Override
    public applyEditsResponse applyEditsOfLayer(applyEditsOption applyEditsOption) {
        applyEditsResponse response = null;
        startWork();
        try {
            // The edit option goes over in one remote call. The result string is cast to
            // applyEditsResponse.
            String resultInfo = arcServerObject.applyEditsOfLayer(applyEditsOption);
            response = (applyEditsResponse)SerializeConvert.readJSON(resultInfo);
        }catch (Exception e){e.printStackTrace();}
        endWork();
        return response;
    }

    @Override
    public AttachmentsInfoResponse attachmentsInfo(AttachmentOption attachmentOption) {
        AttachmentsInfoResponse response = null;
        startWork();
        try {
            // attachmentsInfo parses into AttachmentsInfoResponse, while add, update and delete
            // below each parse into AttachmentEditResponse.
            String resultInfo = arcServerObject.attachmentsInfo(attachmentOption);
            response = (AttachmentsInfoResponse)SerializeConvert.readJSON(resultInfo);
        }catch (Exception e){e.printStackTrace();}
        endWork();
        return response;
    }

    @Override
    public AttachmentEditResponse addAttachment(AttachmentOption attachmentOption) {
        AttachmentEditResponse response = null;
        startWork();
        try {
            // Add, update and delete share this shape. Only the remote method differs, and all
            // three are read into AttachmentEditResponse.
            String resultInfo = arcServerObject.addAttachment(attachmentOption);
            response = (AttachmentEditResponse)SerializeConvert.readJSON(resultInfo);
        }catch (Exception e){e.printStackTrace();}
        endWork();
        return response;
    }

    @Override
    public AttachmentEditResponse updateAttachment(AttachmentOption attachmentOption) {
        AttachmentEditResponse response = null;
        startWork();
        try {
            String resultInfo = arcServerObject.updateAttachment(attachmentOption);
            response = (AttachmentEditResponse)SerializeConvert.readJSON(resultInfo);
        }catch (Exception e){e.printStackTrace();}
        endWork();
        return response;
    }

    @Override
    public AttachmentEditResponse deleteAttachment(AttachmentOption attachmentOption) {
        AttachmentEditResponse response = null;
        startWork();
        try {
            String resultInfo = arcServerObject.deleteAttachment(attachmentOption);
            response = (AttachmentEditResponse)SerializeConvert.readJSON(resultInfo);
        }catch (Exception e){e.printStackTrace();}
        endWork();
        return response;
    }


    @Override
    public PipeGallery3DViewResponse pipeGallery3DView(PipeGallery3DViewOption pipeGallery3DViewOption) {
        PipeGallery3DViewResponse response = null;
        startWork();
        try {
            // The 3D view reply is converted like the others and cast to
            // PipeGallery3DViewResponse. Any failure returns null.
            String pipeGallery3DViewInfo = arcServerObject.pipeGallery3DView(pipeGallery3DViewOption);
            response = (PipeGallery3DViewResponse)SerializeConvert.readJSON(pipeGallery3DViewInfo);
        }catch (Exception e){
            e.printStackTrace();}
        // 结束工作，函数内每次先进行startWork,最后endWork()
        endWork();
        return response;
    }

    @Override
    public PipeGalleryTransectResponse pipeGalleryTransect(PipeGalleryTransectOption pipeGalleryTransectOption) {
        PipeGalleryTransectResponse response = null;
        startWork();
        try {
            // Last request method, same shape. The reply is cast to PipeGalleryTransectResponse,
            // and a failure returns null after endWork.
            String pipeGalleryTransectInfo = arcServerObject.pipeGalleryTransect(pipeGalleryTransectOption);
            response = (PipeGalleryTransectResponse)SerializeConvert.readJSON(pipeGalleryTransectInfo);
        }catch (Exception e){
            e.printStackTrace();}
        // 结束工作，函数内每次先进行startWork,最后endWork()
        endWork();
        return response;
    }

}
