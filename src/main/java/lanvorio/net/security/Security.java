/*
 * Contract for a local user and group store: refresh loads it from the server, the add, remove and
 * update methods edit it locally, apply sends the edits, and isSynchronized tells whether edits
 * are still pending.
 */
package lanvorio.net.security;

import java.io.IOException;
import java.util.Collection;
import java.util.Map;

import lanvorio.net.exception.io.UsersException;

public interface Security {
	public void refresh() throws SecurityException, IOException, UsersException;
	public void apply() throws SecurityException, IOException;
	public Map getGlobalPrivileges();
	public Map getGroupPrivileges();
	public Collection getUsers();
	public Collection getGroups();
	public boolean addGroup(String group) throws SecurityException;
	public boolean removeGroup(String group) throws SecurityException;
	public boolean updateGroup(String group, String newGroup) throws SecurityException;
	public User getCurrentUser();
	public User getUser(String user, String host);
	public User addUser(String user, String host, String password, int access) throws UsersException;
	public User removeUser(String user, String host) throws UsersException;
	public User updateUser(String user, String host, String password, int access) throws UsersException;
	public boolean isSynchronized();
}
