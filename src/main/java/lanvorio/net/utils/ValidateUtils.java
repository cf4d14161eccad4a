/*
 * Rejects point names that contain a dot; a null name throws NullPointerException.
 */
package lanvorio.net.utils;

public class ValidateUtils {
    public static final boolean isPointNameLegal(String str){
    	if(str.contains(".")){
    		return false;
    	}
    	return true;
    }
}
