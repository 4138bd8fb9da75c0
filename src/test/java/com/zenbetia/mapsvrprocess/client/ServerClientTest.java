/*
 * Checks ServerClient's bookkeeping on a TileServerClient: the count of consecutive no-responses,
 * when a client may be used, when it is marked for killing, and the idle timeout. A last test has
 * MapGisServerClient judge a live process whose socket gives a reply other than "ok".
 */
package com.zenbetia.mapsvrprocess.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.jupiter.api.Test;

class ServerClientTest {

	/**
	 * JUnit 5 creates a new test instance for each method, so each test starts with a fresh
	 * client.
	 */
	private final ServerClient client = new TileServerClient("city", "city.cache");

	@Test
	void onlyConsecutiveNoResponsesCount() {
		// Two NORESPONSE statuses in a row count 2, and any RUNNING status resets the count to 0.
		client.setStatus(ServerClient.NORESPONSE);
		client.setStatus(ServerClient.NORESPONSE);
		assertEquals(2, client.getErrcount());
		client.setStatus(ServerClient.RUNNING);
		assertEquals(0, client.getErrcount());
	}

	@Test
	void aClientIsUsableOnlyWhenFreeAndAnswering() {
		assertTrue(client.isCanUse());
		client.setUseFlag(true);
		assertFalse(client.isCanUse());
		client.setUseFlag(false);
		// A client that is free but not answering is also unusable.
		client.setStatus(ServerClient.NORESPONSE);
		assertFalse(client.isCanUse());
	}

	@Test
	void moreThanFiveNoResponsesMakeAClientKillable() {
		// Exactly MAX_ERR_COUNT failures do not make the client killable; only one more does.
		for (int i = 0; i < ServerClient.MAX_ERR_COUNT; i++) {
			client.setStatus(ServerClient.NORESPONSE);
		}
		assertFalse(client.isCankill());
		client.setStatus(ServerClient.NORESPONSE);
		assertTrue(client.isCankill());
	}

	@Test
	void anIdleClientPastItsFreeTimeIsMarkedForKilling() {
		// A maximum free time of -1 is exceeded at once. Under the default restart model that is
		// not enough to mark the client; restart model 1 marks it.
		client.setMaxFreeTime(-1);
		client.MonitorServerWorkTime();
		assertFalse(client.isCankill());
		client.setRestartModel(1);
		client.MonitorServerWorkTime();
		assertTrue(client.isCankill());
	}

	@Test
	void aRunningServerProcessThatFailsItsTestIsNotResponding() throws Exception {
		// A live process that serves nothing, so the status depends only on the socket's reply.
		// This uses the Unix sleep command.
		Process process = new ProcessBuilder("sleep", "60").start();
		try (ServerSocket server = new ServerSocket(0)) {
			// Accepts one connection, reads the request line and answers "busy" instead of "ok".
			new Thread(() -> {
				try (Socket socket = server.accept()) {
					new BufferedReader(new InputStreamReader(socket.getInputStream())).readLine();
					socket.getOutputStream().write("busy\n".getBytes());
				} catch (Exception e) {
				}
			}).start();
			MapGisServerClient client = new MapGisServerClient(process, server.getLocalPort(), "city", "work", "/maps");
			client.MonitorProcessStatus();
			// The process is running, but the test request got "busy", so the status becomes
			// NORESPONSE.
			assertEquals(ServerClient.NORESPONSE, client.getStatus());
		} finally {
			process.destroy();
		}
	}
}
