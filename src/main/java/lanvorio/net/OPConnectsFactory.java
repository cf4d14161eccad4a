/*
 * Caches one OPSessionConnects and one OPPooledConnects per host, port, user and password in two
 * static maps, creating each on first request. Each lookup-and-insert runs under a lock on its own
 * map, so concurrent callers with equal arguments get the same instance. No entry is ever removed.
 */
package lanvorio.net;

import java.util.HashMap;
import java.util.Map;

public class OPConnectsFactory
{
	private static final Map<String, OPPooledConnects> pooledConnects = new HashMap<String, OPPooledConnects>(1);
	private static final Map<String, OPSessionConnects> sessionConnects = new HashMap<String, OPSessionConnects>(1);
	
	private static final String getKey(final String host, final int port, final String user, final String password)
	{
		// For host a, port 8200, user u and password p the key is a|8200|u|p, so a different
		// password yields a separate cached instance.
		return host + "|" + port + "|" + user + "|" + password;
	}
	
	public static final OPSessionConnects getSessionConnects(final String host, final int port, final String user, final String password)
	{
		final String key = getKey(host, port, user, password);
		synchronized(sessionConnects)
		{
			OPSessionConnects cons = sessionConnects.get(key);
			if(cons == null)
			{
				cons = new OPSessionConnects(host, port, user, password);
				sessionConnects.put(key, cons);
			}
			return cons;
		}
	}
	
	public static final OPPooledConnects getPooledConnects(final String host, final int port, final String user, final String password)
	{
		final String key = getKey(host, port, user, password);
		synchronized(pooledConnects)
		{
			OPPooledConnects cons = pooledConnects.get(key);
			if(cons == null)
			{
				cons = new OPPooledConnects(host, port, user, password);
				pooledConnects.put(key, cons);
			}
			return cons;
		}	
	}
}
