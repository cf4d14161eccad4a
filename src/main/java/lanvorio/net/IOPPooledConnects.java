/*
 * Contract for a pool of IOPConnect objects: callers borrow one with getConnect and return it with
 * freeConnect, or drop it with closeConnect, within adjustable min and max sizes.
 */
package lanvorio.net;

import java.io.IOException;

import lanvorio.net.scheme.OPDataBaseMetaData;

public interface IOPPooledConnects
{
	IOPConnect getConnect();

	void freeConnect(IOPConnect con);

	void closeConnect(IOPConnect con) throws IOException;

	void closeAll();

	String getUsage();

	OPDataBaseMetaData getOPMetaData();

	int getMinConn();

	void setMinConn(int minConn);

	int getMaxConn();

	void setMaxConn(int maxConn);

	String getHost();

	int getPort();

	String getUser();
}
