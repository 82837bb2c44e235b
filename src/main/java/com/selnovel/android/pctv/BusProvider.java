/*
 * Wraps one static Otto Bus and records each object registered through register, so unregisterAll
 * can detach them all in one call; objects registered directly on the bus from getBus are not
 * recorded.
 */
package com.selnovel.android.pctv;

import com.squareup.otto.Bus;

import java.util.HashSet;

public class BusProvider {

	static Bus BUS = new Bus();

	final static HashSet<Object> REGISTERED = new HashSet<Object>();

	static Bus getBus() {
		return BUS;
	}

	/**
	 * registers on Bus
	 * 
	 * @param object
	 */
	public static void register(Object object) {
		BUS.register(object);
		REGISTERED.add(object);
	}

	public static void unregister(Object object) {
		BUS.unregister(object);
		REGISTERED.remove(object);
	}

	public static void post(Object event) {
		BUS.post(event);
	}

	public synchronized static void unregisterAll() {
		for (Object o : REGISTERED) {
			BUS.unregister(o);
		}
		// Clearing after the loop, rather than removing inside it, avoids changing the set while
		// it is being iterated.
		REGISTERED.clear();
	}
}
