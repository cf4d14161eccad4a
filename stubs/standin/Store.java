/*
 * Part of the server stand-in (see StandInServer): the one database "W3" it holds, with its nodes
 * and points, their current values, history and alarms, and the answers computed from them.
 */
package standin;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import standin.Templates.Field;
import standin.Templates.Template;

final class Store {
	static final int UNKNOWN_REQUEST = 3001, BAD_LOGIN = 3002, NOT_FOUND = 4001, EXISTS = 4002, NO_PARENT = 4003,
			BAD_RECORD = 4004;

	/** An answer the store refuses, with the error code the reply carries. */
	static final class Refusal extends Exception {
		final int code;

		Refusal(int code) {
			super("error " + code);
			this.code = code;
		}
	}

	static final class Obj {
		final int template;
		byte[] record;
		String ex;
		byte[] value;
		final TreeMap<Integer, byte[]> history = new TreeMap<Integer, byte[]>();
		Alarm alarm;

		Obj(int template, byte[] record, String ex) {
			this.template = template;
			this.record = record;
			this.ex = ex;
		}

		Template tpl() {
			return Templates.get(template);
		}

		int num(String field) {
			return (int) Templates.number(record, tpl().field(field));
		}

		int id() {
			return num("ID");
		}

		int parent() {
			return template == Templates.DATABASE ? -1 : num("ND");
		}

		String name() {
			return Templates.text(record, tpl().field("PN"));
		}

		double limit(String field) {
			return Templates.number(record, tpl().field(field));
		}
	}

	static final class Alarm {
		int time, t1, t2, point, status;
		double value;
		int type;
	}

	final TreeMap<Integer, Obj> objects = new TreeMap<Integer, Obj>();
	final List<Alarm> alarms = new ArrayList<Alarm>();
	final int started = (int) (System.currentTimeMillis() / 1000);
	private int nextId = 1025;

	Store() {
		Template t = Templates.get(Templates.DATABASE);
		Obj db = new Obj(t.id, new byte[t.staticLength], "");
		setText(db, "PN", "W3");
		setText(db, "ED", "stand-in database");
		objects.put(0, db);
	}

	private static void setText(Obj o, String field, String s) {
		Field f = o.tpl().field(field);
		byte[] b = s.getBytes(Templates.CHARSET);
		for (int i = 0; i < f.length; i++)
			o.record[f.offset + i] = i < b.length ? b[i] : 0;
	}

	// ---- names and children ----

	Obj byName(String name) {
		String[] parts = name.split("\\.");
		Obj o = objects.get(0);
		if (!parts[0].equalsIgnoreCase(o.name()) || parts.length > 3)
			return null;
		for (int i = 1; i < parts.length && o != null; i++)
			o = child(o.id(), parts[i]);
		return o;
	}

	Obj child(int parent, String name) {
		for (Obj o : objects.values())
			if (o.parent() == parent && o.name().equalsIgnoreCase(name))
				return o;
		return null;
	}

	List<Obj> children(Obj parent) {
		List<Obj> list = new ArrayList<Obj>();
		for (Obj o : objects.values())
			if (o.parent() == parent.id())
				list.add(o);
		return list;
	}

	String globalName(Obj o) {
		return o.template == Templates.DATABASE ? o.name() : globalName(objects.get(o.parent())) + "." + o.name();
	}

	// ---- static records ----

	/** Checks that the object's parent exists and fits it and that its name is new there; names are kept upper-case. */
	private void place(Obj o, Obj self) throws Refusal {
		String name = o.name().trim();
		if (name.isEmpty() || name.contains("."))
			throw new Refusal(BAD_RECORD);
		setText(o, "PN", name.toUpperCase());
		Obj parent = objects.get(o.parent());
		boolean fits = parent != null && (o.template == Templates.NODE ? parent.template == Templates.DATABASE
				: parent.template == Templates.NODE);
		if (!fits)
			throw new Refusal(NO_PARENT);
		Obj same = child(parent.id(), name);
		if (same != null && same != self)
			throw new Refusal(EXISTS);
	}

	Obj insert(int template, byte[] record, String ex) throws Refusal {
		if (template == Templates.DATABASE)
			throw new Refusal(BAD_RECORD);
		Obj o = new Obj(template, record, ex);
		place(o, null);
		int id = o.id();
		if (id == 0)
			id = nextId;
		else if (objects.containsKey(id))
			throw new Refusal(EXISTS);
		nextId = Math.max(nextId, id + 1);
		Templates.putNumber(record, o.tpl().field("ID"), id);
		objects.put(id, o);
		return o;
	}

