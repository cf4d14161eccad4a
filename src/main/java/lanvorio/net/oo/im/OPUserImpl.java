/*
 * Exposes one security User as an OPBlock and an OPUser whose getters read the wrapped object
 * directly, so they show the state from when it was loaded. Each setter is an anonymous Setter
 * that apply runs twice: first on the matching User in a freshly loaded and then applied state,
 * then on the wrapped copy.
 */
package lanvorio.net.oo.im;

import java.util.HashMap;
import java.util.Map;

import lanvorio.net.exception.io.UsersException;
import lanvorio.net.oo.OPObject;
import lanvorio.net.oo.OPUser;
import lanvorio.net.security.Security;
import lanvorio.net.security.User;

/**
 * A security user; its fields are PN (the name), HOST, FULLNAME and ACCESS (the global access).
 * The setters change the user on the server, as the OPSecurity calls do, and then here.
 */
public class OPUserImpl extends SecurityBlockImpl implements OPUser {

	/**
	 * One change of a user.
	 */
	abstract static class Setter {
		abstract void set(User user) throws UsersException;
	}

	OPSecurityImpl security;
	User user;

	public OPUserImpl(OPSecurityImpl security, User user) {
		this.security = security;
		this.user = user;
	}

	public Object getValue(String fieldCode) {
		if (OPObject.FIELD_PN.equals(fieldCode))
			return getName();
		if ("HOST".equals(fieldCode))
			return getHost();
		if ("FULLNAME".equals(fieldCode))
			return getFullName();
		if ("ACCESS".equals(fieldCode))
			return getGlobalAccess();
		return null;
	}

	/**
	 * Any failure, whether a missing user caught by refused, a refused apply or a checked
	 * UsersException, becomes IllegalStateException because the OPUser setters declare none. The
	 * local copy is touched only after change returns, so after a failure it stays as it was.
	 */
	private void apply(final Setter setter) {
		try {
			security.change(new OPSecurityImpl.Change<Object>() {
				Object make(Security s) throws Exception {
					// The user is looked up again by name and host rather than editing this.user,
					// because the edit must land in the state that change is about to apply.
					setter.set(OPSecurityImpl.refused(s.getUser(getName(), getHost()), "No user " + getFullName() + "."));
					return null;
				}
			}, true);
			setter.set(user);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public String getName() {
		return user.getName();
	}

	public String getHost() {
		return user.getHost();
	}

	public String getFullName() {
		return user.getFullName();
	}

	public void setPassword(final String password) {
		apply(new Setter() {
			void set(User u) throws UsersException {
				u.changePassword(password);
			}
		});
	}

	public String getPasswordDigest() {
		return user.getPasswordDigest();
	}

	public int getGlobalAccess() {
		return user.getGlobalAccess();
	}

	public void setGlobalAccess(final int access) {
		apply(new Setter() {
			void set(User u) throws UsersException {
				u.setGlobalAccess(access);
			}
		});
	}

	public int getAccess(String groupName) {
		return user.getAccess(groupName);
	}

	public void setAccess(final String groupName, final int access) {
		apply(new Setter() {
			void set(User u) throws UsersException {
				u.setAccess(groupName, access);
			}
		});
	}

	@SuppressWarnings("unchecked")
	public Map<String, Integer> getAccessList() {
		// Copied into a new map, so edits to the result go no further than the caller.
		return new HashMap<String, Integer>(user.getAccessList());
	}

	public String toString() {
		return super.toString() + "[" + getFullName() + "]";
	}
}
