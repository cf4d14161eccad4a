/*
 * Holds one group of the security state together with a change log of OPSecurityProtocol bits.
 * Renaming sets the update bit; trash saves the log and replaces it with only the delete bit, and
 * recall restores the saved log, so a deletion can be undone before it is applied.
 */
package lanvorio.net.security;

class OPGroup implements Group {
	private int id;
	private String name;
	private int error;

	private int change_log;
	private int saved_log;

	OPGroup(int i, String n, int log) {
		id = i;
		name = n;
		change_log = log;
		saved_log = 0;
	}

	void clone(OPGroup g) {
		id = g.id;
		name = g.name;
		change_log = g.change_log;
		saved_log = g.saved_log;
		error = g.error;
	}

	public int getId() {
		return id;
	}

	int getRawId() {
		return id;
	}

	public String getName() {
		return name;
	}

	void setName(String n) {
		name = n;
		change_log |= OPSecurityProtocol.LOG_UPDATE;
	}

	public void setError(int e) {
		error = e;
	}

	public int getError() {
		return error;
	}

	void setLog(int l) {
		change_log = l;
	}

	int getLog() {
		return change_log;
	}

	void trash() {
		saved_log = change_log;
		change_log = OPSecurityProtocol.LOG_DELETE;
	}

	void recall() {
		change_log = saved_log;
	}

	boolean isDelete() {
		return (change_log & OPSecurityProtocol.LOG_DELETE) != 0;
	}
}
