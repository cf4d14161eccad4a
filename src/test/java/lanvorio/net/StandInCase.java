/*
 * Base class for the server tests: before each test it starts a server that requires a login, on a
 * free port, and opens con as admin. JUnit runs this @Before ahead of any subclass @Before, so
 * subclasses can use con and server there. Stopping the server after each test frees its port. The
 * helpers create and insert a node in database 0, an AX or other typed point under a node, and a
 * dynamic record ready to write.
 */
package lanvorio.net;

import java.io.IOException;

import org.junit.After;
import org.junit.Before;

import standin.StandInServer;

/** Starts a server stand-in that wants a login (user admin, password secret) and connects to it. */
public abstract class StandInCase {
	protected StandInServer server;
	protected OPConnect con;

	@Before
	public void startStandIn() throws Exception {
		// Port 0 picks a free port; true turns on the login check, and "admin:secret" is the one
		// user and password pair.
		server = StandInServer.start(0, true, "admin:secret");
		con = connect("admin", "secret");
	}

	@After
	public void stopStandIn() throws IOException {
		server.stop();
	}

	protected OPConnect connect(String user, String password) throws Exception {
		return new OPConnect(server.getHost(), server.getPort(), user, password);
	}

	protected OPNode node(String name) throws IOException {
		// 0 is the ID that getDBs reports for W3.
		return con.insertNode(con.createNode(0, name));
	}

	protected OPStaticInfo point(OPNode node, String name, String type) throws IOException {
		// The record returned by the insert carries the server's ID, which the tests then use.
		return con.insertPointStaticInfo(con.createStaticInfo(node.getID(), name, type));
	}

	protected OPDynamicData value(String type, int seconds, double av) {
		OPDynamicData d = con.createDynamicData(type);
		d.putValue("TM", seconds);
		// The Object casts keep each branch's own boxing: Double for AX and R8, otherwise an
		// Integer cut from av (2.5 would be stored as 2). Without them the conditional would widen
		// the int to double.
		d.putValue("AV", type.equals("AX") || type.equals("R8") ? (Object) av : (Object) (int) av);
		return d;
	}
}
