/*
 * Checks OPConnect against the local server that StandInCase starts and logs into before each
 * test, leaving the open connection in con. Each test builds its own nodes and points with the
 * node, point and value helpers, then reads them back by global name and by ID. Names go in lower
 * case and come back upper case as database.node.point under the database W3. Results and return
 * codes are checked for each case: 0 for success, 4001 for an unknown object, 4004 when a value's
 * type differs from the point's, -1 for blank or null input, and null entries where a batch item
 * fails.
 */
package lanvorio.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import lanvorio.net.common.DData;
import lanvorio.net.common.OPInputStream;
import lanvorio.net.common.OPOutputStream;
import lanvorio.net.scheme.OPDataBaseMetaData;

import org.junit.Test;

import standin.StandInServer;

/** Connection-level jobs 1-9 and 14 through OPConnect. */
public class ConnectTest extends StandInCase {

	@Test
	public void opensWithAndWithoutLogin() throws Exception {
		// A wrong password and an unknown user both still yield a connection object, but with null
		// metadata rather than an exception.
		assertNotNull(con.getDataBaseMetaData());
		OPConnect wrong = connect("admin", "guess");
		assertNull(wrong.getDataBaseMetaData());
		assertNull(connect("nobody", "").getDataBaseMetaData());

		// Port 0 takes any free port, and false starts this second server with no login, so null
		// user and password still list W3; stopping it in finally frees the port even when the
		// assertion fails.
		StandInServer open = StandInServer.start(0, false);
		try {
			OPConnect plain = new OPConnect(open.getHost(), open.getPort(), null, null);
			assertEquals("W3", plain.getDBs()[0].getName());
		} finally {
			open.stop();
		}

		// the login streams skip the empty end frame that a flush with nothing buffered sends
		ByteArrayOutputStream framed = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(new OPOutputStream(framed));
		out.writeInt(7);
		out.flush();
		out.flush();
		out.writeInt(8);
		out.flush();
		// The second readInt gets 8 only if the empty frame written by the repeated flush is
		// passed over rather than read as data or as the end.
		DataInputStream in = new DataInputStream(new OPInputStream(new ByteArrayInputStream(framed.toByteArray())));
		assertEquals(7, in.readInt());
		assertEquals(8, in.readInt());
	}

	@Test
	public void readsServerTime() throws Exception {
		// The server clock must lie within 5000 ms of the local one, which leaves room for the
		// round trip.
		assertEquals(System.currentTimeMillis(), con.getServerTime(), 5000);
	}

	@Test
	public void readsDatabaseMetadata() {
		OPDataBaseMetaData md = con.getDataBaseMetaData();
		assertEquals("GB2312", md.getEncoding());
		assertEquals(1, md.getCommProtocolVersion().getMinor());
		// RT sits at byte offset 9 of the static layout for code 32; the layouts for 32 and 36
		// have the same total length.
		assertEquals(9, md.getStatic(32).get("RT").getOffset());
		assertEquals(md.getStatic(32).getTotalLength(), md.getStatic(36).getTotalLength());
		assertEquals(10, md.getDynamic(32).getTotalLength());
		assertEquals(7, md.getDynamic(33).getTotalLength());
		// The layout for 32 reports an extension field, yet it has no field named EX.
		assertTrue(md.hasExField(32));
		assertFalse(md.hasExField(16));
		assertNull(md.getStatic(32).get("EX"));
		assertEquals("1", md.getStatic(32).getDefaultValueMap().get("AR"));
		// This value range maps the codes 0 to 4 to type names, so code 0 is AX, which is why
		// createStaticInfo(..., 0) later builds an AX point.
		assertEquals("0=AX,1=DX,2=I2,3=I4,4=R8", md.getStatic(33).get("RT").getValueRange());
	}

	@Test
	public void readsStaticRecordsByNameAndId() throws Exception {
		OPStaticInfo p = point(node("n1"), "p1", "DX");
		// "p1" is stored as P1 and found under the upper-case global name.
		assertEquals("P1", con.getPointStaticInfo("W3.N1.P1").getPN());
		assertEquals("DX", con.getPointStaticInfo(p.getID()).getRT());
		assertEquals(0, con.getPointStaticInfo(0).getID());
		// Every requested name is a key in the result: an existing node name gives a record
		// carrying the node template ID, and an unknown name maps to null.
		Map<String, OPStaticInfo> infos = con.getPointStaticInfos(new String[] { "W3.N1", "W3.N1.NONE" });
		assertEquals(OPNode.NODE_TEMPLATE_ID, infos.get("W3.N1").getTemplateID());
		assertTrue(infos.containsKey("W3.N1.NONE"));
		assertNull(infos.get("W3.N1.NONE"));
		assertNull(con.getPointStaticInfo(""));
	}

