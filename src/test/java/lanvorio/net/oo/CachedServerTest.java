package lanvorio.net.oo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;

import lanvorio.net.OPConnectsFactory;
import lanvorio.net.OPNode;
import lanvorio.net.OPStaticInfo;
import lanvorio.net.StandInCase;
import lanvorio.net.oo.im.OPServerImplMM;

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

	@Test
	public void servesNodesAndPointsFromCacheFiles() throws Exception {
		String userHome = System.getProperty("user.home");
		System.setProperty("user.home", home.getRoot().getPath());
		try {
			OPNode n = node("n1");
			OPStaticInfo p = con.createStaticInfo(n.getID(), "p1", "AX");
			p.setCalcExpression("a+b");
			p = con.insertPointStaticInfo(p);

			OPServerImplMM mm = cached();
			mm.initialize();
			DBNode node = mm.getNode("W3.N1");
			assertEquals("a+b", mm.getPoint("W3.N1.P1").getExpression());
			assertEquals("P1", mm.getPoint(p.getID()).getName());
			DBPoint p2 = node.createPoint("p2", DBPoint.RECORD_TYPE_R8);
			node.insert(p2);
			assertEquals("R8", mm.getPoint("W3.N1.P2").getRecordTypeText());
			assertEquals((int) p2.getID(), con.getPointStaticInfo("W3.N1.P2").getID());
			mm.insertNode(Arrays.asList(mm.getDatabase().createNode("n2")));
			mm.deletePoint(Arrays.asList(mm.getPoint("W3.N1.P2")));
			assertNull(mm.getPoint("W3.N1.P2"));
			assertNull(con.getPointStaticInfo("W3.N1.P2"));

			// a second cached server reads the files: the node deleted behind their back is still listed
			con.deletePointStaticInfo("W3.N2");
			OPServerImplMM fromFiles = cached();
			assertEquals(2, fromFiles.getNodes(mm.getDatabase()).size());
			assertEquals("P1", fromFiles.getPoints(fromFiles.getNode(n.getID())).get(0).getName());
		} finally {
			System.setProperty("user.home", userHome);
		}
	}
}
