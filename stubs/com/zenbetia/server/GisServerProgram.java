/*
 * Stand-in for the external GIS server programs that Manager launches (see README): the MapGIS
 * server (arguments: name mapdoc dsnlogpsw port) and the tile server process (arguments: Service
 * mapdoc dir port). stubs/gisserver runs it.
 */
package com.zenbetia.server;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.Writer;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Answers GisServerClient's one-line requests on the port, the last argument: "R" (alive), "E"
 * (end), "GetMetaInfo" (writes dir/TileInfo from the map document) and
 * "GetTile,level,col,row,format" (writes the tile dir/level/col_row.format).
 */
public class GisServerProgram {

	public static void main(String[] args) throws Exception {
		File mapDoc = new File(args[1]);
		File dir = new File(args[2]);
		try (ServerSocket server = new ServerSocket(Integer.parseInt(args[args.length - 1]), 50, InetAddress.getLoopbackAddress())) {
			while (true) {
				try (Socket socket = server.accept()) {
					String request = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8)).readLine();
					String reply = "ok";
					String[] parts = request == null ? new String[] { "" } : request.split(",");
					if (parts[0].equals("GetMetaInfo")) {
						dir.mkdirs();
						Files.copy(mapDoc.toPath(), new File(dir, "TileInfo").toPath(), StandardCopyOption.REPLACE_EXISTING);
					} else if (parts[0].equals("GetTile") && parts.length == 5) {
						File tile = new File(dir, parts[1] + File.separator + parts[2] + "_" + parts[3] + "." + parts[4]);
						tile.getParentFile().mkdirs();
						Files.write(tile.toPath(), StandInServer.tile(Integer.parseInt(parts[1]), Integer.parseInt(parts[2]), Integer.parseInt(parts[3]), parts[4]));
					} else if (!parts[0].equals("R") && !parts[0].equals("E")) {
						reply = "unknown request";
					}
					Writer writer = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
					writer.write(reply + "\n");
					writer.flush();
					if (parts[0].equals("E")) {
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
