/*
 * Runs docType 0 pools on the packaged jar. One test gets a worker, uses it and frees it, then
 * checks that the worker stays alive while pooled and is gone after RemoveAll. The other checks
 * that a map document that does not exist leaves no server counted.
 */
package com.zenbetia.mapsvrprocess.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenbetia.define.server.option.IdentifyOption;
import com.zenbetia.define.server.response.IdentifyResponse;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * ArcGIS pools: Manager starts the packaged jar through the stand-in stubs/jre/bin/MapServer.exe.
 */
class ManagerIT {

	@TempDir
	Path workDir;

	@Test
	void anArcGisPoolServesAndEndsItsWorker() throws Exception {
		// ManagerTest.manager with docType 0 uses port 40000, a null process path, and a minimum
		// and maximum of one worker.
		Manager manager = ManagerTest.manager(0, ManagerTest.SAMPLE_MAP, null, workDir);
		manager.LoadProcess();
		ServerClient client = manager.GetFreeGisServer();
		try {
			assertTrue(client instanceof ArcServerClient);
			assertEquals("city", client.mapService().mapName);
			assertTrue(client.identify(new IdentifyOption()) instanceof IdentifyResponse);
			manager.FreeGisServer(client);
			// Freeing a client only returns it to the pool, so its worker process must still be
			// running.
			assertEquals(1, ManagerTest.workerProcesses(client.getPort()).count());
		} finally {
			manager.RemoveAll();
		}
		// RemoveAll does not wait for the worker to exit, so this polls for up to 20 seconds.
		assertTrue(ManagerTest.waitFor(() -> ManagerTest.workerProcesses(client.getPort()).count() == 0, 20));
	}

	@Test
	void aMissingMapDocumentLeavesThePoolEmpty() throws Exception {
		Manager manager = ManagerTest.manager(0, workDir.resolve("missing.mxd").toString(), null, workDir);
		try {
			manager.LoadProcess();
			// LoadProcess returns even though the worker failed; the pool simply counts zero
			// servers.
			assertEquals(0, manager.getCurrServerNum());
		} finally {
			manager.RemoveAll();
		}
		// A restart begun before RemoveAll still runs; its worker must be gone before the next test takes the port.
		assertTrue(ManagerTest.waitFor(() -> Thread.getAllStackTraces().keySet().stream()
				.noneMatch(t -> t.getName().equals("MapSvrProcess-Manager-RestartProcess"))
				&& ManagerTest.workerProcesses(manager.mapItem.port).count() == 0, 30));
	}
}
