/*
 * Adapts the Security protocol to the OPSecurity interface by running every read and every change
 * through change, each as one anonymous Change step, with apply set only for steps that edit.
 * Methods that create, rename or update something then run a second, read-only change to fetch the
 * result by name, so such a call borrows two connections in turn. Users come back wrapped in
 * OPUserImpl, which keeps a reference to this object and sends its own setters back through
 * change. Groups come back as OPGroupImpl tied to the server so they can look up their node.
 */
package lanvorio.net.oo.im;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import lanvorio.net.IOPConnect;
import lanvorio.net.oo.OPException;
import lanvorio.net.oo.OPGroup;
import lanvorio.net.oo.OPSecurity;
import lanvorio.net.oo.OPUser;
import lanvorio.net.security.Group;
import lanvorio.net.security.Security;
import lanvorio.net.security.User;

/**
 * Users and groups of the server behind an OPServerImpl. Each call borrows a connection, loads
 * the current state through its security protocol, makes its change, applies it and hands the
 * connection back; a change the protocol or the server refuses answers with OPException.
 */
public class OPSecurityImpl implements OPSecurity {

	/**
	 * One step on the freshly loaded state.
	 */
	abstract static class Change<T> {
		/**
		 * Works on the Security that change has just refreshed; its return value becomes change's
		 * result, and any non-OPException it throws is wrapped by change.
		 */
		abstract T make(Security security) throws Exception;
	}

	OPServerImpl server;

	public OPSecurityImpl(OPServerImpl server) {
		this.server = server;
	}

	/**
	 * Runs the step on the loaded state and, with apply, sends what it changed.
	 */
	<T> T change(Change<T> change, boolean apply) throws OPException {
		// Taken before the try, so a missing connection throws the disconnected error without
		// reaching finally; a connection that is obtained is freed in finally, also when the step
		// or apply fails.
		IOPConnect connect = server.getConnects().getConnect();
		if (connect == null)
			throw OPException.createDiscconected();
		try {
			Security security = connect.getOPSecurityProtocol();
			// Refreshing first lets the step see the server's current users and groups rather than
			// what this protocol object held from an earlier call.
			security.refresh();
			T result = change.make(security);
			if (apply) {
				security.apply();
				// A state that is still not synchronized after apply is taken as the server
				// refusing the change.
				if (!security.isSynchronized())
					throw new OPException("The server refused the security change.");
			}
			return result;
		} catch (OPException e) {
			throw e;
		} catch (Exception e) {
			throw new OPException(e);
		} finally {
			server.getConnects().freeConnect(connect);
		}
	}

	/**
	 * Fails a change that the protocol refuses before sending it.
	 */
	static <T> T refused(T result, String what) throws OPException {
		// Both null, as from a User lookup or add that gave nothing, and Boolean.FALSE, as from
		// addGroup on an existing name, count as refusal; for example, adding "ops" twice makes
		// the second call throw "Group ops exists.".
		if (result == null || Boolean.FALSE.equals(result))
			throw new OPException(what);
		return result;
	}

	public OPUser getCurrentUser() {
		try {
			return change(new Change<OPUser>() {
				OPUser make(Security security) {
					User user = security.getCurrentUser();
					return user == null ? null : new OPUserImpl(OPSecurityImpl.this, user);
				}
			}, false);
		} catch (OPException e) {
			// This method declares no exception, so a disconnected pool or a failed load is logged
			// and gives null, the same as having no current user.
			OPException.log(e);
			return null;
		}
	}

	public void refresh() throws OPException {
		change(new Change<Object>() {
			Object make(Security security) {
				// The step does nothing; the call still borrows a connection and refreshes the
				// protocol, and that refresh is its whole effect.
				return null;
			}
		}, false);
	}

