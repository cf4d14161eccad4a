/*
 * Checks the object API reached through OPNetwork.getServer. Before each test it inserts node N1
 * and AX point P1, with an expression, alarm type 1 and high limit 50. The tests cover metadata,
 * node and point changes, current values, history and statistics, alarms, and users and groups,
 * each checked against what the server returns.
 */
package lanvorio.net.oo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lanvorio.net.StandInCase;
import lanvorio.net.oo.im.OPDataImpl;
import lanvorio.net.oo.im.OPHistoryImpl;

import org.junit.Before;
import org.junit.Test;

/** The object API from OPNetwork.getServer: jobs 19-23. */
public class ObjectApiTest extends StandInCase {
	private OPConnection op;
	private DBNode node;
	private DBPoint point;

	static Date at(int seconds) {
		return new Date(seconds * 1000L);
	}

	@Before
	public void createNodeAndPoint() throws Exception {
		op = OPNetwork.getInstance().getServer(server.getHost(), server.getPort(), "admin", "secret");
		OPDatabase db = op.getDatabase();
		node = db.createNode("n1");
		db.insert(node);
		point = node.createPoint("p1", DBPoint.RECORD_TYPE_AX);
		point.setExpression("P2*2");
		point.setAlarmType(1);
		// With this limit, writing 60 raises a high alarm in reportsAlarms and 40 clears it.
		point.setHighLimit(50);
		node.insert(point);
	}

	@Test
	public void managesDatabaseNodesAndPoints() throws Exception {
		assertEquals(System.currentTimeMillis(), op.getServerTime().getTime(), 5000);
		assertTrue(op.getDatabaseMetadata().getProtocolVersion().getMinor() >= 1);
		// Prepared value 4 of RT is R8, matching the value range read through OPConnect.
		assertEquals("R8", op.getDatabaseMetadata().getMetadata(OPMetadata.OBJECT_AX, OPMetadata.STYLE_STATIC).getField("RT").getPreparedValue(4));
		assertEquals("W3", op.getDatabase(0).getName());
		assertEquals("W3.N1", op.getNode(node.getID()).getGlobalName());
		assertEquals(node.getID(), op.getDatabase().getNode("N1").getID());
		// Unknown names are dropped, so the list holds only P1.
		assertEquals(1, op.getPointsByName(Arrays.asList("W3.N1.P1", "W3.N1.NONE")).size());

		DBPoint read = op.getPoint("W3.N1.P1");
		assertEquals("P2*2", read.getExpression());
		// The top value reads 100 without ever having been set.
		assertEquals(100, read.getTopValue(), 0);
		assertEquals("AX", read.getRecordTypeText());
		read.setDescription("inflow");
		// The update keeps the expression, and refresh reloads the stale local point from the
		// server.
		node.update(read);
		assertEquals("inflow", op.getPoint(point.getID()).getDescription());
		assertEquals("P2*2", op.getPoint(point.getID()).getExpression());
		point.refresh();
		assertEquals("inflow", point.getDescription());

		node.setDescription("north");
		op.getDatabase().update(node);
		assertEquals("north", node.getPoint("P1").getParent().getDescription());
		// Uses the createPoint overload with a leading int.
		DBPoint p2 = node.createPoint(0, "p2", DBPoint.RECORD_TYPE_DX);
		node.insert(p2);
		assertEquals(2, node.getPoints().size());
		node.delete(p2);
		assertNull(op.getPoint(p2.getID()));
		op.getDatabase().delete(node);
		assertNull(op.getNode("W3.N1"));
	}

