/*
 * Checks history and statistics reads and writes on OPConnect, plus
 * HistoryTranslate.getDataByTime. Before each test the AX point A and the DX point D get their
 * samples through current-value updates, and those writes are the only history the reads start
 * from. Modes and intervals go in as plain ints, and the asserts pin what each mode returns for
 * the same samples. TM values are in seconds while Date and getTime are in milliseconds, so the
 * helpers convert between them.
 */
package lanvorio.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

/** History and statistics, jobs 10-13, through OPConnect, and HistoryTranslate (job 28). */
public class HistoryTest extends StandInCase {
	private static final String A = "W3.N1.A", D = "W3.N1.D";
	private OPStaticInfo a, d;

	private static Date at(int seconds) {
		// The long multiply keeps large second counts from overflowing int; 1020 gives 1020000 ms.
		return new Date(seconds * 1000L);
	}

	private static double[] values(OPHisData[] h) {
		double[] v = new double[h.length];
		for (int i = 0; i < h.length; i++)
			v[i] = h[i].getAV();
		return v;
	}

	private static long[] times(OPHisData[] h) {
		long[] t = new long[h.length];
		for (int i = 0; i < h.length; i++)
			t[i] = h[i].getTime() / 1000;
		return t;
	}

	/** A: 10 at 1000 s, 20 at 1020 s, 60 at 1025 s; D: 0 at 1000 s, 1 at 1010 s. */
	@Before
	public void writeValues() throws Exception {
		OPNode n = node("n1");
		a = point(n, "a", "AX");
		d = point(n, "d", "DX");
		con.updatePointDynamicData(a.getID(), value("AX", 1000, 10));
		con.updatePointDynamicData(a.getID(), value("AX", 1020, 20));
		con.updatePointDynamicData(a.getID(), value("AX", 1025, 60));
		con.updatePointDynamicData(d.getID(), value("DX", 1000, 0));
		con.updatePointDynamicData(d.getID(), value("DX", 1010, 1));
	}

	@Test
	public void readsRawSpanAndPlotHistory() throws Exception {
		// Mode 0 returns the stored samples inside the range, both ends included, so 1025 s is
		// left out; the unknown name maps to null.
		Map<String, OPHisData[]> raw = con.getPointHistorys(new String[] { A, D, "W3.N1.X" }, at(1000), at(1020), 0, 1);
		assertArrayEquals(new long[] { 1000, 1020 }, times(raw.get(A)));
		assertArrayEquals(new double[] { 0, 1 }, values(raw.get(D)), 0);
		assertNull(raw.get("W3.N1.X"));

		OPHisData[] span = con.getPointHistory(A, at(995), at(1030), 1, 5);
		// Mode 1 with step 5 yields 8 points from 995 to 1030. Before the first sample it holds
		// 10, and between samples it is linear, so 1005 gives 10 + (20 - 10) * 5 / 20 = 12.5.
		// After 1025 it holds 60.
		assertArrayEquals(new long[] { 995, 1000, 1005, 1010, 1015, 1020, 1025, 1030 }, times(span));
		assertArrayEquals(new double[] { 10, 10, 12.5, 15, 17.5, 20, 60, 60 }, values(span), 0);
		// The DX point steps rather than interpolates: 1005 still gives 0.
		assertArrayEquals(new double[] { 0, 0, 1 }, values(con.getPointHistory(D, at(1000), at(1010), 1, 5)), 0);

		// Mode 2 with a 20 s interval gives back all three stored values, while mode 3 gives null.
		assertArrayEquals(new double[] { 10, 20, 60 }, values(con.getPointHistory(A, at(1000), at(1029), 2, 20)), 0);
		assertNull(con.getPointHistory(A, at(1000), at(1029), 3, 20));
	}

	@Test
	public void readsHistoryPerPointRangeAndByTime() throws Exception {
		// Each point has its own range: A over 1020-1030 gets 20 and 60, and D over 1000-1005 gets
		// only the 0 at 1000.
		Map<String, OPHisData[]> h = con.getPointHistorys(new String[] { A, D }, new Date[] { at(1020), at(1000) },
				new Date[] { at(1030), at(1005) }, 0, 1);
		assertArrayEquals(new double[] { 20, 60 }, values(h.get(A)), 0);
		assertArrayEquals(new double[] { 0 }, values(h.get(D)), 0);

		Map<String, Map<Long, OPHisData>> byTime = con.getPointHistorys2(new String[] { A }, at(1000), at(1030), 0, 1);
		// The inner map is keyed by time in milliseconds.
		assertEquals(60, byTime.get(A).get(1025000L).getAV(), 0);

		// 1015.4 s gives 17.5, the value at whole second 1015, not the 17.7 that linear
		// interpolation at 1015.4 would give.
		assertEquals(17.5, con.getPointHistoryValue(A, new Date(1015400)).getAV(), 0);
		Map<String, OPHisData> now = con.getPointHistorys(new String[] { A, D }, at(1010));
		assertEquals(15, now.get(A).getAV(), 0);
		assertEquals(1, now.get(D).getAV(), 0);
	}

