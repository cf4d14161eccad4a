/*
 * Builds its message from id and point name, e.g. "ID:5, PN:A is exist."
 */
package lanvorio.net.exception.business;

public class DataExistException extends BusinessException{

	public DataExistException(int id, String pn) {
		super("ID:"+id+", PN:"+pn+" is exist.");
	}

}