	@Test
	public void createsAndInsertsNodesAndPoints() throws Exception {
		// Both nodes go in one call, and their IDs come back positive and rising in array order.
		OPNode[] nodes = con.insertNodes(new OPNode[] { con.createNode(0, "a"), con.createNode(0, "b") });
		assertTrue(nodes[0].getID() > 0 && nodes[1].getID() > nodes[0].getID());
		// A dot in a node name is refused at creation, since the dot separates the parts of a
		// global name.
		assertNull(con.createNode(0, "a.b"));

		OPStaticInfo ax = con.createStaticInfo(nodes[0].getID(), "v1", 0);
		ax.setCalcExpression("A1*2");
		// The result array parallels the input: the second V1 under the same node and the point
		// under the missing node 4711 both come back null.
		OPStaticInfo[] done = con.insertPointStaticInfos(new OPStaticInfo[] { ax,
				con.createStaticInfo(nodes[0].getID(), "v1", "I4"), con.createStaticInfo(4711, "v2", "R8") });
		assertEquals("V1", done[0].getPN());
		assertEquals(nodes[0].getID(), done[0].getND());
		assertEquals("A1*2", con.getPointStaticInfo("W3.A.V1").getCalcExpression());
		assertNull(done[1]);
		assertNull(done[2]);
	}

	@Test
	public void updatesAndModifiesStaticRecords() throws Exception {
		OPNode n = node("n1");
		OPStaticInfo p = point(n, "p1", "AX");
		// Renaming through the PN field keeps the ID, and the old global name then finds nothing.
		p.putValue("PN", "P2");
		p.setCalcExpression("P1+1");
		assertEquals(p.getID(), con.updatePointStaticInfo(p).getID());
		assertNull(con.getPointStaticInfo("W3.N1.P1"));
		assertEquals("P1+1", con.getPointStaticInfo("W3.N1.P2").getCalcExpression());

		OPStaticInfo m = con.createStaticInfo(n.getID(), "p2", "AX");
		m.putValue("ED", "flow in");
		m.putValue("HL", 80);
		// modifyPointStaticInfos matches records by name, so m (P2, now p's name) lands on p's ID,
		// while the unknown P9 gives null.
		OPStaticInfo[] r = con.modifyPointStaticInfos(new OPStaticInfo[] { m, con.createStaticInfo(n.getID(), "p9", "AX") });
		assertEquals(p.getID(), r[0].getID());
		assertNull(r[1]);
		assertEquals("flow in", con.getPointStaticInfo(p.getID()).getED());
		// HL was put as the int 80 but reads back as the float 80f.
		assertEquals(80f, con.getPointStaticInfo(p.getID()).getValue("HL"));
	}

	@Test
	public void deletesStaticRecords() throws Exception {
		OPNode n = node("n1");
		OPStaticInfo p = point(n, "p1", "AX");
		point(node("n2"), "p2", "AX");
		// Deleting a node also removes its points; the repeated name in the same batch gets 4001
		// because the node is already gone.
		assertArrayEquals(new int[] { 0, 4001 }, con.deletePointStaticInfos(new String[] { "W3.N1", "W3.N1" }));
		assertNull(con.getPointStaticInfo(p.getID()));
		assertEquals(0, con.deletePointStaticInfo("W3.N2.P2"));
		// A blank name gives -1, not the 4001 of an unknown name.
		assertEquals(-1, con.deletePointStaticInfo(" "));
	}

	@Test
	public void writesCurrentValues() throws Exception {
		OPStaticInfo p = point(node("n1"), "p1", "AX");
		assertEquals(0, con.insertPointDynamicData(p.getID(), value("AX", 100, 1.5)));
		// With the flag true the update also sets the static field CT to the value's time in
		// seconds, 200 here.
		assertEquals(0, con.updatePointDynamicData(p.getID(), value("AX", 200, 2.5), true));
		assertEquals(2.5, con.getPointDynamicData("W3.N1.P1").getAV(), 0);
		assertEquals(200, con.getPointStaticInfo(p.getID()).getValue("CT"));
		// An unknown ID gives 4001, a DX value on an AX point gives 4004, and null gives -1.
		assertEquals(4001, con.updatePointDynamicData(4711, value("AX", 200, 2.5)));
		assertEquals(4004, con.updatePointDynamicData(p.getID(), value("DX", 200, 1)));
		assertEquals(-1, con.updatePointDynamicData(p.getID(), null));
	}

