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
				+ "{\"id\":7,\"status\":1,\"name\":\"Expo\",\"numDays\":2,\"latitude\":1.5,\"cid\":\"EX\",\"noSuchKey\":\"x\"},"
				+ "{\"id\":8,\"status\":0,\"name\":\"Gone\"}]}}").getList();
		assertEquals(2, list.size());
		Conference live = list.get(0);
		assertEquals(7, live.getId());
		assertEquals("Expo", live.getName());
		assertEquals(2, live.getNumDays());
		assertEquals(1.5, live.getLatitude(), 0);
		assertEquals("EX", live.getCid());
		assertEquals(1, live.getStatus());
		assertEquals(0, list.get(1).getStatus());
		assertNull(new ConferencesWS("{\"exception\":{\"code\":\"NotFound\"}}").getList());
	}
}
