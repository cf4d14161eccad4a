package lanvorio.net.utils;

import java.io.DataOutputStream;
import java.io.IOException;

public class WriterUtils {
	public static byte[] getCharBytes(String str,int fixLenth){
		byte[] bytes=new byte[fixLenth];
		// Uses the platform default charset; a longer string is cut at fixLenth, a shorter one stays
		// zero-padded up to it.
		byte[] srcBytes=str.getBytes();
		System.arraycopy(srcBytes, 0, bytes, 0, Math.min(srcBytes.length, fixLenth));		
		return bytes;
	}
	
	public static void writeUTF(DataOutputStream dataOutputStream,String str,int fixLenth) throws IOException{
		byte[] bytes=getCharBytes(str, fixLenth);		
		// Length prefix is fixLenth, not the string's encoded length.
		dataOutputStream.writeShort(fixLenth);
		dataOutputStream.write(bytes);
	}
}
