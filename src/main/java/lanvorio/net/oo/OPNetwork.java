/*
 * Keeps a process-wide singleton that caches one OPConnection per OPSessionConnects obtained from
 * OPConnectsFactory. On the first request for a given connects object, getServer checks that a
 * connection can be borrowed, caches a new OPServerImpl bound to it, returns the borrowed
 * connection and initializes the server. Later requests for an equal key reuse the cached server.
 * Each successful getServer call also records its result as the current server, which the
 * no-argument getServer returns.
 */
package lanvorio.net.oo;

import java.util.HashMap;

import lanvorio.net.IOPConnect;
import lanvorio.net.OPConnectsFactory;
import lanvorio.net.OPSessionConnects;
import lanvorio.net.oo.im.OPServerImpl;

/**
 * 网络连接工厂类
 */
public class OPNetwork
{
	private OPNetwork()
	{
	}

	/**
	 * freeInstance only drops this reference, so the next getInstance creates a fresh instance
	 * with an empty cache and no current server.
	 */
	static OPNetwork network;

	/**
	 * 获取一个实例
	 * 
	 * @return OPNetwork对象
	 */
	public static synchronized OPNetwork getInstance()
	{
		if( network == null )
			network = new OPNetwork();

		return network;
	}

	/**
	 * 判断是否存在实例
	 * 
	 * @return true已经存在实例,false不存在
	 */
	public static boolean hasInstance()
	{
		if( network != null )
			return true;
		else
			return false;
	}

	/**
	 * 释放实例
	 */
	public static void freeInstance()
	{
		network = null;
	}

	// //////////////////////////////////////////////////////////////////////////////////////////

	private OPConnection currentServer;

	/**
	 * Lookups hit only when OPConnectsFactory returns a key equal to one stored earlier for the
	 * same server, port and credentials.
	 */
	private HashMap<OPSessionConnects, OPConnection> mapConn2Server = new HashMap<OPSessionConnects, OPConnection>();

	/**
	 * 返回地址的实例
	 * 
	 * @param server
	 *            服务器
	 * @return OPConnection对象
	 * @throws OPException
	 *             连接异常
	 */
	public OPConnection getServer(String server) throws OPException
	{
		// Uses port 8200 and null user name and password.
		return getServer(server, 8200, null, null);
	}

	/**
	 * 返回地址的实例
	 * 
	 * @param server
	 *            服务器
	 * @param port
	 *            端口
	 * @param userName
	 *            用户名
	 * @param userPassword
	 *            用户密码
	 * @return OPConnection对象
	 * @throws OPException
	 *             连接异常
	 */
	public OPConnection getServer(String server, int port, String userName, String userPassword) throws OPException
	{
		OPConnection connRet;

		OPSessionConnects connects = OPConnectsFactory.getSessionConnects(server, port, userName, userPassword);

		OPConnection conn = mapConn2Server.get(connects);

		if( conn == null )
		{
			conn = new OPServerImpl();

			// A connection is borrowed only to check that the database is reachable. If none is
			// available, the exception is thrown before anything is cached.
			IOPConnect connect = connects.getConnect();
			if( connect == null )
				throw new OPException("Can not connect to real-time database.");
			else
				connRet = conn;

			((OPServerImpl)conn).setConnects(connects);

			mapConn2Server.put(connects, connRet);

			// The borrowed connection is returned after the map entry is stored. initialize then
			// runs last, after the server is already cached.
			connects.freeConnect(connect);

			((OPServerImpl)conn).initialize();
		}
		else
			connRet = conn;

		// Updated on both the cached path and the new-connection path. Until the first successful
		// call, getServer() returns null.
		this.currentServer = connRet;

		return connRet;
	}

	/**
	 * 返回当前服务器连接
	 * 
	 * @return OPConnection对象
	 */
	public OPConnection getServer()
	{
		return currentServer;
	}
}
