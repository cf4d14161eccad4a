package lanvorio.net.pool;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.nio.channels.SocketChannel;

/**
 * One blocking socket, opened through a SocketChannel so that its channel can be probed with a
 * Selector. trueClose closes it but keeps the reference; setIONull drops it.
 */
public class SocketIO {
    protected Socket sock;
    private SocketChannel channel;
    private boolean logined = false;

    /**
     * host is "host:port"; reads block at most timeoutRead ms, the connect at most timeoutConnect ms.
     */
    public SocketIO(String host, int timeoutRead, int timeoutConnect, boolean noDelay) throws IOException, UnknownHostException {
        int colon = host.lastIndexOf(':');
        channel = SocketChannel.open();
        sock = channel.socket();
        try {
            sock.setSoTimeout(timeoutRead);
            sock.setTcpNoDelay(noDelay);
            sock.connect(new InetSocketAddress(host.substring(0, colon), Integer.parseInt(host.substring(colon + 1))), timeoutConnect);
        } catch (IOException e) {
            channel.close();
            throw e;
        }
    }

    public SocketChannel getChannel() {
        return channel;
    }

    public InputStream getInputStream() throws IOException {
        return sock.getInputStream();
    }

    public OutputStream getOutputStream() throws IOException {
        return sock.getOutputStream();
    }

    public boolean isConnected() {
        return sock != null && sock.isConnected() && !sock.isClosed();
    }

    public boolean isLogined() {
        return logined;
    }

    public void login(boolean logined) {
        this.logined = logined;
    }

    public void close() {
        try {
            trueClose();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void trueClose() throws IOException {
        trueClose(true);
    }

    /**
     * Closes the socket. The flag is for subclasses: PooledSocketIO then reports it dead to its pool.
     */
    public void trueClose(boolean closeSocket) throws IOException {
        if (sock != null) {
            sock.close();
        }
    }

    public void setIONull() {
        try {
            trueClose(false);
        } catch (IOException e) {
            e.printStackTrace();
        }
        sock = null;
        channel = null;
    }
}
