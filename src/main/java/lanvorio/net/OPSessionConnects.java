/*
 * Adds a polling thread on top of the pooled connects. The constructor starts it, and getConnect
 * hands out OPSessionConnect objects. Callers and the thread share three structures: the requested
 * names, their remaining ages and the response cache. Each pass fetches through its own plain
 * OPPooledConnect. closeAll interrupts the thread before the pool is cleared, and the thread also
 * advances serverTime once a caller has set it.
 */
package lanvorio.net;

import java.io.IOException;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import lanvorio.net.pool.SocketIO;
import lanvorio.net.utils.UUtils;

/**
 * Polls in a background thread about once per second, until closeAll. Each pass ages the requested
 * names, drops expired ones, and fetches the rest into responsePointDynamicDatas.
 */
public class OPSessionConnects extends OPPooledConnects {

	private int MaxPointDynamicAge = 5;
	
	/**
	 * Each request resets a name's age to 5. Passes decrement it to 4, 3, 2 and 1 while still
	 * fetching it, and the fifth pass removes it, so one request is served for about four seconds.
	 */
	final Integer MaxPointDynamicAgeInteger = new Integer(MaxPointDynamicAge);
	final HashSet<String> requestPointNames = new HashSet<String> ();
	final ConcurrentMap<String,Integer> requestPointNamesLifeCyc = new ConcurrentHashMap<String,Integer>();
	ConcurrentMap<String, OPDynamicData> responsePointDynamicDatas = new ConcurrentHashMap<String, OPDynamicData>();
	long serverTime = 0;
	          
	private Thread requestPointDynamicThread = new Thread (new Runnable() {
		public void run() {
			while (!Thread.currentThread().isInterrupted()) {

				long time = System.currentTimeMillis();
				HashSet<String> set = requestPointNames;
				if (set != null && set.size() > 0) {
					String [] s;
					synchronized (set) {
						HashSet<String> outRemove = new HashSet<String> ();
						synchronized(requestPointNamesLifeCyc) {
							for (String name : set) {
								// Every name in the set has an age entry, because both are written
								// together under these locks.
								int l = requestPointNamesLifeCyc.get(name).intValue();
								--l;
								if (l <= 0) {
									requestPointNamesLifeCyc.remove(name);
									outRemove.add(name);
								} else {
									requestPointNamesLifeCyc.put(name, l);
								}
							}
						}
						if (!outRemove.isEmpty()) {
							// 从set移除outRemove
							set.removeAll(outRemove);
						}
						
						if (set.size() <= 0) {
							// continue skips this pass's sleep. The next pass finds the set empty
							// and sleeps in threadRefreshServerTime.
							continue;
						}
						// The names are copied so the network request runs outside the set's lock
						// and callers can keep registering.
						s = set.toArray(new String[set.size()]);
					}
					SocketIO socket = socketPool.getSocketIO();
					if (socket != null) {
						// A plain OPPooledConnect is used, not createConnect, so
						// getPointDynamicDatas queries the server instead of reading this cache.
						OPPooledConnect con = new OPPooledConnect();
						try {
							con.setSocket(OPSessionConnects.this, socket);
						} catch (Exception e) {
							e.printStackTrace();
							con = null;
							closeFailedSocket(socket);
						}
						if (con != null) {
							try {
								// Clearing and refilling under the lock that readers take means
								// they never see a half-filled map. If the fetch throws, the cache
								// stays empty until a later pass succeeds.
								synchronized (responsePointDynamicDatas) {
									responsePointDynamicDatas.clear();
									Map<String,OPDynamicData> m = con.getPointDynamicDatas(s);
									UUtils.putAll(responsePointDynamicDatas, m);
								}
								freeConnect(con);
							} catch (IOException e) {
								try {
									closeConnect(con);
								} catch (IOException e1) {
									e1.printStackTrace();
								}
							}
						}
					} // socket != null
				}

				threadRefreshServerTime(time);
			}
		}
	});
	
	OPSessionConnects(String host, int port, String user, String password) {
		super(host, port, user, password);
		requestPointDynamicThread.start();
	}
	
	public void closeAll() {
		requestPointDynamicThread.interrupt();
		super.closeAll();
	}
	
	public IOPConnect createConnect(SocketIO socket) {
		OPSessionConnect con = new OPSessionConnect();
		try {
			con.setSocket(this, socket);
			return con;
		} catch (Exception e) {
			e.printStackTrace();
			closeFailedSocket(socket);
		}
		return null;
	}
	
	/**
	 * Pads each pass to one second. A 300 ms pass sleeps 700 and adds 1000. A 995 ms pass has 5
	 * remaining, so it does not sleep and adds 995. A 1500 ms pass adds 1500.
	 */
	private void threadRefreshServerTime(long time) {
		try {
			long elapsed = System.currentTimeMillis() - time;
			long remaining = 1000 - elapsed;
			if (remaining > 10) {
				Thread.sleep(remaining);
				refreshServerTime(1000);
			} else {
				refreshServerTime(elapsed);
			}
		} catch (InterruptedException ie) {
			// closeAll interrupts the thread; the flag ends the loop.
			Thread.currentThread().interrupt();
		}
	}
	
	private void refreshServerTime(long diff) {
		// Zero means no server time has been fetched yet, so nothing is advanced until
		// getServerTime is called.
		if (serverTime != 0) {
			serverTime += diff;
		}
	}
}
