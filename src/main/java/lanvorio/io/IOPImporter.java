package lanvorio.io;

import java.io.File;
import java.io.IOException;

import lanvorio.net.IOPConnect;

/**
 * Reads a file and applies its contents through the given connection.
 */
public interface IOPImporter {
	
	/**
	 * 导入数据
	 * @param soc 连接
	 * @param f 要导入的文件
	 * @throws IOException
	 * @throws FileFormatException
	 */
	public void importData(IOPConnect soc, File f)throws IOException, FileFormatException ;
}
