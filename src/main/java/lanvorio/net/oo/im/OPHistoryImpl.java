/*
 * Holds history samples for many points, keyed by point and then by sample time, together with a
 * sorted set of every time seen. getDates serves a list copy of that set, cached in dateList and
 * dropped whenever the set gains a date. Samples arrive in bulk through setData or one at a time
 * through putData. Each point keeps at most one sample per time.
 */
package lanvorio.net.oo.im;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

import lanvorio.net.oo.OPBlock;
import lanvorio.net.oo.OPData;
import lanvorio.net.oo.OPHistory;

public class OPHistoryImpl<KeyType> implements OPHistory<KeyType> {

	Map<KeyType, Map<Date, OPData>>	data		= new HashMap<KeyType, Map<Date, OPData>>();
	TreeSet<Date>					dateSet		= new TreeSet<Date>();
	/**
	 * Null means the list must be rebuilt from dateSet on the next getDates call.
	 */
	List<Date>						dateList	= null;

	public Map<KeyType, OPBlock[]> getMapPN2OPHisData() {
		Map<KeyType, OPBlock[]> mapPN2OPHisData = new HashMap<KeyType, OPBlock[]>();
		for (KeyType pointName : data.keySet()) {
			Map<Date, OPData> byDate = data.get(pointName);
			// The arrays follow HashMap order, so blocks are not sorted by time.
			OPBlock[] blocks = byDate.values().toArray(new OPBlock[0]);
			mapPN2OPHisData.put(pointName, blocks);
		}
		return mapPN2OPHisData;
	}

	/**
	 * Replaces all content. Blocks are rewrapped as OPDataImpl so TM yields their date. Blocks with equal TM collapse to the last one. A block that throws is printed and
	 * skipped.
	 */
	public void setData(Map<KeyType, OPBlock[]> value) {
		data.clear();
		dateSet.clear();
		dateList = null;
		for (KeyType key : value.keySet()) {
			OPBlock[] blocks = value.get(key);
			Map<Date, OPData> m = new HashMap<Date, OPData>();
			if (blocks != null) {
				for (int i = 0; i < blocks.length; i++) {
					try {
						OPBlock b = blocks[i];
						OPMetadataImpl metadata = (OPMetadataImpl) b.getMetadata();
						OPDataImpl copy = new OPDataImpl();
						copy.setMetadata(metadata);
						copy.setBytes(b.getBytes());
						Date d = copy.getDateTime();
						m.put(d, copy);
						dateSet.add(d);
					} catch (Exception e) {
						e.printStackTrace();
					}
					dateList = null;
				}
			}
			data.put(key, m);
		}
	}

	/**
	 * 如果不存在返回null 如果存在返回对象
	 */
	@Override
	public OPData getData(KeyType pointNumber, Date dateTime) {
		if (pointNumber == null || dateTime == null) {
			return null;
		}
		Map<Date, OPData> map = data.get(pointNumber);
		if (map != null) {
			return map.get(dateTime);
		}
		return null;
	}

	/**
	 * 键或数据为null时不插入。
	 *
	 */
	@Override
	public void putData(KeyType pointNumber, OPData opData) {
		if (pointNumber == null || opData == null) {
			return;
		}
		Map<Date, OPData> map = data.get(pointNumber);
		if (map == null) {
			map = new HashMap<Date, OPData>();
		}
		// A second sample with the same time replaces the first for that point.
		map.put(opData.getDateTime(), opData);
		data.put(pointNumber, map);
		// TreeSet.add returns false for a known date, so the cache survives unless the set grew.
		if (dateSet.add(opData.getDateTime())) {
			dateList = null;
		}
	}

	@Override
	public List<Date> getDates() {
		if (dateList == null) {
			// The cached list itself is returned, so callers share it until the next rebuild.
			dateList = new Vector<Date>(dateSet);
		}
		return dateList;
	}

	@Override
	public Set<KeyType> getKeys() {
		return data.keySet();
	}

	@Override
	public String toString() {
		String str = super.toString() + "\n";
		for (KeyType key : data.keySet()) {
			// Rows are printed per point in ascending time, skipping times that point lacks.
			for (Date d : getDates()) {
				OPData dt = data.get(key).get(d);
				if (dt != null) {
					str += key + "\t" + d.getTime() + "\t" + dt.getValue() + "\n";
				}
			}
		}
		return str;
	}

	@Override
	public int getDataCount() {
		int count = 0;
		for (KeyType key : data.keySet()) {
			count += data.get(key).entrySet().size();
		}
		return count;
	}
}