	/** Finds the object by its ID; it may get another name or parent, not another template. */
	Obj update(int template, byte[] record, String ex) throws Refusal {
		Obj old = objects.get(new Obj(template, record, ex).id());
		if (old == null || old.template == Templates.DATABASE)
			throw new Refusal(NOT_FOUND);
		if (old.template != template)
			throw new Refusal(BAD_RECORD);
		place(new Obj(template, record, ex), old);
		old.record = record;
		old.ex = ex;
		return old;
	}

	/** Finds the object by parent and name and replaces its record, keeping its ID. */
	Obj modify(int template, byte[] record, String ex) throws Refusal {
		Obj sent = new Obj(template, record, ex);
		Obj old = child(sent.parent(), sent.name());
		if (old == null || old.template == Templates.DATABASE)
			throw new Refusal(NOT_FOUND);
		if (old.template != template)
			throw new Refusal(BAD_RECORD);
		Templates.putNumber(record, sent.tpl().field("ID"), old.id());
		setText(sent, "PN", old.name());
		old.record = record;
		old.ex = ex;
		return old;
	}

	/** Deletes a node with its points, or a point; the database stays. */
	void delete(Obj o) throws Refusal {
		if (o.template == Templates.DATABASE)
			throw new Refusal(BAD_RECORD);
		for (Obj c : children(o))
			delete(c);
		objects.remove(o.id());
		for (Iterator<Alarm> i = alarms.iterator(); i.hasNext();)
			if (i.next().point == o.id())
				i.remove();
	}

	// ---- current values ----

	static int tm(byte[] value) {
		return ByteBuffer.wrap(value).getInt(0);
	}

	static double av(Obj p, byte[] value) {
		return Templates.number(value, p.tpl().field("AV"));
	}

	/** A dynamic record of the point's type: TM, AS and AV. */
	static byte[] record(Obj p, int tm, int as, double av) {
		byte[] r = new byte[p.tpl().dynamicLength];
		ByteBuffer.wrap(r).putInt(0, tm).putShort(4, (short) as);
		Templates.putNumber(r, p.tpl().field("AV"), av);
		return r;
	}

	/** The current value; a point never written answers its IV with TM 0 and the timeout bit. */
	byte[] value(Obj p) {
		return p.value != null ? p.value : record(p, 0, 0x8000, p.limit("IV"));
	}

	/** Keeps the value, appends it to history, moves the point's alarm; lastTime also sets CT. */
	void write(Obj p, byte[] value, boolean lastTime) {
		p.value = value;
		p.history.put(tm(value), value);
		if (lastTime)
			Templates.putNumber(p.record, p.tpl().field("CT"), tm(value));
		checkAlarm(p, value);
	}

	// ---- history ----

	/** A range whose to comes before its from holds no records. */
	List<byte[]> raw(Obj p, int from, int to) {
		if (from > to)
			return new ArrayList<byte[]>();
		return new ArrayList<byte[]>(p.history.subMap(from, true, to, true).values());
	}

	/**
	 * One record at from, from + interval, ... up to to: the stored one at that time, else for AX
	 * and R8 the value interpolated between the records around it and for the other types the
	 * earlier record's value; before the first or after the last record, the nearest one.
	 */
	List<byte[]> span(Obj p, int from, int to, int interval) {
		List<byte[]> list = new ArrayList<byte[]>();
		if (p.history.isEmpty())
			return list;
		for (long t = from; t <= to; t += interval) {
			Map.Entry<Integer, byte[]> before = p.history.floorEntry((int) t), after = p.history.ceilingEntry((int) t);
			byte[] near = before != null ? before.getValue() : after.getValue();
			double v = av(p, near);
			boolean analog = p.template == Templates.AX || p.template == Templates.R8;
			if (analog && before != null && after != null && before.getKey() < t) {
				double v2 = av(p, after.getValue());
				v += (v2 - v) * (t - before.getKey()) / (after.getKey() - before.getKey());
			}
			list.add(record(p, (int) t, ByteBuffer.wrap(near).getShort(4), v));
		}
		return list;
	}

	/** The records of each interval window [s, s + interval) within [from, to], window by window (interval >= 1). */
	private List<List<byte[]>> windows(Obj p, int from, int to, int interval) {
		List<List<byte[]>> windows = new ArrayList<List<byte[]>>();
		for (long s = from; s <= to; s += interval) {
			long e = Math.min(s + interval - 1, to);
			windows.add(new ArrayList<byte[]>(p.history.subMap((int) s, true, (int) e, true).values()));
		}
		return windows;
	}