	@Test
	public void writesHistory() throws Exception {
		OPHisData h1 = con.createHisData("AX"), h2 = con.createHisData("AX");
		h1.putValue("TM", 1020);
		h1.putValue("AV", 25);
		h2.putValue("TM", 1040);
		h2.putValue("AV", 70);
		Map<String, OPHisData[]> m = new LinkedHashMap<String, OPHisData[]>();
		m.put(A, new OPHisData[] { h1, h2 });
		m.put("W3.N1.X", new OPHisData[] { h1 });
		// Inserting at 1020 replaces the existing 20 with 25; the LinkedHashMap fixes the order so
		// the unknown X is index 1, with 4001.
		assertArrayEquals(new int[] { 0, 4001 }, con.insertPointHistorys(m));
		assertArrayEquals(new double[] { 10, 25, 60, 70 }, values(con.getPointHistory(A, at(0), at(2000), 0, 1)), 0);

		// An AX sample written to the DX point gives 4004.
		assertEquals(4004, con.updatePointHistory(D, new OPHisData[] { h1 }));
		// Reusing h1 after changing AV turns the 1020 value into 30.
		h1.putValue("AV", 30);
		assertArrayEquals(new int[] { 0 }, con.updatePointHistorys(java.util.Collections.singletonMap(A, new OPHisData[] { h1 })));
		assertEquals(30, con.getPointHistoryValue(A, at(1020)).getAV(), 0);
	}

	@Test
	public void deletesHistory() throws Exception {
		// The range is in milliseconds with both ends included: 1020 and 1025 go, only 1000 stays.
		assertEquals(0, con.deletePointHistorys(new OPHisDeleteDelegate(A, 1001000, 1025000)));
		assertArrayEquals(new long[] { 1000 }, times(con.getPointHistory(A, at(0), at(2000), 0, 1)));
		assertArrayEquals(new int[] { 4001 }, con.deletePointHistorys(new OPHisDeleteDelegate[] { new OPHisDeleteDelegate("W3.X.Y", 0, 1) }));
	}

	@Test
	public void readsStatistics() throws Exception {
		// For the one 30 s window: 600 = 10*20 + 20*5 + 60*5, with each value held until the next;
		// 60 and 10 are the max and min; 20 = 600/30; 30 is the plain mean of 10, 20 and 60;
		// 1400/3 = (400 + 100 + 900)/3, the squared deviations from 30.
		double[] expected = { 600, 60, 10, 20, 30, 1400 / 3.0 };
		for (int mode = 8; mode <= 13; mode++) {
			OPStatData[] s = con.getPointStat(A, at(1000), at(1030), mode, 30);
			assertEquals(1, s.length);
			assertEquals(1000000, s[0].getTime());
			assertEquals("mode " + mode, expected[mode - 8], s[0].getValue(), 1e-9);
		}
		OPStatData[] windows = con.getPointStats(new String[] { A }, at(1000), at(1030), 15, 15).get(A);
		// Two 15 s windows start at 1000 and 1015. The second holds only 20 and 60: 20*5 + 60*5 =
		// 400. Its 40 is both their plain mean and 400 over the 10 s they span, and its variance
		// is ((20-40)^2 + (60-40)^2)/2 = 400.
		assertEquals(2, windows.length);
		OPSumStatData w = (OPSumStatData) windows[1];
		assertEquals(1015000, w.getTime());
		assertEquals(400, w.getSum(), 0);
		assertEquals(40, w.getAvg(), 0);
		assertEquals(40, w.getCavg(), 0);
		assertEquals(400, w.getVariance(), 0);
		assertEquals(1025000, w.getMaxTime());
		assertEquals(1020000, w.getMinTime());
		assertEquals(10, ((OPSumStatData) windows[0]).getMax(), 0);
		// Mode 2 is not a statistic mode here and yields null.
		assertNull(con.getPointStat(A, at(1000), at(1030), 2, 30));
	}

	@Test
	public void translatesHistoryToAnyTime() throws Exception {
		OPHisData[] a = con.getPointHistory(A, at(0), at(2000), 0, 1);
		OPHisData[] d = con.getPointHistory(D, at(0), at(2000), 0, 1);
		// 1010000 ms falls between 1000 and 1020 s and gives an interpolated 15 stamped at 1010 s.
		assertEquals(15, HistoryTranslate.getDataByTime(1010000, a).getAV(), 0);
		assertEquals(1010, HistoryTranslate.getDataByTime(1010000, a).getTime() / 1000);
		assertEquals(0, HistoryTranslate.getDataByTime(1005000, d).getAV(), 0);
		// Half a second after the 1020 s sample, the sample object itself is returned. A time
		// before the first sample gives the first sample, and a time after the last gives null.
		assertEquals(a[1], HistoryTranslate.getDataByTime(1020500, a));
		assertEquals(a[0], HistoryTranslate.getDataByTime(10000, a));
		assertNull(HistoryTranslate.getDataByTime(1030000, a));
	}
}
