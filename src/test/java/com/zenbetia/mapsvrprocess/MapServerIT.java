/*
 * Launches MapSvrProcess.jar as a child JVM with a port, a map document, the work dir, a virtual
 * directory and a fifth argument, and talks to it through ArcServerClient. One test follows a live
 * worker through map info, a tile, an identify and exit. The other gives a document that does not
 * exist and checks that the worker ends and what its log may contain.
 */
package com.zenbetia.mapsvrprocess;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenbetia.define.server.option.IdentifyOption;
import com.zenbetia.define.server.response.IdentifyResponse;
import com.zenbetia.mapsvrprocess.client.ArcServerClient;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The ArcGIS worker as Manager runs it: the packaged jar in a JVM of its own.
 */
class MapServerIT {

	/**
	 * JUnit makes a fresh directory for each test; it holds the map document and worker.log and is
	 * passed on as the work dir.
	 */
	@TempDir
	Path workDir;

	/**
	 * Uses the java binary of the running JVM, so the worker runs on the same runtime. Stderr is
	 * merged into stdout and written to worker.log, which the second test reads once the process
	 * has ended.
	 */
	private Process start(int port, Path mapDoc) throws Exception {
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		return new ProcessBuilder(java, "-jar", "target/WEB-INF/lib/MapSvrProcess.jar", Integer.toString(port),
				mapDoc.toString(), workDir.toString(), "/maps", "dsn-secret").redirectErrorStream(true)
				.redirectOutput(workDir.resolve("worker.log").toFile()).start();
	}

	/**
	 * Port 0 lets the OS pick a free port; the socket is closed before returning, so the worker
	 * can then bind that number.
	 */
	static int freePort() throws Exception {
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	@Test
	void aClientReachesTheEngineInTheWorkerProcess() throws Exception {
		int port = freePort();
		Process process = start(port, Files.writeString(workDir.resolve("city.mxd"), "map"));
		ArcServerClient client = new ArcServerClient(process);
		client.setPort(port);
		// Up to 40 attempts 500 ms apart give the JVM about 20 seconds to start; the loop stops at
		// the first successful connect.
		for (int i = 0; i < 40 && !client.connect(); i++) {
			Thread.sleep(500);
		}
		// ArcGisServer in stubs/ names the map after the document's file name without its
		// extension, so city.mxd gives "city".
		assertEquals("city", client.mapService().mapName);
		byte[] tile = client.getMapTile(1, 2, 3);
		// 0x89 'P' 'N' 'G' is the PNG signature.
		assertArrayEquals(new byte[] { (byte) 0x89, 'P', 'N', 'G' }, Arrays.copyOf(tile, 4));
		assertTrue(client.identify(new IdentifyOption()) instanceof IdentifyResponse);
		client.exit();
		// waitFor returns false if the process is still alive after 20 seconds.
		assertTrue(process.waitFor(20, TimeUnit.SECONDS));
	}

	@Test
	void aMissingMapDocumentEndsTheWorker() throws Exception {
		// missing.mxd is never written, so ArcGisServer.Start throws FileNotFoundException naming
		// the path.
		Process process = start(freePort(), workDir.resolve("missing.mxd"));
		assertTrue(process.waitFor(30, TimeUnit.SECONDS));
		String log = Files.readString(workDir.resolve("worker.log"));
		assertTrue(log.contains("missing.mxd"));
		// The last two start arguments must not appear anywhere in the log.
		assertFalse(log.contains("/maps") || log.contains("dsn-secret"), "the passwords are printed");
	}
}