	@Test
	public void readsAndWritesValues() throws Exception {
		DBPoint dx = node.createPoint("d1", DBPoint.RECORD_TYPE_DX);
		node.insert(dx);
		Map<DBPoint, Number> values = new HashMap<DBPoint, Number>();
		values.put(point, 20);
		values.put(dx, 1);
		// One time stamp goes with every point's value.
		op.writeData(at(1000), values);
		assertEquals(1, op.getDataByID(Arrays.asList(dx.getID())).get(dx.getID()).getValue(), 0);

		OPData d = op.createData(OPMetadata.OBJECT_AX);
		d.setValue(70.0);
		d.setDateTime(at(1010));
		Map<DBPoint, OPData> data = new HashMap<DBPoint, OPData>();
		data.put(point, d);
		op.writeData(data);
		assertEquals(70, op.getDataByID(Arrays.asList(point.getID())).get(point.getID()).getValue(), 0);
		// An unknown field name gives null.
		assertNull(d.getValue("XX"));
		OPStatus status = d.getStatus();
		status.setAlarm2(true);
		status.setQuality(OPStatus.QUALITY_DESC_FAIR);
		assertTrue(status.isAlarm2() && !status.isAlarm());
		assertEquals("Fair", status.getQuality());
		((OPDataImpl) d).setFieldTemplate(con.getDataBaseMetaData().getDynamic(OPMetadata.OBJECT_DX));
		assertEquals(1, (int) d.getMetadata().getField("AV").getValueType());

		op.sendData(at(1020), java.util.Collections.<Integer, Number> singletonMap(point.getID(), 30));
		OPData current = null;
		// sendData is not visible at once, so this loop polls for up to 5 s; afterwards the point
		// object reports the new time, value and Good quality.
		for (int i = 0; i < 50 && (current == null || current.getValue() != 30); i++) {
			Thread.sleep(100);
			current = op.getData("W3.N1.P1");
		}
		assertEquals(30, current.getValue(), 0);
		assertEquals(at(1020), point.getTime());
		assertEquals(30, point.getValue(), 0);
		assertEquals("Good", point.getStatus().getQuality());
		assertEquals(30, op.getDataByName(Arrays.asList("W3.N1.P1")).get("W3.N1.P1").getValue(), 0);
	}

	@Test
	public void answersFreshReadsTakenNamesShortValuesAndGroups() throws Exception {
		// A point that was never written gives an empty map.
		assertTrue(op.getDataByName(Arrays.asList("W3.N1.P1")).isEmpty());
		try {
			// A taken node name throws OPException here, where OPConnect returns null.
			op.getDatabase().insert(op.getDatabase().createNode("n1"));
			fail();
		} catch (OPException e) {
		}

		DBPoint dx = node.createPoint("d1", DBPoint.RECORD_TYPE_DX), i2 = node.createPoint("i1", DBPoint.RECORD_TYPE_I2);
		node.insert(Arrays.asList(dx, i2));
		Map<DBPoint, OPData> data = new HashMap<DBPoint, OPData>();
		for (DBPoint p : Arrays.asList(dx, i2)) {
			// Each data object is built from its point's own metadata ID, so DX and I2 both accept
			// 1.0.
			OPData d = op.createData(p.getMetadata().getID());
			d.setValue(1.0);
			d.setDateTime(at(1000));
			data.put(p, d);
		}
		op.writeData(data);
		assertEquals(1, op.getDataByID(Arrays.asList(dx.getID())).get(dx.getID()).getValue(), 0);
		assertEquals(1, op.getDataByID(Arrays.asList(i2.getID())).get(i2.getID()).getValue(), 0);

		// The group is set on the local object and persists only after update.
		point.setInSecurityGroup(3, true);
		assertTrue(point.isInSecurityGroup(3));
		node.update(point);
		assertTrue(op.getPoint(point.getID()).isInSecurityGroup(3));
	}

