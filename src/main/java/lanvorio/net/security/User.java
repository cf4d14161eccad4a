/*
 * Contract for a user account: its name, host and full name, a changeable password read back as a
 * digest, a global access level, and per-scheme access values. SecurityImpl reads getAccessList as
 * String keys mapped to Integer values.
 */
package lanvorio.net.security;

import java.util.Map;

import lanvorio.net.exception.io.UsersException;

/**
 * Define api for user manage interface for user
 */

public interface User
{
    String getName();

    String getHost();

    String getFullName();

    void changePassword(String password) throws UsersException;

    String getPasswordDigest();

    int getGlobalAccess();

    void setGlobalAccess(int access) throws UsersException;

    int getAccess(String schemeName);

    void setAccess(String schemeName, int access) throws UsersException;

    Map getAccessList();
}