	/**
	 * The protocol's privilege table; it needs no loaded state.
	 */
	@SuppressWarnings("unchecked")
	private Map<String, Integer> privileges(boolean global) {
		IOPConnect connect = server.getConnects().getConnect();
		// Unlike change, a missing connection gives null here instead of OPException.
		if (connect == null)
			return null;
		try {
			Security security = connect.getOPSecurityProtocol();
			// Copied into a new HashMap, so a caller that edits the result leaves the protocol's
			// table alone.
			return new HashMap<String, Integer>(global ? security.getGlobalPrivileges() : security.getGroupPrivileges());
		} finally {
			server.getConnects().freeConnect(connect);
		}
	}

	public Map<String, Integer> getGlobalPrivileges() {
		return privileges(true);
	}

	public Map<String, Integer> getGroupPrivileges() {
		return privileges(false);
	}

	public List<OPUser> getUsers() throws OPException {
		return change(new Change<List<OPUser>>() {
			List<OPUser> make(Security security) {
				List<OPUser> list = new Vector<OPUser>();
				for (Object user : security.getUsers())
					list.add(new OPUserImpl(OPSecurityImpl.this, (User) user));
				return list;
			}
		}, false);
	}

	public List<OPGroup> getGroups() throws OPException {
		return change(new Change<List<OPGroup>>() {
			List<OPGroup> make(Security security) {
				List<OPGroup> list = new Vector<OPGroup>();
				for (Object group : security.getGroups())
					list.add(new OPGroupImpl(server, (Group) group));
				return list;
			}
		}, false);
	}

	public OPGroup getGroup(int groupID) throws OPException {
		// Each lookup reloads the full group list through getGroups and scans it; no match gives
		// null.
		for (OPGroup group : getGroups())
			if (group.getID() == groupID)
				return group;
		return null;
	}

	public OPGroup getGroup(String groupName) throws OPException {
		for (OPGroup group : getGroups())
			if (group.getName().equals(groupName))
				return group;
		return null;
	}

	public OPGroup insertGroup(final String groupName) throws OPException {
		change(new Change<Boolean>() {
			Boolean make(Security security) throws Exception {
				return refused(security.addGroup(groupName), "Group " + groupName + " exists.");
			}
		}, true);
		// addGroup returns only a Boolean, so the new group, with its id, is read back from a
		// fresh load.
		return getGroup(groupName);
	}

	public void deleteGroup(final String groupName) throws OPException {
		change(new Change<Boolean>() {
			Boolean make(Security security) throws Exception {
				return refused(security.removeGroup(groupName), "No group " + groupName + ".");
			}
		}, true);
	}

	public OPGroup updateGroup(final String strOldName, final String strNewName) throws OPException {
		change(new Change<Boolean>() {
			Boolean make(Security security) throws Exception {
				return refused(security.updateGroup(strOldName, strNewName), "No group " + strOldName + ".");
			}
		}, true);
		return getGroup(strNewName);
	}

	public OPUser getUser(final String userName, final String userHost) throws OPException {
		return change(new Change<OPUser>() {
			OPUser make(Security security) {
				User user = security.getUser(userName, userHost);
				return user == null ? null : new OPUserImpl(OPSecurityImpl.this, user);
			}
		}, false);
	}

	/**
	 * The second argument is the user's host ("%" or empty for any), as Security.addUser takes it.
	 */
	public OPUser insertUser(final String userName, final String userFullName, final String password,
			final int globalAccess) throws OPException {
		change(new Change<User>() {
			User make(Security security) throws Exception {
				return refused(security.addUser(userName, userFullName, password, globalAccess), "User " + userName + " exists.");
			}
		}, true);
		// The user is read back with the same second argument, which getUser takes as the host.
		return getUser(userName, userFullName);
	}

	public void deleteUser(final String userName, final String userHost) throws OPException {
		change(new Change<User>() {
			User make(Security security) throws Exception {
				return refused(security.removeUser(userName, userHost), "No user " + userName + ".");
			}
		}, true);
	}

	public OPUser updateUser(final String userName, final String userFullName, final String password,
			final int globalAccess) throws OPException {
		change(new Change<User>() {
			User make(Security security) throws Exception {
				return refused(security.updateUser(userName, userFullName, password, globalAccess), "No user " + userName + ".");
			}
		}, true);
		return getUser(userName, userFullName);
	}
}
