/*
 * IOException subtype that passes its connection failure text through unchanged.
 */
package lanvorio.net.exception.io;

import java.io.IOException;

public class NetIOConnectException extends IOException {

	public NetIOConnectException(String info) {
		super(info);
	}

}
