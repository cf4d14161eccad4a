package lanvorio.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Date;
import java.util.List;

import lanvorio.net.security.Group;
import lanvorio.net.security.Security;
import lanvorio.net.security.User;

import org.junit.Test;

/** Alarms (job 15) and users, groups and access (job 16) through OPConnect. */
public class AlarmSecurityTest extends StandInCase {

	/**
	 * Creates an AX point with LC set to 1 and the HL, LL and ZH limits taken from the arguments.
	 */
	private OPStaticInfo alarmed(OPNode n, String name, double high, double low, double high2) throws Exception {
		OPStaticInfo p = con.createStaticInfo(n.getID(), name, "AX");
		p.putValue("LC", 1);
		p.putValue("HL", high);
		p.putValue("LL", low);
		p.putValue("ZH", high2);
		return con.insertPointStaticInfo(p);
	}

	@Test
	public void reportsAlarmsNowAndWithinARange() throws Exception {
		OPStaticInfo p = alarmed(node("n1"), "p", 50, 10, 80);
		OPStaticInfo q = alarmed(node("n2"), "q", 50, 10, 80);
		OPStaticInfo quiet = point(con.getNodeByNodeName("W3.N2"), "quiet", "AX");
		// p goes 30, 60, 90, 30 at 1000 to 1030 s against high 50, low 10 and high2 80; q ends at
		// 5, under its low of 10; quiet has no limits set, so its 500 gives no alarm.
		for (double[] v : new double[][] { { 1000, 30 }, { 1010, 60 }, { 1020, 90 }, { 1030, 30 } })
			con.updatePointDynamicData(p.getID(), value("AX", (int) v[0], v[1]));
		con.updatePointDynamicData(q.getID(), value("AX", 1040, 5));
		con.updatePointDynamicData(quiet.getID(), value("AX", 1040, 500));

		// Only q is in alarm now, because p is back at 30; an alarm that is still open has T2 at
		// time 0.
		List<AlarmData> now = con.requestAlrmRecord(null, null, true);
		assertEquals(1, now.size());
		assertEquals(q.getID(), now.get(0).getPID());
		assertTrue(now.get(0).isLow() && !now.get(0).isHeigh());
		assertEquals(5, now.get(0).getValue(), 0);
		assertEquals(0, now.get(0).getT2().getTime());

		// The window from 1005 to 1015 s overlaps p's alarm; the single record spans 1010 to 1030
		// s and carries 90.
		List<AlarmData> past = con.requestAlrmRecord(p.getID(), new Date(1005000), new Date(1015000), false);
		assertEquals(1, past.size());
		AlarmData a = past.get(0);
		assertTrue(a.isAlarm() && a.isHeigh() && a.isLevel2());
		assertEquals(90, a.getValue(), 0);
		assertEquals(1010000, a.getT1().getTime());
		assertEquals(1030000, a.getT2().getTime());
		// A window that starts after the alarm ended at 1030 s finds nothing.
		assertEquals(0, con.requestAlrmRecord(p.getID(), new Date(1031000), new Date(1050000), false).size());
		// Point id 0 gives both records: p's past alarm and q's current one.
		assertEquals(2, con.requestAlrmRecord(0, new Date(0), new Date(2000000), false).size());
		// Naming node N2 keeps only q, since p sits under N1.
		assertEquals(1, con.requestAlrmRecord("W3.N2", new Date(0), new Date(2000000), false).size());

		OPStaticInfo dx = con.createStaticInfo(con.getNodeByNodeName("W3.N2").getID(), "d", "DX");
		dx.putValue("LC", 1);
		dx = con.insertPointStaticInfo(dx);
		con.updatePointDynamicData(dx.getID(), value("DX", 1050, 1));
		// A DX point with LC 1 is in alarm at value 1.
		assertEquals(1, con.requestAlrmRecord(dx.getID(), null, null, true).get(0).getValue(), 0);
	}

	@Test
	public void managesUsersGroupsAndAccess() throws Exception {
		// The protocol is used directly; its edits reach the server only on apply.
		Security sec = con.getOPSecurityProtocol();
		sec.refresh();
		assertEquals("admin@%", sec.getCurrentUser().getFullName());
		assertTrue(sec.addGroup("ops"));
		// A duplicate group name gives false.
		assertFalse(sec.addGroup("ops"));
		// Created with an empty host, yet found below under "%".
		User bob = sec.addUser("bob", "", "pw", lanvorio.net.security.OPSecurityProtocol.READ_ACL);
		bob.setAccess("ops", 3);
		sec.apply();
		assertTrue(sec.isSynchronized());

		sec.refresh();
		Group ops = (Group) sec.getGroups().iterator().next();
		assertEquals("ops", ops.getName());
		assertTrue(ops.getId() > 0);
		assertEquals(3, sec.getUser("bob", "%").getAccess("ops"));
		// bob and the admin.
		assertEquals(2, sec.getUsers().size());
		// After apply, bob can log in with pw.
		assertNotNull(connect("bob", "pw").getDataBaseMetaData());

		assertTrue(sec.updateGroup("ops", "operators"));
		// A null host still finds bob, and the call returns him rather than null.
		assertNotNull(sec.removeUser("bob", null));
		sec.apply();
		sec.refresh();
		assertEquals("operators", ((Group) sec.getGroups().iterator().next()).getName());
		assertNull(sec.getUser("bob", "%"));
		// Once the removal is applied, bob's login is refused, which shows up as null metadata.
		assertNull(connect("bob", "pw").getDataBaseMetaData());
		assertFalse(sec.removeGroup("nothing"));
		assertTrue(sec.removeGroup("operators"));
		sec.apply();
		sec.refresh();
		assertTrue(sec.getGroups().isEmpty());
	}
}
