/*
 * Checks OPServerImplMM, which serves nodes and points through session connections and keeps them
 * in cache files under user.home. Each test points user.home at a fresh temporary folder and
 * restores it afterwards, so no cache files carry over. Changes made through the cached server
 * must show up on the server through con. A second instance that is not initialised reads only the
 * files, so it misses changes made behind the first instance's back.
 */
package lanvorio.net.oo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import lanvorio.net.OPConnectsFactory;
import lanvorio.net.OPNode;
import lanvorio.net.OPStaticInfo;
import lanvorio.net.StandInCase;
import lanvorio.net.oo.im.OPServerImplMM;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The cached server OPServerImplMM (job 24), its files under a temporary user home. */
public class CachedServerTest extends StandInCase {
	@Rule
	public TemporaryFolder home = new TemporaryFolder();

	private OPServerImplMM cached() {
		OPServerImplMM mm = new OPServerImplMM();
		mm.setConnects(OPConnectsFactory.getSessionConnects(server.getHost(), server.getPort(), "admin", "secret"));
		return mm;
	}

	private String userHome;

	@Before
	public void useEmptyHome() {
		userHome = System.getProperty("user.home");
		System.setProperty("user.home", home.getRoot().getPath());
	}

	@After
	public void restoreHome() {
		System.setProperty("user.home", userHome);
	}

	@Test
	public void servesNodesAndPointsFromCacheFiles() throws Exception {
		OPNode n = node("n1");
		OPStaticInfo p = con.createStaticInfo(n.getID(), "p1", "AX");
		p.setCalcExpression("a+b");
		p = con.insertPointStaticInfo(p);

		OPServerImplMM mm = cached();
		// With no cache files, initialize loads from the server the node and point inserted
		// through con.
		mm.initialize();
		DBNode node = mm.getNode("W3.N1");
		assertEquals("a+b", mm.getPoint("W3.N1.P1").getExpression());
		assertEquals("P1", mm.getPoint(p.getID()).getName());
		DBPoint p2 = node.createPoint("p2", DBPoint.RECORD_TYPE_R8);
		// Inserting through the DBNode reaches the server, whose record then has the same ID.
		node.insert(p2);
		assertEquals("R8", mm.getPoint("W3.N1.P2").getRecordTypeText());
		assertEquals((int) p2.getID(), con.getPointStaticInfo("W3.N1.P2").getID());
		mm.insertNode(Arrays.asList(mm.getDatabase().createNode("n2")));
		// Deleting through the cached server removes the point both from the cache and from the
		// server.
		mm.deletePoint(Arrays.asList(mm.getPoint("W3.N1.P2")));
		assertNull(mm.getPoint("W3.N1.P2"));
		assertNull(con.getPointStaticInfo("W3.N1.P2"));
		assertEquals(Arrays.asList(mm.getPoint("W3.N1.P1")), mm.getPoints(node));

		// a second cached server reads the files: the node deleted behind their back is still listed
		con.deletePointStaticInfo("W3.N2");
		OPServerImplMM fromFiles = cached();
		// N2 is still listed although con deleted it, while P2, deleted through mm, is gone.
		assertEquals(2, fromFiles.getNodes(mm.getDatabase()).size());
		assertEquals("P1", fromFiles.getPoints(fromFiles.getNode(n.getID())).get(0).getName());
		assertNull(fromFiles.getPoint("W3.N1.P2"));
	}

	@Test
	public void insertedNodeTakesPointsAndDeletedNodeIsGone() throws Exception {
		OPServerImplMM mm = cached();
		mm.initialize();
		mm.insertNode(Arrays.asList(mm.getDatabase().createNode("mmc")));
		// The node's global name comes back upper case under W3.
		DBNode added = mm.getNode("W3.MMC");
		assertEquals("W3.MMC", added.getGlobalName());
		mm.insertPoint(Arrays.asList(added.createPoint("q1", DBPoint.RECORD_TYPE_AX)));
		DBPoint q1 = mm.getPoints(added).get(0);
		q1.setInSecurityGroup(3, true);
		assertTrue(q1.isInSecurityGroup(3));
		assertEquals((int) added.getID(), con.getPointStaticInfo("W3.MMC.Q1").getND());

		// Deleting the node also removes its points from lookups by name and by ID, leaving the
		// database with no nodes.
		mm.deleteNode(Arrays.asList(added));
		assertNull(mm.getNode("W3.MMC"));
		assertNull(mm.getPoint("W3.MMC.Q1"));
		assertNull(mm.getPoint(q1.getID()));
		assertTrue(mm.getNodes(mm.getDatabase()).isEmpty());
	}
}
