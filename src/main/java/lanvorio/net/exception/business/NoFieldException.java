/*
 * Builds a message naming the point and the field code that were not found.
 */
package lanvorio.net.exception.business;

public class NoFieldException extends BusinessException{

	public NoFieldException(String pn, String filedCode) {
		super("PointName:"+pn+" ,field:"+filedCode+" is not found.");
	}
}
