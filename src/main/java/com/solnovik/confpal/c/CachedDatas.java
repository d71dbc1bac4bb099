package com.solnovik.confpal.c;

import com.solnovik.confpal.c.model.Session;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Data kept in memory between screens.
 */
public class CachedDatas {
	// Sessions by trackId + "_" + day, then by StringUtil.getTimeKey(start, end)
	public static Map<String, Map<Integer, List<Session>>> sessionListMapss = new HashMap<String, Map<Integer, List<Session>>>();
}
