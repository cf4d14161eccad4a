/*
 * Holds one account: a name, a host pattern, a hashed password, global access and a per-scheme
 * access table. The table's "global" entry mirrors global_access. Setters OR bits into change_log,
 * which OPSecurityProtocol reads to choose server requests and resets after success. trash and
 * recall save and restore that log around a pending delete. compare scores how well a login name
 * and client address fit this account's host.
 */
package lanvorio.net.security;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.NoSuchAlgorithmException;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import lanvorio.net.exception.io.UsersException;

class OPUser implements User {
	private String user;
	private String host;
	private byte[] password;
	private int global_access;

	private Hashtable accessList = new Hashtable();
	private Vector errorList = new Vector();
	private int error;

	private int change_log;
	/**
	 * The log that trash saved, so recall can restore it.
	 */
	private int saved_log;

	private boolean debugging = false;
	
	OPUser(String u, String h, byte[] p, int ga, int log) {
		user = u;
		host = h;
		password = p;
		global_access = ga;
		change_log = log;
		saved_log = 0;
		accessList.put("global", new Integer(global_access));
	}

	void clear() {
		password = null;		 
		global_access = 0;
		accessList.clear();
	}
	
	/**
	 * After this, both objects share the same accessList and errorList tables; the debugging flag
	 * is not copied.
	 */
	void clone(OPUser u) {
		user = u.user;
		host = u.host;
		password = u.password;
		global_access = u.global_access;
		change_log = u.change_log;
		saved_log = u.saved_log;
		accessList = u.accessList;
		errorList = u.errorList;
		error = u.error;
	}
	
	public String getName() {
		return user;
	}

	public String getHost() {
		return host;
	}

	public String getFullName() {
		return user + "@" + host;
	}
	
	public String getPasswordDigest() {
		if(password == null || password.length == 0)
			return "";
		byte[] b = OPSecurityProtocol.octet2hex(password);
		// "*" then 40 hex digits for the 20-byte digest, or "" when there is no password.
		return "*" + new String(b);
	}

	public int compare(String name, String clientHost) {
		if(user.equals(name) == false)
			return -1;
		
		if(host.equals("%") == true)
			return 0;
		
		try {
			int bit = 32;
			String network = host;
			int slash = host.indexOf("/");
			if(slash > 0) {
				network = host.substring(0, slash);
				bit = Integer.parseInt(host.substring(slash + 1));
			}
			
			byte[] b = InetAddress.getByName(clientHost).getAddress();
			int address = ((b[0] & 0xff) << 24) + ((b[1] & 0xff) << (16)) +
			 			  ((b[2] & 0xff) << 8) + ((b[3] & 0xff));
			
			// bit 0 needs its own case because Java shifts an int by bit count mod 32, so 1 << 32
			// would be 1. For "/8" the mask is 0xFF000000.
			int mask = bit==0?0:(~((1 << (32-bit)) - 1));
			address &= mask; 
			
			b = InetAddress.getByName(network).getAddress();
			
			// The network address is compared unmasked, so it must be written with its host bits
			// zero. Without a "/n" the bit count is 32, which needs an exact match.
			return address == ((b[0] & 0xff) << 24) + ((b[1] & 0xff) << 16) + ((b[2] & 0xff) << 8) + (b[3] & 0xff) ? bit:-1;
		} catch(UnknownHostException e) {
			// an unresolvable host never matches
		}
		return -1;
	}

	public int getGlobalAccess() {
		return global_access;
	}
	
	public void setGlobalAccess(int a) throws UsersException {
		if(debugging)
			System.out.println("set global access " + user + " " + a);
		// An unchanged value sets no flag.
		if(global_access == a)
			return;
		global_access = a;
		accessList.put("global", new Integer(global_access));
		change_log |= OPSecurityProtocol.LOG_ACCESS;
	}

	public void changePassword(String p) throws UsersException {
		if(p == null || p.equals("")) {
			password = null;
		} else
	    	try {
				password = OPSecurityProtocol.makePassword(p);
			} catch(NoSuchAlgorithmException e) {
				throw new UsersException(e.getMessage());
			}
		change_log |= OPSecurityProtocol.LOG_UPDATE;
	}

	public int getAccess(String schemeName) {
		Integer i = (Integer)accessList.get(schemeName);
		if(i != null)
			return i.intValue();
		return 0;
	}

	public void setAccess(String schemeName, int a) throws UsersException {
		if(debugging)
			System.out.println("set access " + user + " " + schemeName + " " + a);
		Integer i = (Integer)accessList.get(schemeName);
		// A zero for a scheme the user lacks adds no entry, and an equal value sets no flag.
		if(i == null && a == 0)
			return;
		if(i != null && i.intValue() == a)
			return;
		// Keeps global_access equal to the "global" entry.
		if(schemeName.equals("global"))
			global_access = a;
		accessList.put(schemeName, new Integer(a));
		change_log |= OPSecurityProtocol.LOG_ACCESS;
	}

	public Map getAccessList() {
		// Returns a copy, so changing the map does not change the user.
		Hashtable map = new Hashtable();
		for(Iterator i = accessList.entrySet().iterator(); i.hasNext(); ) {
			Map.Entry e = (Map.Entry)i.next();
			map.put(e.getKey(), e.getValue());
		}
		return map;
	}
	
	public int accessCount() {
		return accessList.size();
	}
	
	public Vector getErrorList() {
		return errorList;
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
		clear();
		// clear() wipes the password and access first; the log before deletion is saved for
		// recall.
		saved_log = change_log;
		change_log = OPSecurityProtocol.LOG_DELETE;
	}
	
	void recall() {
		// Brings back only the log bits; the password and access wiped by trash stay cleared.
		change_log = saved_log;
	}
	
	boolean isDelete() {
		return (change_log & OPSecurityProtocol.LOG_DELETE) != 0;
	}
	
	void debug(boolean b) {
		debugging = b;
	}
}
