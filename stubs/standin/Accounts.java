/*
 * Part of the server stand-in (see StandInServer): its users ("name@host", host "%" for any), the
 * SHA1(SHA1(password)) it keeps for each, their global and per-group access, the groups, and the
 * login check.
 */
package standin;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

final class Accounts {
	static final int USER_NOT_FOUND = 4005, USER_EXISTS = 4006, GROUP_NOT_FOUND = 4007, GROUP_EXISTS = 4008;
	static final String GLOBAL = "global";

	static final class Account {
		byte[] stored;
		int global;
		final Map<String, Integer> access = new LinkedHashMap<String, Integer>();
	}

	final Map<String, Account> users = new LinkedHashMap<String, Account>();
	final TreeMap<Integer, String> groups = new TreeMap<Integer, String>();

	static byte[] sha1(byte[]... parts) {
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-1");
			for (byte[] p : parts)
				md.update(p);
			return md.digest();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/** A user given at start: "name[@host]:password", all access. */
	void addUser(String spec) {
		int colon = spec.indexOf(':');
		String name = colon < 0 ? spec : spec.substring(0, colon);
		String password = colon < 0 ? "" : spec.substring(colon + 1);
		Account a = new Account();
		a.stored = password.isEmpty() ? null : sha1(sha1(password.getBytes()));
		a.global = 0xffff;
		users.put(name.contains("@") ? name : name + "@%", a);
	}

	/**
	 * 0 when the user "name@clientHost" (else "name@%") exists and the scramble proves its password:
	 * SHA1(scramble XOR SHA1(salt + stored)) equals stored, or both are empty.
	 */
	int login(String name, String clientHost, String salt, byte[] scramble) {
		Account a = users.get(name + "@" + clientHost);
		if (a == null)
			a = users.get(name + "@%");
		if (a == null)
			return Store.BAD_LOGIN;
		if (a.stored == null || scramble.length == 0)
			return a.stored == null && scramble.length == 0 ? 0 : Store.BAD_LOGIN;
		byte[] mask = sha1(salt.getBytes(), a.stored);
		byte[] x = new byte[mask.length];
		for (int i = 0; i < x.length && i < scramble.length; i++)
			x[i] = (byte) (scramble[i] ^ mask[i]);
		return Arrays.equals(sha1(x), a.stored) ? 0 : Store.BAD_LOGIN;
	}

	/** Adds (130), changes (120) or removes (140) a user; digest is "*" and the hex of the stored hash, or "". */
	int user(int cmd, String fullName, String digest, int global) {
		Account a = users.get(fullName);
		if (cmd == 130) {
			if (a != null)
				return USER_EXISTS;
			users.put(fullName, a = new Account());
		} else if (a == null)
			return USER_NOT_FOUND;
		if (cmd == 140) {
			users.remove(fullName);
			return 0;
		}
		a.stored = digest.startsWith("*") ? hex(digest.substring(1)) : null;
		a.global = global;
		return 0;
	}

	private static byte[] hex(String s) {
		byte[] b = new byte[s.length() / 2];
		for (int i = 0; i < b.length; i++)
			b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
		return b;
	}

	/** Adds (130, id 0: the least free id from 1), renames (120, by id) or removes (140, by id, else by name) a group. */
	int group(int cmd, int id, String name) {
		if (cmd == 130) {
			if (groups.containsValue(name))
				return GROUP_EXISTS;
			if (id == 0)
				while (groups.containsKey(++id))
					;
			groups.put(id, name);
			return 0;
		}
		for (Map.Entry<Integer, String> e : groups.entrySet())
			if (cmd == 140 && id == 0 && e.getValue().equals(name))
				id = e.getKey();
		String old = groups.get(id);
		if (old == null)
			return GROUP_NOT_FOUND;
		if (cmd == 120 && !old.equals(name) && groups.containsValue(name))
			return GROUP_EXISTS;
		groups.remove(id);
		if (cmd == 120)
			groups.put(id, name);
		for (Account a : users.values()) {
			Integer access = a.access.remove(old);
			if (cmd == 120 && access != null)
				a.access.put(name, access);
		}
		return 0;
	}

	/** The user's access by scheme: "global" and the groups. */
	Map<String, Integer> access(Account a) {
		Map<String, Integer> m = new LinkedHashMap<String, Integer>();
		m.put(GLOBAL, a.global);
		m.putAll(a.access);
		return m;
	}

	/** Stores one scheme's access for a user: "global" or a group's name. */
	int setAccess(Account a, String scheme, int access) {
		if (scheme.equals(GLOBAL))
			a.global = access;
		else if (groups.containsValue(scheme))
			a.access.put(scheme, access);
		else
			return GROUP_NOT_FOUND;
		return 0;
	}
}
