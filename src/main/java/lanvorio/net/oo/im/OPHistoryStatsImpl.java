/*
 * Indexes statistics sets by key and start time and keeps a sorted list of all distinct start
 * times. setData replaces everything and must run before the getters.
 */
package lanvorio.net.oo.im;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.Vector;

import lanvorio.net.oo.OPHistoryStats;
import lanvorio.net.oo.OPStats;

public class OPHistoryStatsImpl<KT> implements OPHistoryStats<KT> {

	Map<KT, Map<Date, OPStats>>		mapKey2mapDate2OPStats;
	List<Date>						beginnings;

	@Override
	public List<Date> getBeginnings() {
		return beginnings;
	}

	@Override
	public OPStats getStats(KT key, Date beginning) {
		Map<Date, OPStats> m = mapKey2mapDate2OPStats.get(key);
		OPStats stats = null;
		if (m != null) {
			stats = m.get(beginning);
		}
		return stats;
	}

	public void setData(Map<KT, OPStats[]> data) {
		TreeSet<Date> bs = new TreeSet<Date>();
		mapKey2mapDate2OPStats = new HashMap<KT, Map<Date, OPStats>>();
		for (KT key : data.keySet()) {
			OPStats[] s = data.get(key);
			Map<Date, OPStats> m = new HashMap<Date, OPStats>();
			mapKey2mapDate2OPStats.put(key, m);
			// Each array must be non-null or this loop throws; a key with an empty array still
			// gets an empty map, and a repeated start time keeps the last entry.
			for (OPStats a : s) {
				Date d = a.getBeginning();
				bs.add(d);
				m.put(d, a);
			}
		}
		beginnings = new Vector<Date>(bs);
	}

}
