/*
 * Identifies a point by an int id, by a name, or by both. isName reports whether a name was set,
 * and a name-only key keeps id at 0. The factory methods build one single-field key per array
 * element, in the same order.
 */
package lanvorio.net.common;

public class OPPrimeKey {
	public static final int DEFAULT_DB_ID = 0;

	public int id;

	public String name;

	public OPPrimeKey(int id) {
		this.id = id;
	}

	public OPPrimeKey(String name) {
		this.name = name;
	}

	public OPPrimeKey(int id, String name) {
		super();
		this.id = id;
		this.name = name;
	}

	public boolean isName() {
		return name != null;
	}

	public String toString() {
		return "[ id:" + id + ",name:" + name + "]";
	}

	public static final OPPrimeKey[] createOPPrimeKeys(String[] names) {
		OPPrimeKey[] pks = new OPPrimeKey[names.length];
		for (int i = 0; i < names.length; ++i) {
			pks[i] = new OPPrimeKey(names[i]);
		}
		return pks;
	}

	public static OPPrimeKey[] createOPPrimeKeys(int[] ids) {
		OPPrimeKey[] pks = new OPPrimeKey[ids.length];
		for (int i = 0; i < ids.length; ++i) {
			pks[i] = new OPPrimeKey(ids[i]);
		}
		return pks;
	}
}