	/** For each interval window, its records with the least and the greatest AV, in time order. */
	List<byte[]> plot(Obj p, int from, int to, int interval) {
		List<byte[]> list = new ArrayList<byte[]>();
		for (List<byte[]> w : windows(p, from, to, interval)) {
			if (w.isEmpty())
				continue;
			byte[] min = w.get(0), max = w.get(0);
			for (byte[] r : w) {
				if (av(p, r) < av(p, min))
					min = r;
				if (av(p, r) > av(p, max))
					max = r;
			}
			list.add(tm(min) <= tm(max) ? min : max);
			if (min != max)
				list.add(tm(min) <= tm(max) ? max : min);
		}
		return list;
	}

	/**
	 * One figure set per interval window that holds records, timed at the window's start; the
	 * status is the last record's AS. Each record's value holds from its TM until the next record,
	 * the last one until the window's end (or to, if that comes first):
	 * flow (sum) = the sum of value x held seconds; avg = flow / seconds held (cavg when none);
	 * cavg = arithmetic mean of the values; variance = mean square deviation from cavg; max and min
	 * with the time of the last record holding them.
	 */
	List<double[]> stats(Obj p, int from, int to, int interval) {
		List<double[]> list = new ArrayList<double[]>();
		long start = from;
		for (List<byte[]> w : windows(p, from, to, interval)) {
			long end = Math.min(start + interval, to);
			if (!w.isEmpty()) {
				double flow = 0, sum = 0, max = av(p, w.get(0)), min = max, maxTime = 0, minTime = 0;
				for (int i = 0; i < w.size(); i++) {
					double v = av(p, w.get(i));
					long next = i + 1 < w.size() ? tm(w.get(i + 1)) : Math.max(end, tm(w.get(i)));
					flow += v * (next - tm(w.get(i)));
					sum += v;
					if (v >= max) {
						max = v;
						maxTime = tm(w.get(i));
					}
					if (v <= min) {
						min = v;
						minTime = tm(w.get(i));
					}
				}
				double cavg = sum / w.size(), variance = 0;
				for (byte[] r : w)
					variance += (av(p, r) - cavg) * (av(p, r) - cavg) / w.size();
				long held = Math.max(end, tm(w.get(w.size() - 1))) - tm(w.get(0));
				double status = ByteBuffer.wrap(w.get(w.size() - 1)).getShort(4);
				list.add(new double[] { start, status, flow, max, min, maxTime, minTime, held > 0 ? flow / held : cavg,
						cavg, variance });
			}
			start += interval;
		}
		return list;
	}

	void deleteHistory(Obj p, int from, int to) {
		if (from <= to)
			p.history.subMap(from, true, to, true).clear();
	}

	// ---- alarms ----

	/**
	 * Where LC is not 0, a value above HL raises a high alarm and one below LL a low alarm (status
	 * bits 7 alarm, 3 high, 2 low); above ZH (when ZH > HL) or below ZL (when ZL < LL) it is of the
	 * second level (bit 4). The alarm ends when a value comes back inside.
	 */
	private void checkAlarm(Obj p, byte[] value) {
		if (p.num("LC") == 0)
			return;
		double v = av(p, value);
		double hl = p.limit("HL"), ll = p.limit("LL"), zh = p.limit("ZH"), zl = p.limit("ZL");
		boolean high = v > hl, low = v < ll;
		boolean second = high && zh > hl && v > zh || low && zl < ll && v < zl;
		int status = (high || low ? 0x80 : 0) | (second ? 0x10 : 0) | (high ? 0x08 : 0) | (low ? 0x04 : 0);
		Alarm a = p.alarm;
		if (status != 0 && (a == null || a.status != status)) {
			if (a == null) {
				a = p.alarm = new Alarm();
				a.t1 = tm(value);
				a.point = p.id();
				a.type = p.template - Templates.AX;
				alarms.add(a);
			}
			a.status = status;
			a.time = tm(value);
			a.value = v;
		} else if (status == 0 && a != null) {
			a.t2 = a.time = tm(value);
			p.alarm = null;
		}
	}

	/** Alarms of the scope (the database: all; a node: its points; a point: itself), on now or on within [from, to]. */
	List<Alarm> alarms(Obj scope, boolean range, int from, int to) {
		List<Alarm> list = new ArrayList<Alarm>();
		for (Alarm a : alarms) {
			Obj p = objects.get(a.point);
			boolean in = scope.template == Templates.DATABASE || p == scope || p.parent() == scope.id();
			boolean when = range ? a.t1 <= to && (a.t2 == 0 || a.t2 >= from) : a.t2 == 0;
			if (in && when)
				list.add(a);
		}
		return list;
	}
}
