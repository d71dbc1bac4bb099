/*
 * Feeds ConferencesWS hand-written reply strings and checks the Conference list its getList gives,
 * for a normal reply and for an exception reply.
 */
package com.solnovik.confpal.c;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.solnovik.confpal.c.model.Conference;
import com.solnovik.confpal.c.model.ws.ConferencesWS;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A server reply parsed by the app's ws beans through JSONUtil into model beans. */
@RunWith(RobolectricTestRunner.class)
public class WsParseTest {

	@Test
	public void conferenceListLandsInBeansAndTellsDeletedRowsApart() {
		List<Conference> list = new ConferencesWS("{\"response\":{\"conferences\":["
				+ "{\"id\":7,\"status\":1,\"name\":\"Expo\",\"noSuchKey\":\"x\"},"
				+ "{\"id\":8,\"status\":0,\"name\":\"Gone\"}]}}").getList();
		// an unknown key is ignored; a status-0 record is kept and told apart by its status
		assertEquals(2, list.size());
		// The list keeps the reply's order, so index 0 is the status-1 record and index 1 the
		// status-0 one.
		assertEquals("Expo", list.get(0).getName());
		assertEquals(1, list.get(0).getStatus());
		assertEquals(0, list.get(1).getStatus());
		// an exception reply gives no list
		assertNull(new ConferencesWS("{\"exception\":{\"code\":\"NotFound\"}}").getList());
	}
}
