/*
 * Static helpers for string checks, date arithmetic and formatting, big-endian int/byte
 * conversion, stream reading, array reversal, file writing and map copying. The only shared state
 * is the date formatter, which is reached through the synchronized format methods.
 */
package lanvorio.net.utils;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UUtils {
	
	private static SimpleDateFormat DATEFORMAT=new SimpleDateFormat("yyyy-MM-dd,h:m:s");
	
	public static final boolean isEmpty(String str){
		if(str==null){
			return true;
		}
		// A string made only of whitespace also counts as empty.
		return "".equals(str.trim());
	}
	
	public static boolean isNumeric(String str){
		   // Matches ASCII digits only, and the empty string also matches.
		   Pattern pattern = Pattern.compile("[0-9]*"); 
		   Matcher isNum = pattern.matcher(str);
		   return isNum.matches();
	}
	
	public static final int getInterval(Date date1,Date date2){
		// Truncated to whole seconds and negative if date2 is earlier, so 1500 ms gives 1.
		return (int)((date2.getTime()-date1.getTime())/1000);
	}
	
	public static final Date[] getCopyArray(Date date,int countSize){
		Date[] dates=new Date[countSize];
		for(int index=0;index<countSize;index++){
			// Every slot holds the same Date instance, so changing one changes all of them.
			dates[index]=date;
		}
		return dates;
	}
	
	/**
	 * Synchronized because SimpleDateFormat is not thread-safe.
	 */
	public static final synchronized String formatDate(Date date){
		return DATEFORMAT.format(date);
	}
	
	public static final synchronized String formatDate(long date){
		return DATEFORMAT.format(new Date(date));
	}
	
	public static final byte[] readByteArray(DataInputStream dataInputStream,int lenth) throws IOException{
		int BUFFER_SIZE=10240;
		byte[]buf=new byte[lenth];
		int bufferIndex=0,readByteLenth=0;
		// reads in chunks of at most BUFFER_SIZE bytes until the buffer is full
		while(bufferIndex<lenth){
			// A single read may return fewer bytes than asked for, so the index advances by the
			// actual count.
			readByteLenth=(lenth-bufferIndex)>BUFFER_SIZE?BUFFER_SIZE:(lenth-bufferIndex);
			int readCount=dataInputStream.read(buf, bufferIndex, readByteLenth);
			if(readCount<0){
				throw new EOFException();
			}
			bufferIndex+=readCount;
		}
		return buf;
	}
	
	public static final int byteArrayToInt(byte bRefArr[]){
		int iOutcome =0;
		// Big-endian; the top byte needs no mask because shifting it by 24 drops its sign bits, so
		// {0,0,1,2} gives 258.
		iOutcome =bRefArr[0] << 24;
		iOutcome +=(bRefArr[1]&0xFF)<<16;
		iOutcome +=(bRefArr[2]&0xFF)<<8;
		iOutcome += bRefArr[3]&0xFF;
		return iOutcome;
	}
	
	public static byte[] intToByteArray(int value){
		int size=4;
		byte[] result =new byte[size];
		for (int i=0; i<result.length; i++)
			result[i] = (byte)((value >>> 8*(result.length-1-i)) & 0xFF);
		return result;
    }
	
	public static void reverseArray(Object[] array){
		int tempIndex=0;
		// Swaps inward from both ends; for length 3 it swaps 0 with 2, then 1 with itself.
		for(int index=0,limit=array.length;index<limit&&limit>=index;index++){
			limit--;
			tempIndex=limit;
			Object temp=array[index];
			array[index]=array[tempIndex];
			array[tempIndex]=temp;
		}
	}
	
	public static void put(byte[] array,int index,int value){
		// ByteBuffer defaults to big-endian; fewer than 4 bytes from index throws
		// IndexOutOfBoundsException.
		ByteBuffer bb = ByteBuffer.wrap(array, index, 4);		
		bb.putInt(value);
	}
	
	public static void put(byte[] array,int index,short value){
		ByteBuffer bb = ByteBuffer.wrap(array, index,2);		
		bb.putShort(value);
	}
	
	public static void saveToFile(String fileStr,String file,String encodingType) throws IOException{
		File configFile=new File(file);
		Writer os=null;
		FileOutputStream fos=null; 
		try{
			// Any existing file is overwritten; write failures are printed and rethrown, while
			// close failures are only printed.
			fos=new FileOutputStream(configFile);
			os=new OutputStreamWriter(fos, encodingType);
			os.write(fileStr);
			os.flush();
		}catch(IOException e){
			e.printStackTrace();
			throw e;
		}finally{
			try{
				if(os!=null){
					os.close();
				}
				if(fos!=null){
					fos.close();
				}
			}catch(IOException e){
				e.printStackTrace();
			}
		}
	}
	
	public static void putAll(ConcurrentMap destMap,Map srcMap){
		if(srcMap!=null){
			Iterator srcKeys=srcMap.keySet().iterator();
			Object key;
			Object value;
			while(srcKeys.hasNext()){
				key=srcKeys.next();
				value=srcMap.get(key);
				// Entries with null values are skipped, and keys already in destMap are
				// overwritten.
				if(value!=null){
					destMap.put(key, value);
				}
			}
		}
	}
}
