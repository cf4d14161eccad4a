/*
 * Shares its simple name with java.lang.SecurityException, so importers must pick the intended
 * class.
 */
package lanvorio.net.exception.business;

/**
 * 权限问题的异常
 *
 */
public class SecurityException extends BusinessException {

	public SecurityException(String info) {
		super(info);
	}

}
