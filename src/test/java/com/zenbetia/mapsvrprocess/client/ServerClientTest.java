package com.zenbetia.mapsvrprocess.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class ServerClientTest {

	private final ServerClient client = new TileServerClient("city", "city.cache");

	@Test
	void onlyConsecutiveNoResponsesCount() {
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
		client.setStatus(ServerClient.NORESPONSE);
		assertFalse(client.isCanUse());
	}

	@Test
	void moreThanFiveNoResponsesMakeAClientKillable() {
		for (int i = 0; i < ServerClient.MAX_ERR_COUNT; i++) {
			client.setStatus(ServerClient.NORESPONSE);
		}
		assertFalse(client.isCankill());
		client.setStatus(ServerClient.NORESPONSE);
		assertTrue(client.isCankill());
	}

	@Test
	void anIdleClientPastItsFreeTimeIsMarkedForKilling() {
		client.setMaxFreeTime(-1);
		client.MonitorServerWorkTime();
		assertFalse(client.isCankill());
		client.setRestartModel(1);
		client.MonitorServerWorkTime();
		assertTrue(client.isCankill());
	}
}
