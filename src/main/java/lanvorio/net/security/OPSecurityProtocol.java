/*
 * Keeps a local copy of a server's users and groups, edits it offline and writes the changes back.
 * refresh loads groups, then users, then each user's per-scheme access, reusing objects already
 * held under the same key. The add, remove and update methods only change the maps and set log
 * bits on each entry. apply turns those bits into batched delete, insert and update requests and
 * clears the bits of entries the server accepted. isSynchronized is false until the first refresh
 * and afterwards reports whether any entry still has pending bits.
 */
package lanvorio.net.security;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import lanvorio.net.OPNetConst;
import lanvorio.net.exception.io.UsersException;

public class OPSecurityProtocol implements Security {
	/**
	 * Privilege bits, each a distinct power of two, so a set of rights is an OR of them, e.g.
	 * SELECT_ACL|INSERT_ACL = 5.
	 */
	public static final int SELECT_ACL = 1;
	public static final int UPDATE_ACL = 2;
	public static final int INSERT_ACL = 4;
	public static final int DELETE_ACL = 8;
	public static final int READ_ACL = 16;
	public static final int WRITE_ACL = 32;
	public static final int CREATE_ACL = 64;
	public static final int DROP_ACL = 128;
	public static final int ALTER_ACL = 256;
	public static final int GRANT_ACL = 512;
	public static final int RELOAD_ACL = 1024;
	public static final int SHUTDOWN_ACL = 2048;
	public static final int LOG_ACL = 4096;
	
	/**
	 * Change-log bits ORed into each user's or group's log; apply decides what to send from them.
	 */
	public static final int LOG_NONE = 0;
	public static final int LOG_DELETE = 1;
	public static final int LOG_INSERT = 2;
	public static final int LOG_UPDATE = 4;
	public static final int LOG_ACCESS = 8;

