/*
 * The message joins argument name and info with no separating space.
 */
package lanvorio.net.exception.business;

public class NetIllegalArgumentException extends BusinessException{

	public NetIllegalArgumentException(String arg,String info) {
		super("Argument:"+arg+" is illegal."+info);
	}

}