	@Test
	public void readsCurrentValues() throws Exception {
		OPNode n = node("n1");
		OPStaticInfo a = point(n, "a", "AX");
		OPStaticInfo i = con.createStaticInfo(n.getID(), "i", "I2");
		// IV gives the I2 point an initial value of 7, which is never written as a current value.
		i.putValue("IV", 7);
		i = con.insertPointStaticInfo(i);
		con.updatePointDynamicData(a.getID(), value("AX", 100, 3.25));

		OPDynamicData av = con.getPointDynamicData("W3.N1.A");
		// TM was written as 100 seconds and comes back in milliseconds.
		assertEquals(100000, av.getTime());
		assertFalse(av.isTimeOut());
		OPDynamicData[] byId = con.getPointDynamicDatasByIds(new int[] { i.getID(), a.getID() });
		// The never-written point reports a timeout yet still carries its initial value 7.
		assertTrue(byId[0].isTimeOut());
		assertEquals(7, byId[0].getAV(), 0);
		assertEquals(3.25, byId[1].getAV(), 0);
		Map<String, OPDynamicData> m = con.getPointDynamicDatas(new String[] { "W3.N1.I", "W3.N1.X" });
		assertEquals("I2", m.get("W3.N1.I").getTypeString());
		assertNull(m.get("W3.N1.X"));
		assertNull(con.getPointDynamicDatas2(new String[] { "W3.N1.X" })[0]);
		// The alarm2 flag is set apart from the alarm flag.
		av.setAlarm2(true);
		assertTrue(av.isAlarm2() && !av.isAlarm());

		DData[] dd = con.getDDatas(new String[] { "W3.N1.A", "W3.N1.I" });
		assertEquals(3.25, dd[0].getValue(), 0);
		assertEquals(new Date(100000), dd[0].getTime());
		assertNull(dd[1].getValue());
	}

	@Test
	public void browsesDatabaseNodesAndPoints() throws Exception {
		OPNode n1 = node("n1");
		OPStaticInfo p1 = point(n1, "p1", "AX");
		point(n1, "p2", "DX");
		point(node("n2"), "p3", "R8");

		OPDB[] dbs = con.getDBs();
		assertEquals(1, dbs.length);
		// The single database W3 has ID 0, which node() passes to createNode.
		assertEquals(0, dbs[0].getId());
		assertEquals(2, con.getAllNodesByDBName("W3").length);
		assertEquals(n1.getID(), con.getNodeByNodeName("W3.N1").getID());
		assertNull(con.getNodeByNodeName("W3.N9"));
		assertEquals(2, con.getAllPointStaticInfosByNodeName("W3.N1").length);
		// The names map is keyed by point ID widened to long.
		assertEquals("W3.N1.P1", con.getPointNamesMap("W3.N1").get((long) p1.getID()));
		List<OPStaticInfo> all = con.getAllPointStaticInfosByDBName("W3");
		// Listing the whole database gives points in node order and then insertion order: P1 and
		// P2 under N1, then P3 under N2.
		assertEquals(Arrays.asList("P1", "P2", "P3"), Arrays.asList(all.get(0).getPN(), all.get(1).getPN(), all.get(2).getPN()));
	}

	@Test
	public void answersEmptyTakenAndUnknownInputs() throws Exception {
		// A fresh database lists an empty list, not null.
		assertTrue(con.getAllPointStaticInfosByDBName("W3").isEmpty());
		OPNode n = node("pumps");
		// Inserting a node name that is already taken gives null.
		assertNull(con.insertNode(con.createNode(0, "pumps")));
		OPStaticInfo flow = con.createStaticInfo(n.getID(), "flow", "AX");
		// The asserts fit group n being bit n%8 of byte SG+n/8: 12 is bit 4 of byte 1 (0x10), 31
		// is bit 7 of byte 3 (in 0xFF), while 4 (byte 0) and 13 (bit 5 of byte 1) stay clear.
		int sg = flow.getFieldTemp().get("SG").getOffset();
		flow.getBytes()[sg + 1] = 0x10;
		flow.getBytes()[sg + 3] = (byte) 0xFF;
		flow = con.insertPointStaticInfo(flow);
		assertTrue(flow.getSecurityGroup(12) && flow.getSecurityGroup(31));
		assertFalse(flow.getSecurityGroup(4) || flow.getSecurityGroup(13));
		con.updatePointDynamicData(flow.getID(), value("AX", 100, 2));
		DData[] dd = con.getDDatas(new String[] { "W3.PUMPS.FLOW", "W3.PUMPS.NOPE" });
		assertEquals(2, dd[0].getValue(), 0);
		assertNull(dd[1]);
	}
}
