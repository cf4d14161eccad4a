/*
 * Holds the id, name and remark of one database the server lists; the constructor sets them, and
 * after that they are only read.
 */
package lanvorio.net;

/**
 * One database that the server lists.
 */
public class OPDB {
	private int id;
	private String name;
	private String remark;

	public OPDB(int id, String name, String remark) {
		this.id = id;
		this.name = name;
		this.remark = remark;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getRemark() {
		return remark;
	}
}
