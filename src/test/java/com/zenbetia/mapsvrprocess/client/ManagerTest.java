/*
 * Builds single-worker pools through manager() for several docTypes, and checks tile serving and
 * caching (11), replacement of a killed process (10), growth to the maximum and cleanup of the
 * output folder (3), and findFreePort. manager(), waitFor and workerProcesses are package-visible
 * so that ManagerIT can use them too. Each pool is torn down with RemoveAll in a finally block, so
 * a failed assertion still ends its workers.
 */
package com.zenbetia.mapsvrprocess.client;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenbetia.define.server.response.MapServerResponse;
import com.zenbetia.map.MapItem;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Manager as the web application uses it, on the stand-ins of stubs/ (CITYSERVER and PATH come
 * from the pom).
 */
class ManagerTest {

	/**
	 * Kept absolute because the worker processes may run from another directory.
	 */
	static final String SAMPLE_MAP = new File("stubs/city.map").getAbsolutePath();

	@TempDir
	Path workDir;

	/**
	 * Gives each docType its own port range: 0 gives 40000, 3 gives 40300, 10 gives 41000 and 11
	 * gives 41100. Because MapItem.port is the highest port a worker may take, tests of different
	 * types do not compete for ports. Minimum and maximum start at one, and callers may raise the
	 * maximum afterwards, as the growth test does.
	 */
	static Manager manager(int docType, String mapdoc, String processPath, Path workDir) {
		MapItem item = new MapItem();
		item.name = "city";
		item.mapdoc = mapdoc;
		item.docType = docType;
		item.port = 40000 + docType * 100;
		item.processPath = processPath;
		Manager manager = new Manager();
		manager.SetHome(new File("target").getAbsolutePath());
		manager.setWorkDir(workDir.toString());
		manager.setVirtualDirectory("/maps");
		manager.setMapItem(item);
		manager.setMinServerNum(1);
		manager.setMaxServerNum(1);
		return manager;
	}

	/**
	 * Checks every 500 ms, seconds * 2 times, so 20 means about 20 seconds. The check after the
	 * loop returns the final state, so a condition that becomes true during the last sleep still
	 * passes.
	 */
	static boolean waitFor(BooleanSupplier condition, int seconds) throws InterruptedException {
		for (int i = 0; i < seconds * 2 && !condition.getAsBoolean(); i++) {
			Thread.sleep(500);
		}
		return condition.getAsBoolean();
	}

	/**
	 * The processes this JVM started that were given the port.
	 */
	static Stream<ProcessHandle> workerProcesses(int port) {
		// descendants() includes grandchildren, so workers started through a launcher script are
		// found too. The port must match one argument exactly. When the OS does not report
		// arguments, orElse(false) leaves that process out.
		return ProcessHandle.current().descendants().filter(p -> p.isAlive()
				&& p.info().arguments().map(args -> Arrays.asList(args).contains(Integer.toString(port))).orElse(false));
	}

	private static void assertPng(byte[] bytes) {
		// Arrays.copyOf pads a shorter array with zeros, so a reply under four bytes fails the
		// comparison instead of throwing.
		assertArrayEquals(new byte[] { (byte) 0x89, 'P', 'N', 'G' }, Arrays.copyOf(bytes, 4));
	}

	@Test
	void aTileServerProcessServesTheDocumentsSchemeAndTiles() throws Exception {
		// docType 11 runs the process given by processPath, here the script at stubs/gisserver.
		Manager manager = manager(11, SAMPLE_MAP, new File("stubs/gisserver").getAbsolutePath(), workDir);
		try {
			manager.LoadProcess();
			ServerClient client = manager.GetFreeGisServer();
			assertTrue(client instanceof MapGisK9TileServerClient);
			MapServerResponse map = client.mapService();
			// The extent, the two levels and the 0.3515625 resolution are the values in
			// stubs/city.map, which the server process copies to TileInfo when asked for
			// GetMetaInfo.
			assertEquals(180, map.fullExtent.xmax);
			assertEquals(2, map.tileInfo.lods.size());
			assertEquals(0.3515625, map.tileInfo.lods.get(1).resolution);
			assertPng(client.getMapTile(0, 0, 0));
			File tile = workDir.resolve("cache/city/1/1_0.png").toFile();
			// Requesting the level 0 tile must not have written the level 1 file; only the next
			// request creates it.
			assertFalse(tile.exists());
			assertPng(client.getMapTile(1, 1, 0));
			assertTrue(tile.exists());
		} finally {
			manager.RemoveAll();
		}
	}

	@Test
	void aKilledServerProcessIsReplaced() throws Exception {
		// A bare program name, so it is found through PATH rather than by an absolute path.
		Manager manager = manager(10, SAMPLE_MAP, "gisserver", workDir);
		try {
			manager.LoadProcess();
			ServerClient first = manager.GetFirstGisServer();
			assertTrue(first instanceof MapGisServerClient);
			assertEquals("city", first.mapService().mapName);
			// Kills only the processes that were given this worker's port.
			workerProcesses(first.getPort()).forEach(ProcessHandle::destroyForcibly);
			// First waits for the monitor to drop the dead client, then up to 60 seconds for a
			// replacement to be counted, and then checks that the new first server answers.
			assertTrue(waitFor(() -> !manager.clients.contains(first), 20));
			assertTrue(waitFor(() -> manager.getCurrServerNum() == 1, 60));
			assertTrue(manager.GetFirstGisServer().connect());
		} finally {
			manager.RemoveAll();
		}
	}

	@Test
	void aBusyPoolGrowsToItsMaximumAndOldOutputIsCleaned() throws Exception {
		File output = workDir.resolve("output").toFile();
		output.mkdirs();
		// Dated 31 minutes back, while recent.png is new; the test expects the cleanup age to lie
		// between the two.
		File old = Files.writeString(output.toPath().resolve("old.png"), "").toFile();
		old.setLastModified(System.currentTimeMillis() - 31 * 60 * 1000);
		File recent = Files.writeString(output.toPath().resolve("recent.png"), "").toFile();
		Manager manager = manager(3, SAMPLE_MAP, null, workDir);
		manager.setMaxServerNum(2);
		try {
			manager.LoadProcess();
			ServerClient first = manager.GetFreeGisServer();
			assertNotNull(first);
			// The first client is still in use, so the pool starts a second worker, up to the
			// maximum of 2 set above.
			ServerClient second = manager.GetFreeGisServer();
			assertNotNull(second);
			assertNotEquals(first, second);
			assertEquals(2, manager.getCurrServerNum());
			// With both workers busy and the maximum reached, GetFreeGisServer returns null
			// instead of waiting.
			assertNull(manager.GetFreeGisServer());
			manager.FreeGisServer(first);
			// The freed client is handed out again as the same instance, not as a new worker.
			assertSame(first, manager.GetFreeGisServer());
			assertTrue(waitFor(() -> !old.exists(), 10));
			assertTrue(recent.exists());
		} finally {
			manager.RemoveAll();
		}
	}

	@Test
	void findFreePortSkipsAPortInUse() throws Exception {
		try (ServerSocket used = new ServerSocket(0)) {
			int port = new Manager().findFreePort(used.getLocalPort());
			// The search goes downward from the given port, which fits MapItem.port being the
			// highest port allowed.
			assertTrue(port < used.getLocalPort());
		}
	}
}
