/*
 * Frames every protocol message. A request is the start marker, the action, the operation type and
 * ids, then the end marker followed by a flush. A response is the start marker and an error flag,
 * usually followed by a count, and closes with the end marker. Begin and end calls must be paired
 * in order on the same stream, because any mismatch surfaces as an exception at the next marker
 * read.
 */
package lanvorio.net.utils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import lanvorio.net.OPNetConst;
import lanvorio.net.exception.io.NetIOConnectException;
import lanvorio.net.exception.io.NetIOProtocolException;

/**
 * Frames requests and responses with the protocol start/end marker.
 */
public class ConnectUtils
{
    public static void beginRequest(DataOutputStream out, int action, int pcbType, int dbId) throws IOException
    {
        out.writeInt(OPNetConst.CONNECT_START);
        out.writeInt(action);
        out.writeInt(pcbType);
        out.writeInt(dbId);
    }

    /**
     * This variant inserts a token id between the operation type and dbId, so the peer must expect
     * a five-int header.
     */
    public static void beginRequest(DataOutputStream out, int action, int pcbType, int tokenId, int dbId)
            throws IOException
    {
        out.writeInt(OPNetConst.CONNECT_START);
        out.writeInt(action);
        out.writeInt(pcbType);
        out.writeInt(tokenId);
        out.writeInt(dbId);
    }

    public static void endRequest(DataOutputStream out) throws IOException
    {
        out.writeInt(OPNetConst.CONNECT_END);
        // The flush pushes buffered bytes to the peer before the caller starts reading the
        // response.
        out.flush();
    }

    public static int beginResponse(DataInputStream in) throws IOException
    {
        beginResponseWithoutCount(in);
        // The count comes right after the error flag, and its meaning depends on the request.
        return in.readInt();
    }

    public static void beginResponseWithoutCount(DataInputStream in) throws IOException
    {
        int cmd = in.readInt();
        if (cmd != OPNetConst.CONNECT_START)
        {
            throw new NetIOConnectException("startResponse: read inputstream start error");
        }// end if
        // Any value other than the error flag counts as success and is discarded.
        int errorcmd = in.readInt(); // error marker //
        if (errorcmd == OPNetConst.RESPONSE_FLAG_ERROR)
        {
            int errorcode = in.readInt();
            // The error code is read before throwing; the rest of the reply stays unread on the
            // stream.
            throw new NetIOProtocolException(errorcode);// protocol error(netio error)
        }// end if
    }

    public static void endResponse(DataInputStream in) throws IOException
    {
        int cmd = in.readInt();
        if (cmd != OPNetConst.CONNECT_END)
        {
            throw new NetIOConnectException("endResponse: read inputstream end error:" + cmd);
        }// end if //
    }
}
