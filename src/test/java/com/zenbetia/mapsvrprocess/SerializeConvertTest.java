/*
 * Round-trips a MapServerResponse through SerializeConvert's three pairs: object text, XML and
 * JSON. It also checks that readObject returns null, rather than throwing, for text that is not
 * base64 and for a class outside the allowed set.
 */
package com.zenbetia.mapsvrprocess;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.zenbetia.define.map.TileInfo;
import com.zenbetia.define.map.TileLevel;
import com.zenbetia.define.server.response.MapServerResponse;

import org.junit.jupiter.api.Test;

class SerializeConvertTest {

	/**
	 * Sets nested values (an extent field and a one-element tile level list) so that a round trip
	 * has to carry the object graph, not only top-level strings.
	 */
	private static MapServerResponse response() {
		MapServerResponse response = new MapServerResponse();
		response.mapName = "city";
		response.fullExtent.xmax = 120.5;
		response.tileInfo = new TileInfo();
		TileLevel level = new TileLevel();
		level.level = 3;
		level.scale = 1000;
		response.tileInfo.lods.add(level);
		return response;
	}

	private static void assertSame(Object copy) {
		MapServerResponse response = (MapServerResponse) copy;
		assertEquals("city", response.mapName);
		assertEquals(120.5, response.fullExtent.xmax);
		assertEquals(1, response.tileInfo.lods.size());
		assertEquals(1000, response.tileInfo.lods.get(0).scale);
	}

	@Test
	void eachFormatRoundTripsAResponse() {
		// Each line writes a fresh response and reads it back with the matching reader.
		assertSame(SerializeConvert.readObject(SerializeConvert.writeObject(response())));
		assertSame(SerializeConvert.deSerializeFromXml(SerializeConvert.serializeToXml(response())));
		assertSame(SerializeConvert.readJSON(SerializeConvert.writeJSON(response())));
	}

	@Test
	void readObjectOfTextThatIsNotBase64ReturnsNull() {
		assertNull(SerializeConvert.readObject("not base64!"));
	}

	@Test
	void readObjectRefusesAClassFromOutsideTheProjectAndJavaBase() {
		// java.awt.Point belongs to the java.desktop module, so it lies outside both the project
		// and java.base and must be rejected.
		assertNull(SerializeConvert.readObject(SerializeConvert.writeObject(new java.awt.Point(1, 2))));
	}
}
