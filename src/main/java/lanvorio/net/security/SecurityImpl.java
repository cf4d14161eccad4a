/*
 * Client side of the access-control exchange, covering user access lists, groups and users. Each
 * process method writes one framed request on the shared output stream and then reads the framed
 * reply from the shared input stream, so both streams must belong to one connection and a call
 * must read its end marker before the next call starts. A select sends a zero count and appends
 * objects built from the reply to the caller's Vector. Update, insert and delete send every
 * element of that Vector and then store the returned error codes on the same elements, matched by
 * index.
 */
package lanvorio.net.security;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import lanvorio.net.OPNetConst;
import lanvorio.net.exception.io.UsersException;
import lanvorio.net.utils.ConnectUtils;

public class SecurityImpl
{
    protected DataOutputStream out;

    protected DataInputStream in;

    /**
     * Only the two stream references are kept; the instance has no other state.
     */
    public SecurityImpl(final DataInputStream in, final DataOutputStream out)
    {
        this.in = in;
        this.out = out;
    }

    /**
     * For a select, users are appended to acls without clearing it, so passing an empty Vector
     * keeps only the server's entries. Any action code other than the four handled ones sends
     * nothing between the frame markers and reads only the frame count.
     */
    public void processACL(int action, Vector acls) throws IOException
    {
        // The last header field (dbId) is sent as 0 by all three methods in this class.
        ConnectUtils.beginRequest(out, action, OPNetConst.URL_OPR_ACL_ACCESS, 0);
        // Written //
        switch (action)
        {
        case OPNetConst.REQUEST_CMD_SELECT:
            // A select carries no users, only a zero count.
            out.writeInt(0);
            break;
        case OPNetConst.REQUEST_CMD_UPDATE:
        case OPNetConst.REQUEST_CMD_INSERT:
        case OPNetConst.REQUEST_CMD_DELETE:
            // Each user is written as its full name, the number of scheme entries, then one scheme
            // name and access value per entry; a user with two schemes costs one UTF name, one int
            // and two UTF/int pairs.
            int size = acls.size();
            out.writeInt(size);
            for (int i = 0; i < size; i++)
            {
                User user = (User) acls.elementAt(i);
                Map list = user.getAccessList();
                int accessListSize = list.size();
                out.writeUTF(user.getFullName());
                out.writeInt(accessListSize);
                for (Iterator iterator = list.entrySet().iterator(); iterator.hasNext();)
                {
                    Map.Entry entry = (Map.Entry) iterator.next();
                    final String scheme = (String) entry.getKey();
                    final Integer access = (Integer) entry.getValue();
                    out.writeUTF(scheme);
                    // The Integer is auto-unboxed, so the access map must hold no null values.
                    out.writeInt(access);
                }
            }
            break;
        }// end swicth //
        ConnectUtils.endRequest(out);

        // Read //
        int count = ConnectUtils.beginResponse(in);
        switch (action)
        {
        case OPNetConst.REQUEST_CMD_SELECT:
        {
            // The select reply carries its own user count after the frame count; the frame count
            // is not used here.
            int cnt = in.readInt();
            for (int i = 0; i < cnt; i++)
            {
                String name = in.readUTF();
                // Users start with no password and access 0, and their per-scheme access is filled
                // in below.
                User user = OPSecurityProtocol.newUser(name, null, 0);
                int scnt = in.readInt();
                for (int j = 0; j < scnt; j++)
                {
                    final String scheme = in.readUTF();
                    final int access = in.readInt();
                    try
                    {
                        // A scheme entry that setAccess rejects is dropped, but its bytes are
                        // already read, so the stream stays aligned for the remaining entries and
                        // users.
                        user.setAccess(scheme, access);
                    }
                    catch (UsersException ex)
                    {
                        // skip
                    }
                }
                acls.add(user);
            }// end for get users list //
        }
            break;
        case OPNetConst.REQUEST_CMD_UPDATE:
        case OPNetConst.REQUEST_CMD_INSERT:
        case OPNetConst.REQUEST_CMD_DELETE:
        {
            final int size = count;
            // Per-user error lists follow only when the next int differs from the frame count;
            // when they match, nothing more is read and existing error lists keep their contents.
            if (count != in.readInt())
            {
                for (int i = 0; i < size; i++)
                {
                    // The first count elements of acls are matched to the reply by position and
                    // must be OPUser instances.
                    OPUser user = (OPUser) acls.elementAt(i);
                    Vector errors = user.getErrorList();
                    // Clearing first leaves each list holding only the errors from this reply.
                    errors.clear();
                    final int cnt = in.readInt();
                    for (int j = 0; j < cnt; j++)
                    {
                        final int scommand = in.readInt();
                        errors.add(new Integer(scommand));
                    }
                }// end for acls //
            }// end if //
        }
        // end case
            break;
        }
        ConnectUtils.endResponse(in);
    }

