/*
 * Plain stand-in for the GIS engines that ArcGisServer, MapGisServer, OpenGisServer and TileServer
 * bind (see README): no map is drawn or queried, each operation answers with a new response of its
 * declared type.
 */
package com.zenbetia.server;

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

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

public class StandInServer {

	protected String mapName;
	protected String workDir;

	protected StandInServer(String mapName) {
		this.mapName = mapName;
	}

	public void Start(String mapDoc, String workDir, String virtualDirectory) throws Exception {
		this.workDir = workDir;
	}

	/**
	 * A 16 x 16 image whose pixels follow the tile's three numbers, in the given format.
	 */
	public static byte[] tile(int a, int b, int c, String format) {
		BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 16; x++) {
			for (int y = 0; y < 16; y++) {
				image.setRGB(x, y, ((a * 67 + x * 8) & 255) << 16 | ((b * 43 + y * 8) & 255) << 8 | (c * 29 & 255));
			}
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(image, format, out);
			return out.toByteArray();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public byte[] getMapTile(int level, int row, int col) {
		return tile(level, row, col, "png");
	}

	/**
	 * Writes the map as an image under the work dir's output folder and returns its path.
	 */
	public String print(PrintOption option) {
		try {
			File output = new File(workDir == null ? System.getProperty("java.io.tmpdir") : workDir, "output");
			output.mkdirs();
			File file = File.createTempFile("print", ".png", output);
			Files.write(file.toPath(), tile(0, 0, 0, "png"));
			return file.getPath();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public MapServerResponse mapService() {
		MapServerResponse response = new MapServerResponse();
		response.mapName = mapName;
		return response;
	}

	public LegendResponse legend() {
		return new LegendResponse();
	}

	public ExportResponse export(ExportOption option) {
		return new ExportResponse();
	}

	public IdentifyResponse identify(IdentifyOption option) {
		return new IdentifyResponse();
	}

	public FindResponse find(FindOption option) {
		return new FindResponse();
	}

	public List<Integer> queryIds(QueryOption option) {
		return new ArrayList<Integer>();
	}

	public QueryResponse query(QueryOption option) {
		return new QueryResponse();
	}

	public LayerResponse getLayer(int layerId) {
		return new LayerResponse();
	}

	public FindResponse query(ListQueryOption option) {
		return new FindResponse();
	}

	public FindResponse locDataQuery(LocDataQueryOption option) {
		return new FindResponse();
	}

	public DbMetaSet getDbMetadata() {
		return new DbMetaSet();
	}

	public StatisticAllNetResponse statisticAllNet() {
		return new StatisticAllNetResponse();
	}

	public StatisticNetResponse statisticNet(String netName) {
		return new StatisticNetResponse();
	}

	public AccidentResponse accident(AccidentOption option) {
		return new AccidentResponse();
	}

	public TransectResponse transect(TransectOption option) {
		return new TransectResponse();
	}

	public IdentifyResponse aLongLineQuery(AlongLineQueryOption option) {
		return new IdentifyResponse();
	}

	public List<String> getPrintTemplateInfo(String templateName) {
		return new ArrayList<String>();
	}

	public applyEditsResponse applyEditsOfLayer(applyEditsOption option) {
		return new applyEditsResponse();
	}

	public AttachmentsInfoResponse attachmentsInfo(AttachmentOption option) {
		return new AttachmentsInfoResponse();
	}

	public AttachmentEditResponse addAttachment(AttachmentOption option) {
		return new AttachmentEditResponse();
	}

	public AttachmentEditResponse updateAttachment(AttachmentOption option) {
		return new AttachmentEditResponse();
	}

	public AttachmentEditResponse deleteAttachment(AttachmentOption option) {
		return new AttachmentEditResponse();
	}

	public ExportResponse exportData(ExportDataOption option) {
		return new ExportResponse();
	}

	public PipeGallery3DViewResponse pipeGallery3DView(PipeGallery3DViewOption option) {
		return new PipeGallery3DViewResponse();
	}

	public PipeGalleryTransectResponse pipeGalleryTransect(PipeGalleryTransectOption option) {
		return new PipeGalleryTransectResponse();
	}
}
