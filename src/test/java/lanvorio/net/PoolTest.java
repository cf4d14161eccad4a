/*
 * Checks the pools from OPConnectsFactory: pooled connections that are reused after freeConnect,
 * and session connections whose values come from a background poller. getUsage reports total,
 * busy, dead and active socket counts, and a background guard thread adjusts these counts to the
 * min and max settings. Because the poller and guard work asynchronously, the tests poll with
 * bounded sleeps instead of asserting at once.
 */
package lanvorio.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.Map;

import org.junit.Test;

/** Pooled connections (job 17) and session connections (job 18). */
public class PoolTest extends StandInCase {

	private static boolean waitFor(IOPPooledConnects pool, String usage) throws InterruptedException {
		// Checks every 100 ms for up to 150 tries, about 15 s, and then returns the result of one
		// last check.
		for (int i = 0; i < 150 && !pool.getUsage().contains(usage); i++)
			Thread.sleep(100);
		return pool.getUsage().contains(usage);
	}

	private static int pollingThreads() {
		int n = 0;
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values())
			for (StackTraceElement e : stack)
				if (e.getClassName().equals(OPSessionConnects.class.getName() + "$1")) {
					n++;
					break;
				}
		return n;
	}

	@Test
	public void poolsConnections() throws Exception {
		IOPPooledConnects pool = OPConnectsFactory.getPooledConnects(server.getHost(), server.getPort(), "admin", "secret");
		// The same host, port, user and password return the same pool object.
		assertSame(pool, OPConnectsFactory.getPooledConnects(server.getHost(), server.getPort(), "admin", "secret"));
		IOPConnect c = pool.getConnect();
		OPNode n = c.insertNode(c.createNode(0, "n1"));
		pool.freeConnect(c);
		// A freed connection keeps its socket open and idle.
		assertTrue(pool.getUsage().contains("total socket: 1 , busy socket: 0 , dead socket: 0 , active socket: 1"));

		IOPConnect again = pool.getConnect();
		// The next getConnect hands back the freed socket.
		assertSame(c.getSocketIO(), again.getSocketIO());
		assertEquals(n.getID(), again.getNodeByNodeName("W3.N1").getID());
		// closeConnect marks the socket dead instead of returning it to idle.
		pool.closeConnect(again);
		assertTrue(pool.getUsage().contains("dead socket: 1"));

		// the guard thread drops the dead socket, tops the pool up to min and trims idle ones over max
		pool.setMinConn(3);
		pool.setMaxConn(2);
		// With min 3 above max 2 the pool settles at 2 live idle sockets.
		assertTrue(pool.getUsage(), waitFor(pool, "total socket: 2 , busy socket: 0 , dead socket: 0 , active socket: 2"));
		pool.closeAll();
		assertTrue(pool.getUsage().contains("total socket: 0"));

		// A wrong password yields a pool whose getConnect returns null.
		assertNull(OPConnectsFactory.getPooledConnects(server.getHost(), server.getPort(), "admin", "guess").getConnect());
	}

	@Test
	public void failedSetupsLeaveNoBusySocket() throws Exception {
		// The server socket accepts and closes each connection at once, so every connection setup
		// fails after connecting; closing it later makes accept throw and ends the thread.
		final ServerSocket closing = new ServerSocket(0);
		Thread t = new Thread() {
			public void run() {
				try {
					while (true)
						closing.accept().close();
				} catch (IOException e) {
				}
			}
		};
		t.start();
		IOPPooledConnects pool = OPConnectsFactory.getPooledConnects(server.getHost(), closing.getLocalPort(), "admin", "secret");
		assertNull(pool.getConnect());
		// The failed setup returns null and leaves no socket counted busy.
		assertTrue(pool.getUsage(), pool.getUsage().contains("busy socket: 0"));
		closing.close();
		t.join();
		// With the port now closed, getConnect still returns null.
		assertNull(pool.getConnect());
		pool.closeAll();
	}

	@Test
	public void servesSessionValuesFromThePolledCache() throws Exception {
		OPStaticInfo p = point(node("n1"), "p1", "AX");
		con.updatePointDynamicData(p.getID(), value("AX", 100, 1.5));
		IOPPooledConnects sessions = OPConnectsFactory.getSessionConnects(server.getHost(), server.getPort(), "admin", "secret");
		IOPConnect c = sessions.getConnect();
		String[] names = { "W3.N1.P1" };
		// The first read is null because the cache stays empty until the poller fills it; the loop
		// waits up to 5 s.
		assertNull(c.getPointDynamicDatas(names));
		Map<String, OPDynamicData> m = null;
		for (int i = 0; i < 50 && m == null; i++) {
			Thread.sleep(100);
			m = c.getPointDynamicDatas(names);
		}
		assertNotNull(m);
		assertEquals(1.5, m.get("W3.N1.P1").getAV(), 0);
		assertEquals(System.currentTimeMillis(), c.getServerTime(), 5000);
		sessions.freeConnect(c);

		int polling = pollingThreads();
		sessions.closeAll();
		for (int i = 0; i < 30 && pollingThreads() == polling; i++)
			Thread.sleep(100);
		// closeAll must end exactly one polling thread within about 3 s.
		assertEquals(polling - 1, pollingThreads());
	}
}
