/*
 * Business-level checked error that hands its message unchanged to NetException's prefix.
 */
package lanvorio.net.exception.business;

import lanvorio.net.exception.NetException;

public class BusinessException extends NetException{

	public BusinessException(String info) {
		super(info);
	}

}