    public void processGroup(int action, Vector groups) throws IOException
    {
        // Uses the same framing as processACL; each group is sent as its raw id followed by its
        // name.
        ConnectUtils.beginRequest(out, action, OPNetConst.URL_OPR_ACL_GROUP, 0);

        // Written //
        switch (action)
        {
        case OPNetConst.REQUEST_CMD_SELECT:
            out.writeInt(0);
            break;
        case OPNetConst.REQUEST_CMD_UPDATE:
        case OPNetConst.REQUEST_CMD_INSERT:
        case OPNetConst.REQUEST_CMD_DELETE:
            int size = groups.size();
            out.writeInt(size);
            for (int i = 0; i < size; i++)
            {
                OPGroup group = (OPGroup) groups.elementAt(i);
                out.writeInt(group.getRawId());
                out.writeUTF(group.getName());
            }// end for //
            break;
        }// end swicth //
        ConnectUtils.endRequest(out);

        // Read //
        int count = ConnectUtils.beginResponse(in);
        switch (action)
        {
        case OPNetConst.REQUEST_CMD_SELECT:
            // For a select, the frame count is the number of groups that follow, each read as an
            // id and then a name.
            for (int i = 0; i < count; i++)
            {
                int id = in.readInt();
                String name = in.readUTF();
                Group gp = OPSecurityProtocol.newGroup(id, name);
                groups.add(gp);
            }// end for
            break;
        case OPNetConst.REQUEST_CMD_UPDATE:
        case OPNetConst.REQUEST_CMD_INSERT:
        case OPNetConst.REQUEST_CMD_DELETE:
            // One error code arrives per group, matched by position; the reply count must not
            // exceed groups.size(), or elementAt throws.
            for (int i = 0; i < count; i++)
            {
                OPGroup group = (OPGroup) groups.elementAt(i);
                int ev = in.readInt();
                group.setError(ev);
            }// end for erros ///
            break;
        }// end switch ///
        ConnectUtils.endResponse(in);
    }

    public void processUser(int action, Vector users) throws IOException
    {
        ConnectUtils.beginRequest(out, action, OPNetConst.URL_OPR_ACL_USER, 0);

        // Written //
        switch (action)
        {
        case OPNetConst.REQUEST_CMD_SELECT:
            out.writeInt(0);
            break;
        case OPNetConst.REQUEST_CMD_UPDATE:
        case OPNetConst.REQUEST_CMD_INSERT:
        case OPNetConst.REQUEST_CMD_DELETE:
            int size = users.size();
            out.writeInt(size);
            for (int i = 0; i < size; i++)
            {
                User user = (User) users.elementAt(i);
                out.writeUTF(user.getFullName());
                // A delete sends only the full name, while update and insert also send the
                // password digest and the global access.
                if (action != OPNetConst.REQUEST_CMD_DELETE)
                {
                    out.writeUTF(user.getPasswordDigest());
                    out.writeInt(user.getGlobalAccess());
                }// end if ///
            }// end for //
            break;
        }// end swicth //
        ConnectUtils.endRequest(out);

        // Read //
        int count = ConnectUtils.beginResponse(in);
        switch (action)
        {
        case OPNetConst.REQUEST_CMD_SELECT:
            for (int i = 0; i < count; i++)
            {
                String name = in.readUTF();
                // The password arrives as a signed short length followed by raw bytes; a length of
                // 0 or less leaves the password null.
                short paswd_len = in.readShort();
                byte[] pswd = null;
                if (paswd_len > 0) // it had password before //
                {
                    pswd = new byte[paswd_len];
                    in.readFully(pswd);
                }// end if
                final int access = in.readInt();
                User user = OPSecurityProtocol.newUser(name, pswd, access);
                users.add(user);
            }// end for create users results //
            break;
        case OPNetConst.REQUEST_CMD_UPDATE:
        case OPNetConst.REQUEST_CMD_INSERT:
        case OPNetConst.REQUEST_CMD_DELETE:
            for (int i = 0; i < count; i++)
            {
                // Error codes are matched to users by position, and those elements must be OPUser
                // instances.
                OPUser user = (OPUser) users.elementAt(i);
                int ev = in.readInt();
                user.setError(ev);
            }// end for erros ///
            break;
        }// end switch ///
        ConnectUtils.endResponse(in);
    }
}
