/*
 * Keeps the settings for one host and a keep-alive socket pool, which the constructor builds with
 * a back reference to this object and initializes. getConnect borrows a pooled socket and passes
 * it to createConnect, which subclasses override to return their own connect type. Callers end
 * each connect with freeConnect after normal use, or with closeConnect when it failed, as
 * OPSessionConnects does. closeAll stops the pool's threads before clearing it, and the size
 * limits pass straight through to the pool.
 */
package lanvorio.net;

import java.io.IOException;

import lanvorio.net.pool.OPKeepLiveSocketPool;
import lanvorio.net.pool.OPSocketPool;
import lanvorio.net.pool.SocketIO;
import lanvorio.net.scheme.OPDataBaseMetaData;

public class OPPooledConnects implements IOPPooledConnects {

	private String ip;
	private int port;
	String user, password;
	Boolean hasACL = null;
	OPDataBaseMetaData metaData;
	protected OPSocketPool socketPool;

	OPPooledConnects(String host, int port, String user, String password) {
		ip = host;
		this.port = port;
		this.user = user;
		this.password = password;
		socketPool = new OPKeepLiveSocketPool(host, port, this);
		socketPool.initialize();
	}

	/**
	 * Returns null when the pool yields no socket or when setSocket fails; the socket is then closed.
	 */
	public IOPConnect getConnect() {
		SocketIO socket = socketPool.getSocketIO();
		if (socket == null) {
			return null;
		}
		return createConnect(socket);
	}

	/**
	 * If setSocket throws, the socket is closed with trueClose and no connect is returned, so a
	 * failed handshake is never reused.
	 */
	public IOPConnect createConnect(SocketIO socket) {
		OPPooledConnect con = new OPPooledConnect();
		try {
			con.setSocket(this, socket);
			return con;
		} catch (Exception e) {
			e.printStackTrace();
			closeFailedSocket(socket);
		}
		return null;
	}

	/**
	 * Closes a socket whose setup failed, which tells the pool it is dead.
	 */
	void closeFailedSocket(SocketIO socket) {
		try {
			socket.trueClose();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * close, unlike trueClose in closeConnect, is the call used after a successful request.
	 */
	public void freeConnect(IOPConnect con) {
		con.getSocketIO().close();
	}

	public void closeConnect(IOPConnect con) throws IOException {
		con.getSocketIO().trueClose();
	}

	public void closeAll() {
		socketPool.stopAllThread();
		socketPool.clearFromPool();
	}

	public String getUsage() {
		return socketPool.getUsage();
	}

	public OPDataBaseMetaData getOPMetaData() {
		return metaData;
	}


	public int getMinConn() {
		return socketPool.getMinConn();
	}

	public void setMinConn(int minConn) {
		socketPool.setMinConn(minConn);
	}

	public int getMaxConn() {
		return socketPool.getMaxConn();
	}

	public void setMaxConn(int maxConn) {
		socketPool.setMaxConn(maxConn);
	}

	public String getHost() {
		return ip;
	}

	public int getPort() {
		return port;
	}

	public String getUser() {
		return user;
	}

}
