/*
 * SocketIO that holds a reference to its owning pool. close hands the socket back to the pool as
 * healthy instead of closing it, while trueClose(true) closes it and, when sock is still set,
 * marks it dead in the pool.
 */
package lanvorio.net.pool;

import java.io.IOException;
import java.net.UnknownHostException;

public class PooledSocketIO extends SocketIO {
    private OPSocketPool pool;

    public PooledSocketIO(OPSocketPool pool, String host, int timeoutRead, int timeoutConnect, boolean noDelay) throws IOException, UnknownHostException {
        super(host, timeoutRead, timeoutConnect, noDelay);
        this.pool = pool;
    }

    public void trueClose(boolean closeSocket) throws IOException {
        super.trueClose(closeSocket);
        if (closeSocket && sock != null) {
            pool.checkIn(this, false);
        }
    }

    public void close() {
        pool.checkIn(this);
    }


}
