/*
 * Abstract checked exception that prefixes every message with "Lanvorio Exception:".
 */
package lanvorio.net.exception;

public abstract class NetException extends Exception{

	public NetException(String info) {
		super("Lanvorio Exception:"+info);
	}

}
