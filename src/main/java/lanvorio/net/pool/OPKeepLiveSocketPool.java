/*
 * Pool variant whose keep-alive hook wraps each idle socket in a connection from the
 * OPPooledConnects factory and asks the server for its time, so the socket carries traffic. If
 * that request fails, the connection is closed.
 */
package lanvorio.net.pool;

import java.io.IOException;

import lanvorio.net.IOPConnect;
import lanvorio.net.OPPooledConnects;

public class OPKeepLiveSocketPool extends OPSocketPool {

    private OPPooledConnects poolConnects;

    public OPKeepLiveSocketPool(String host, int port, OPPooledConnects poolConnects) {
        super(host, port);
        this.poolConnects = poolConnects;
    }

    @Override
    protected void keepSocketActive(SocketIO io) {
        // Runs the base hook first, which does nothing in OPSocketPool.
        super.keepSocketActive(io);
        IOPConnect conn = poolConnects.createConnect(io);
        try {
            long serverTime = conn.getServerTime();
            System.out.println("OPKeepLiveSocketPool:"+serverTime);
        } catch (IOException e) {
            e.printStackTrace();

            try {
                poolConnects.closeConnect(conn);
            } catch (IOException e1) {
                e1.printStackTrace();

            }
        }
    }
}
