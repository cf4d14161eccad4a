/*
 * IOException subtype that passes its message through unchanged.
 */
package lanvorio.net.exception.io;

import java.io.IOException;

public class NetIORuleException extends IOException{

	public NetIORuleException(String info) {
		super(info);
	}

}