	/**
	 * Upper-case digits that octet2hex indexes with each nibble.
	 */
	public static final byte[] _dig_vec_upper = {
		'0', '1', '2', '3', '4', '5', '6', '7',
		'8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

	/**
	 * Users keyed by "name@host" (getFullName); groups are keyed by plain name.
	 */
	private Hashtable userList = new Hashtable();
	private Hashtable groupList = new Hashtable();

	/**
	 * Raised by addGroup and lowered by removeGroup; addGroup refuses once it reaches 32.
	 */
	private int groupSize = 0;
	
	private SecurityImpl server;

	/**
	 * Set at the end of refresh; until then isSynchronized reports false.
	 */
	private boolean sync = false;

	private String currentUser;
	private String clientAddress;

	/**
	 * user is the name the connection logged in with, clientAddress the address the server saw it
	 * from (null when unknown).
	 */
	public OPSecurityProtocol(DataInputStream dis, DataOutputStream dos, String user, String clientAddress) {
		// All refresh and apply traffic goes over these two streams.
		server = new SecurityImpl(dis, dos);
		currentUser = user;
		this.clientAddress = clientAddress;
	}

	public boolean isSynchronized() {
		if(sync == false)
			return sync;
		// ORs every entry's log, so one pending bit anywhere, e.g. a user with LOG_ACCESS (8),
		// makes change 8 and the result false.
		int change = 0;
		Enumeration e = groupList.elements();
		while(e.hasMoreElements())
			change |= ((OPGroup)e.nextElement()).getLog();
		e = userList.elements();
		while(e.hasMoreElements())
			change |= ((OPUser)e.nextElement()).getLog();
		return change == 0;
	}

	public void refresh() throws SecurityException, IOException, UsersException {
		System.out.println("Security.refresh ... ");
		Vector list = new Vector();
		server.processGroup(OPNetConst.REQUEST_CMD_SELECT, list);		
		Hashtable gl = new Hashtable();
		for(Iterator ig = list.iterator(); ig.hasNext(); ) {
			OPGroup g = (OPGroup)ig.next();
			// An existing object under the same name takes the loaded fields, so references handed
			// out earlier keep pointing at a map entry.
			OPGroup og = (OPGroup)groupList.get(g.getName());
			if(og != null) {
				og.clone(g);
				g = og;
			}
			gl.put(g.getName(), g);
		}
		list.clear();
		groupList.clear();
		groupList = gl;
		
		server.processUser(OPNetConst.REQUEST_CMD_SELECT, list);
		Hashtable ul = new Hashtable();
		for(Iterator iu = list.iterator(); iu.hasNext(); ) {
			OPUser u = (OPUser)iu.next();
			OPUser ou = (OPUser)userList.get(u.getFullName());
			if(ou != null) {
				ou.clone(u);
				u = ou;
			}
			ul.put(u.getFullName(), u);
		}
		list.clear();
		userList.clear();
		userList = ul;
		
		// Access rows are matched to loaded users by full name; rows for unknown users are
		// skipped, so users must be loaded first.
		server.processACL(OPNetConst.REQUEST_CMD_SELECT, list);
		for(Iterator ia = list.iterator(); ia.hasNext(); ) {
			User u = (User)ia.next();
			OPUser ou = (OPUser)userList.get(u.getFullName());
			if(ou != null) {
				// Logging is off while loading; setAccess marks LOG_ACCESS, which setLog(LOG_NONE)
				// then wipes because these values came from the server.
				ou.debug(false);
				for(Iterator i = u.getAccessList().entrySet().iterator(); i.hasNext(); ) {
					Map.Entry e = (Map.Entry)i.next();
					ou.setAccess((String)e.getKey(), ((Integer)e.getValue()).intValue());
				}
				ou.setLog(LOG_NONE);
				ou.debug(true);
			}
		}
		
		sync = true;
	}
	
	public void apply() throws SecurityException, IOException {
		Vector deleteGroup = new Vector();
		Vector insertGroup = new Vector();
		Vector updateGroup = new Vector();
		Enumeration eg = groupList.elements();
		while(eg.hasMoreElements()) {
			OPGroup g = (OPGroup)eg.nextElement();
			// Each entry lands in one bucket only, delete before insert before update: a log of
			// LOG_INSERT|LOG_UPDATE (6) is sent as an insert.
			int log = g.getLog();
			if((log & LOG_DELETE) > 0)
				deleteGroup.add(g);
			else if((log & LOG_INSERT) > 0)
				insertGroup.add(g);
			else if((log & LOG_UPDATE) > 0)
				updateGroup.add(g);
		}
		if(deleteGroup.size() > 0) {
			server.processGroup(OPNetConst.REQUEST_CMD_DELETE, deleteGroup);
			for(Iterator i = deleteGroup.iterator(); i.hasNext(); ) {
				OPGroup g = (OPGroup)i.next();
				// Only entries the server accepted (error 0) leave the map or lose their bits;
				// failed ones stay pending for a later apply.
				if(g.getError() == 0)
					groupList.remove(g.getName());
			}
		}
		// Groups are all sent before any user request.
		if(insertGroup.size() > 0) {
			server.processGroup(OPNetConst.REQUEST_CMD_INSERT, insertGroup);
			for(Iterator i = insertGroup.iterator(); i.hasNext(); ) {
				OPGroup g = (OPGroup)i.next();
				if(g.getError() == 0)
					g.setLog(LOG_NONE);
			}
		}
		if(updateGroup.size() > 0) {
			server.processGroup(OPNetConst.REQUEST_CMD_UPDATE, updateGroup);
			for(Iterator i = updateGroup.iterator(); i.hasNext(); ) {
				OPGroup g = (OPGroup)i.next();
				if(g.getError() == 0)
					g.setLog(LOG_NONE);
			}
		}
		deleteGroup.clear();
		insertGroup.clear();
		updateGroup.clear();

		Vector deleteUser = new Vector();
		Vector insertUser = new Vector();
		Vector updateUser = new Vector();
		Vector updateACL = new Vector();
		Enumeration eu = userList.elements();
		while(eu.hasMoreElements()) {
			OPUser u = (OPUser)eu.nextElement();
			int log = u.getLog();
			if((log & LOG_DELETE) > 0)
				deleteUser.add(u);
			else if((log & LOG_INSERT) > 0) {
				insertUser.add(u);
				// The constructor always puts a "global" entry, so more than one entry means
				// per-scheme rights that need an ACL request after the insert.
				if(u.accessCount() > 1)
					updateACL.add(u);
			} else {
				if((log & LOG_UPDATE) > 0)
					updateUser.add(u);
				if((log & LOG_ACCESS) > 0)
					updateACL.add(u);
			}
		}
		if(deleteUser.size() > 0) {
			server.processUser(OPNetConst.REQUEST_CMD_DELETE, deleteUser);
			for(Iterator i = deleteUser.iterator(); i.hasNext(); ) {
				OPUser u = (OPUser)i.next();
				if(u.getError() == 0)
					userList.remove(u.getFullName());
			}
		}
		if(insertUser.size() > 0) {
			server.processUser(OPNetConst.REQUEST_CMD_INSERT, insertUser);
			for(Iterator i = insertUser.iterator(); i.hasNext(); ) {
				OPUser u = (OPUser)i.next();
				// Keeps only LOG_ACCESS, so the ACL request below still runs and clears it on its
				// own success.
				if(u.getError() == 0)
					u.setLog(u.getLog() & LOG_ACCESS);
			}
		}
		if(updateUser.size() > 0) {
			server.processUser(OPNetConst.REQUEST_CMD_UPDATE, updateUser);
			for(Iterator i = updateUser.iterator(); i.hasNext(); ) {
				OPUser u = (OPUser)i.next();
				if(u.getError() == 0)
					u.setLog(u.getLog() & LOG_ACCESS);
			}
		}
		if(updateACL.size() > 0) {
			server.processACL(OPNetConst.REQUEST_CMD_UPDATE, updateACL);
			for(Iterator i = updateACL.iterator(); i.hasNext(); ) {
				OPUser u = (OPUser)i.next();
				int error = 0;
				// Clears LOG_ACCESS only when every code in the user's error list is zero.
				for(Iterator ie = u.getErrorList().iterator(); ie.hasNext(); )
					error |= ((Integer)ie.next()).intValue();
				if(error == 0)
					u.setLog(u.getLog() & ~LOG_ACCESS);
			}
		}
	}
	
	/**
	 * Builds a new table on each call; it has the group privileges plus reload, shutdown and log.
	 */
	public Map getGlobalPrivileges() {
		Hashtable table = new Hashtable();
		table.put("select", new Integer(SELECT_ACL));
		table.put("update", new Integer(UPDATE_ACL));
		table.put("insert", new Integer(INSERT_ACL));
		table.put("delete", new Integer(DELETE_ACL));
		table.put("read",	new Integer(READ_ACL));
		table.put("write",	new Integer(WRITE_ACL));
		table.put("create", new Integer(CREATE_ACL));
		table.put("drop",	new Integer(DROP_ACL));
		table.put("alter",	new Integer(ALTER_ACL));
		table.put("grant",	new Integer(GRANT_ACL));
		table.put("reload", new Integer(RELOAD_ACL));
		table.put("shutdown", new Integer(SHUTDOWN_ACL));
		table.put("log", 	new Integer(LOG_ACL));
		return table;
	}

	public Map getGroupPrivileges() {
		Hashtable table = new Hashtable();
		table.put("select", new Integer(SELECT_ACL));
		table.put("update", new Integer(UPDATE_ACL));
		table.put("insert", new Integer(INSERT_ACL));
		table.put("delete", new Integer(DELETE_ACL));
		table.put("read",	new Integer(READ_ACL));
		table.put("write",	new Integer(WRITE_ACL));
		table.put("create", new Integer(CREATE_ACL));
		table.put("drop",	new Integer(DROP_ACL));
		table.put("alter",	new Integer(ALTER_ACL));
		table.put("grant",	new Integer(GRANT_ACL));
		return table;
	}
	
	public Collection getUsers() {
		Vector list = new Vector();
		for(Iterator i = userList.values().iterator(); i.hasNext(); )
			list.add(i.next());
		return list;
	}

	public Collection getGroups() {
		Vector list = new Vector();
		for(Iterator i = groupList.values().iterator(); i.hasNext(); ) {
			Group g = (Group)i.next();
			// The "global" group is left out of this list.
			if(g.getName().compareTo("global") != 0)
				list.add(g);
		}
		return list;
	}

	public boolean addGroup(String name) throws SecurityException {
	    // A name held by a group marked for deletion revives that group through recall() instead
	    // of adding a second one.
	    if(groupSize >= 32)
	        throw new SecurityException("too many groups.");
	    OPGroup g = (OPGroup)groupList.get(name);
	    if(g != null) {
	        if(!g.isDelete())
	            return false;
	        g.recall();
	    } else {
	        // New groups get id 0 and LOG_INSERT, so the next apply inserts them.
	        g = new OPGroup(0, name, LOG_INSERT);
	        groupList.put(name, g);
	    }
	    groupSize++;
	    return true;
	}
	
	public boolean removeGroup(String name) throws SecurityException {
		OPGroup g = (OPGroup)groupList.get(name);
		if(g == null)
			return false;
		// A group never sent to the server is dropped from the map; any other group stays, marked
		// by trash(), so apply deletes it.
		if((g.getLog() & LOG_INSERT) > 0)
			groupList.remove(name);
		g.trash();
		groupSize--;
		return true;
	}
	
	public boolean updateGroup(String name, String newName) throws SecurityException {
		OPGroup g = (OPGroup)groupList.get(name);
		if(g == null || g.isDelete())
			return false;
		// Re-keys the map, because groupList is keyed by name.
		groupList.remove(name);
		g.setName(newName);
		groupList.put(newName, g);
		return true;
	}

	public User getUser(String u, String h) {
		// A null or empty host means "%", so getUser("bob", null) looks up "bob@%".
		if(h == null || h.equals(""))
			h = "%";
		String fullname = u + "@" + h;
		OPUser user = (OPUser)userList.get(fullname);
		if(user == null || user.isDelete())
			return null;
		return user;
	}

	/**
	 * The loaded user that the login matched: its name, and the host that fits the client address
	 * best ("%" fits any).
	 */
	public User getCurrentUser() {
		OPUser current = null;
		int best = -1;
		for(Iterator i = userList.values().iterator(); i.hasNext(); ) {
			OPUser u = (OPUser)i.next();
			int match = u.isDelete() ? -1 : u.compare(currentUser, clientAddress);
			if(match > best) {
				best = match;
				current = u;
			}
		}
		return current;
	}

	public static User newUser(String name, byte[] password, int gAccess) {
		String host = "%";
		int p = name.indexOf('@');
		if(p > 0) {
			host = name.substring(p + 1);
			name = name.substring(0, p);
		}
		return new OPUser(name, host, password, gAccess, LOG_NONE);
	}

	public static Group newGroup(int id, String name) {
		return new OPGroup(id, name, LOG_NONE);
	}

	public User addUser(String u, String h, String p, int a) throws UsersException {
		if(h == null || h.equals(""))
			h = "%";
		String fullname = u + "@" + h;
		OPUser user = (OPUser)userList.get(fullname);
		if(user != null) {
			// A live user with this key gives null. A trashed one gets its saved log back, then
			// changePassword adds LOG_UPDATE, and setGlobalAccess adds LOG_ACCESS whenever a
			// differs from the 0 that trash left.
			if(!user.isDelete())
				return null;
			user.recall();
			user.changePassword(p);
			user.setGlobalAccess(a);
			return user;
		}
		byte[] password = null;
		// An empty or null password is kept as null; any other is stored as makePassword's digest.
		if(p != null && !p.equals(""))
		    try {
		        password = makePassword(p);
            }
		    catch(NoSuchAlgorithmException e) {
                throw new UsersException(e.getMessage());
            }
        user = new OPUser(u, h, password, a, LOG_INSERT);
		userList.put(fullname, user);
		return user;
	}
	
	public User removeUser(String u, String h) throws UsersException {
		if(h == null || h.equals(""))
			h = "%";
		String fullname = u + "@" + h;
		OPUser user = (OPUser)userList.get(fullname);
		if(user == null || user.isDelete())
			return null;
		// A user not yet inserted on the server is removed outright and returned; others are
		// trashed and kept, so apply sends a delete.
		if((user.getLog() & LOG_INSERT) > 0)
			return (User)userList.remove(fullname);
		user.trash();
		return user;
	}
	
	public User updateUser(String u, String h, String p, int a) throws UsersException {
		if(h == null || h.equals(""))
			h = "%";
		String fullname = u + "@" + h;
		OPUser user = (OPUser)userList.get(fullname);
		if(user == null || user.isDelete())
			return null;
		// Always marks LOG_UPDATE, and an empty p clears the password.
		user.changePassword(p);
		user.setGlobalAccess(a);
		return user;
	}

	/**
	 * Maps one hex digit in either case to 0 to 15; it does not check the character.
	 */
	private static int charVal(char c) {
		int i;
		if(c >= '0' && c <= '9')
			i = c - '0';
		else if(c >= 'A' && c <= 'Z')
			i = c - 'A' + 10;
		else
			i = c - 'a' + 10;
		return i;
	}
	
	static byte[] octet2hex(byte[] b) {
		byte ret[] = new byte[b.length * 2];
		int c = 0;
		for(int i = 0; i < b.length; i++) {
			// Masking before the shift keeps negative bytes in 0 to 15: 0x3C gives '3' then 'C'.
			ret[c++] = _dig_vec_upper[(b[i] & 0xf0) >>> 4];
			ret[c++] = _dig_vec_upper[b[i] & 0xf];
		}
		return ret;
	}

	static byte[] hex2octet(byte[] b) {
		// Reads digits in pairs; a trailing odd character is ignored.
		byte[] ret = new byte[b.length/2];
		int c = 0;
		for(int i = 0; i < ret.length; i++)
			ret[i] = (byte)((charVal((char)b[c++])<< 4 |
							 charVal((char)b[c++])) & 0xff);
		return ret;
	}
	
	static byte[] makePassword(String s) throws NoSuchAlgorithmException {
		MessageDigest md = MessageDigest.getInstance("SHA-1");
		// SHA-1 of the SHA-1 of the string's bytes in the platform default charset, 20 bytes long.
		byte[] b = md.digest(s.getBytes());
		md.reset();
		b = md.digest(b);
		return b;
	}

	static byte[] scramble(String s, String t) throws NoSuchAlgorithmException {
		MessageDigest md = MessageDigest.getInstance("SHA-1");
		// b is SHA-1(s), b1 is SHA-1(b), and b2 is SHA-1 of t's bytes followed by b1. All are 20
		// bytes long.
		byte[] b = md.digest(s.getBytes());
		md.reset();
		byte[] b1 = md.digest(b);
		md.reset();
		md.update(t.getBytes());
		md.update(b1);
		byte[] b2 = md.digest();
		// mask with the single SHA-1 of the password
		for(int i = 0, n = b2.length; i < n; i++)
			b2[i] ^= b[i];
		return b2;
	}
}