	@Test
	public void readsWritesAndDeletesHistory() throws Exception {
		OPHistory<DBPoint> h = op.createHistory();
		double[][] samples = { { 1000, 10 }, { 1020, 20 }, { 1025, 60 } };
		for (double[] s : samples) {
			OPData d = op.createData(OPMetadata.OBJECT_AX);
			d.setValue(s[1]);
			d.setDateTime(at((int) s[0]));
			h.putData(point, d);
		}
		op.writeHistory(h);

		OPHistory<DBPoint> raw = op.getHistory(Arrays.asList(point), at(1000), at(1030), OPHistory.HISTORY_SAMPLE, null);
		assertEquals(Arrays.asList(at(1000), at(1020), at(1025)), raw.getDates());
		OPHistory<String> span = op.getHistoryByName(Arrays.asList("W3.N1.P1"), at(1000), at(1030), OPHistory.HISTORY_SPAN, 10);
		// At 1010 the 10 s span gives 15, halfway between 10 and 20.
		assertEquals(15, span.getData("W3.N1.P1", at(1010)).getValue(), 0);

		OPHistoryStat<DBPoint> max = op.getHistoryStat(Arrays.asList(point), at(1000), at(1030), OPHistoryStat.STAT_MAX, 30);
		assertEquals(60, max.getStat(point, at(1000)).getValue(), 0);
		OPHistoryStats<DBPoint> all = op.getHistoryStats(Arrays.asList(point), at(1000), at(1030), 30);
		OPStats stats = all.getStats(point, at(1000));
		// 20 is 600/30 with each value held until the next, while 30 is the plain mean of 10, 20
		// and 60.
		assertEquals(20, stats.getAvg(), 0);
		assertEquals(30, stats.getCavg(), 0);
		assertEquals(10, stats.getMin(), 0);

		op.deleteHistoryByName(Arrays.asList("W3.N1.P1"), at(1001), at(1030));
		// Deleting 1001-1030 leaves only the 1000 sample on the server, while the local h still
		// holds its three dates until its data is replaced.
		assertEquals(1, op.getHistory(Arrays.asList(point), at(0), at(2000), 0, 1).getDataCount());
		assertEquals(3, h.getDates().size());
		((OPHistoryImpl<DBPoint>) h).setData(new HashMap<DBPoint, OPBlock[]>());
		assertEquals(0, h.getDataCount());
		assertTrue(h.getDates().isEmpty());
	}

	@Test
	public void reportsAlarms() throws Exception {
		Map<DBPoint, Number> values = new HashMap<DBPoint, Number>();
		values.put(point, 60);
		op.writeData(at(1000), values);
		// null asks for all points; 60 is above the high limit 50.
		List<OPAlarmData> now = op.getAlarm(null);
		assertEquals(1, now.size());
		assertEquals(point.getID(), now.get(0).getPointID());
		assertTrue(now.get(0).getStatus().isAlarmHigh());
		values.put(point, 40);
		op.writeData(at(1010), values);
		assertEquals(0, op.getAlarm(point.getID()).size());
		List<OPAlarmData> past = op.getAlarmHistory(node.getID(), at(0), at(2000));
		// The finished alarm ends at 1010, when 40 fell back under the limit.
		assertEquals(at(1010), past.get(0).getT2());
		assertNotNull(op.getAlarmHistory(null, at(0), at(2000)).get(0));
	}

	@Test
	public void managesUsersAndGroups() throws Exception {
		OPSecurity sec = op.getSecurity();
		// The full name joins the name and the host part with @; bob is looked up with host "%"
		// and also with a null host.
		assertEquals("admin@%", sec.getCurrentUser().getFullName());
		OPGroup ops = sec.insertGroup("ops");
		assertTrue(ops.getID() > 0);
		assertFalse(ops.isNode());
		// A group named like the existing node n1 is a node group.
		assertTrue(sec.insertGroup("n1").isNode());
		OPUser bob = sec.insertUser("bob", "", "pw", 1);
		bob.setAccess("ops", 3);

		assertEquals("ops", sec.getGroup(ops.getID()).getName());
		assertEquals(3, sec.getUser("bob", "%").getAccess("ops"));
		// The last argument of insertUser, 1, comes back as the global access.
		assertEquals(1, sec.getUser("bob", null).getGlobalAccess());
		assertEquals(2, sec.getUsers().size());
		assertEquals((Integer) 4, sec.getGlobalPrivileges().get("insert"));

		// Renaming the group carries bob's access of 3 over to the new name.
		assertEquals("operators", sec.updateGroup("ops", "operators").getName());
		assertEquals(3, sec.getUser("bob", "%").getAccess("operators"));
		sec.deleteUser("bob", "%");
		sec.deleteGroup("operators");
		assertNull(sec.getUser("bob", "%"));
		assertNull(sec.getGroup("operators"));
		try {
			sec.deleteGroup("operators");
			fail();
		} catch (OPException e) {
			// Deleting a group that no longer exists throws with this message.
			assertEquals("No group operators.", e.getMessage());
		}
	}
}
