/*
 * Describes a user account: identity (name, host, full name), password change and digest, and
 * access levels, both global and per path.
 */
package lanvorio.net;

import java.util.Map;

public interface User {

	public abstract String getName();

	public abstract String getHost();

	public abstract String getFullName();

	public abstract void changePassword(String password);

	public abstract String getPasswordDigest();

	public abstract int getGlobalAccess();

	public abstract void setGlobalAccess(int globalAccess);

	public abstract int getAccess(String path);

	public abstract void setAccess(String path, int access);

	public abstract Map getAccessList();
}
