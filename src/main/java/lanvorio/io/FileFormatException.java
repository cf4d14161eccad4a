/*
 * Checked exception whose message names the failing row and the offending text.
 */
package lanvorio.io;

public class FileFormatException extends Exception{
	
	public FileFormatException(int row, String value){
		super("Error row: " + row + " ,wrong is: " + value);
	}
}
