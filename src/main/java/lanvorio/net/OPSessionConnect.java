/*
 * A connect that OPSessionConnects hands out. It answers dynamic-data requests from the cache that
 * the polling thread fills, rather than asking the server itself. setSocket must run first,
 * because it stores the owner cast to OPSessionConnects. A plain OPPooledConnects passes
 * super.setSocket and then fails with ClassCastException.
 */
package lanvorio.net;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lanvorio.net.exception.io.UsersException;
import lanvorio.net.pool.SocketIO;

class OPSessionConnect extends OPPooledConnect {

	private OPSessionConnects connects;
			
	public void setSocket(OPPooledConnects connects, SocketIO socket) throws IOException, UsersException {
		super.setSocket(connects, socket);
		this.connects = (OPSessionConnects)connects; 
	}

	public long getServerTime() throws IOException {
		// The server time is stored in the shared field, which the polling thread then advances
		// between calls.
		return connects.serverTime = super.getServerTime();
	}

	public Map<String, OPDynamicData> getPointDynamicDatas(String[] pointName) throws IOException {
		List<String> list = Arrays.asList(pointName);
		// Locks are taken in the same order as in the polling thread, names set first and then the
		// age map, so the nesting cannot deadlock.
		synchronized (connects.requestPointNames) {
			
			connects.requestPointNames.addAll(list);
			synchronized(connects.requestPointNamesLifeCyc) {
				for (String name : pointName) {
					connects.requestPointNamesLifeCyc.put(name, connects.MaxPointDynamicAgeInteger);
				}
			}
		}
		synchronized (connects.responsePointDynamicDatas) {
			// Returns null while the cache is empty, for example on the first request before any
			// poll. Names not yet fetched are simply absent from the result.
			if (connects.responsePointDynamicDatas == null || connects.responsePointDynamicDatas.isEmpty()) {
				return null;
			}
			Map<String, OPDynamicData> rv = new HashMap<String, OPDynamicData> (pointName.length);
			for (String name : list) {
				if (connects.responsePointDynamicDatas.containsKey(name)) {
					rv.put(name, connects.responsePointDynamicDatas.get(name));
				}
			}
			return rv;			
		}
	}
}
