package com.solnovik.confpal.c;

import com.solnovik.confpal.c.model.Session;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Data kept in memory for the life of the process.
 */
public class CachedDatas {

	/**
	 * Sessions of one track and day, keyed trackId + "_" + date ("yyyy-MM-dd"); each day's map
	 * holds the sessions of a time period under StringUtil.getTimeKey(startTime, endTime).
	 */
	public static Map<String, Map<Integer, List<Session>>> sessionListMapss = new HashMap<String, Map<Integer, List<Session>>>();
}
