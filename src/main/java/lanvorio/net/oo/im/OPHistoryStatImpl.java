/*
 * Indexes statistics by key and start time and keeps a sorted list of every distinct start time
 * across all keys. setData must run before the getters: until then getBeginnings returns null and
 * getStat throws.
 */
package lanvorio.net.oo.im;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.Vector;

import lanvorio.net.oo.OPHistoryStat;
import lanvorio.net.oo.OPStat;

public class OPHistoryStatImpl<KT> implements OPHistoryStat<KT> {

	List<Date>					beginnings;
	Map<KT, Map<Date, OPStat>>	mapKey2mapDate2OPStat;

	@Override
	public List<Date> getBeginnings() {
		return beginnings;
	}

	@Override
	public OPStat getStat(Object key, Date beginning) {
		Map<Date, OPStat> m = mapKey2mapDate2OPStat.get(key);
		OPStat stat = null;
		if (m != null) {
			stat = m.get(beginning);
		}
		return stat;
	}

	public void setData(Map<KT, OPStat[]> data) {
		mapKey2mapDate2OPStat = new HashMap<KT, Map<Date, OPStat>>();
		TreeSet<Date> bs = new TreeSet<Date>();
		for (KT key : data.keySet()) {
			OPStat[] s = data.get(key);
			// Keys mapped to a null array are left out, so getStat returns null for them.
			if (s != null) {
				Map<Date, OPStat> m = new HashMap<Date, OPStat>();
				mapKey2mapDate2OPStat.put(key, m);
				for (OPStat a : s) {
					Date d = a.getTime();
					bs.add(d);
					m.put(d, a);
				}
			}
		}
		beginnings = new Vector<Date>(bs);
	}

}
