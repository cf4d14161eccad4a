package lanvorio.net.common;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes the frames OPInputStream reads: a header of (eof << 24) | count, then the bytes.
 */
public class OPOutputStream extends java.io.OutputStream {
	/**
	 * The output stream to be buffered.
	 */
	protected OutputStream out;

	/**
	 * The internal buffer where data is stored.
	 */
	protected byte buf[];

	/**
	 * The number of valid bytes in the buffer.
	 */
	protected int count;

	public OPOutputStream(OutputStream i) {
		this(i, 16384);
	}

	public OPOutputStream(OutputStream i, int size) {
		out = i;
		if (size <= 0) {
			throw new IllegalArgumentException("Buffer size <= 0");
		}
		// The size must stay below 16,777,216, or count would run into the end-flag bits of the
		// header.
		buf = new byte[size];
	}

	/**
	 * Closes the underlying output stream.
	 * 
	 * @exception IOException
	 *                If an I/O error has occurred.
	 */
	
	public void close() throws IOException {
		out.close();
	}

	private final void writeInt(int length) throws IOException {
		out.write((length >>> 24) & 0xff);
		out.write((length >>> 16) & 0xff);
		out.write((length >>> 8) & 0xff);
		out.write((length >>> 0) & 0xff);
	}

	private void flushBuffer(int eof) throws IOException {
		// An empty buffer is still sent when eof is set, so flush always emits a final end frame.
		if (count > 0 || eof > 0) {
			writeInt((eof << 24) | count);
			out.write(buf, 0, count);
			count = 0;
		}
	}

	public synchronized void write(int b) throws IOException {
		if (count >= buf.length) {
			flushBuffer(0);
		}
		buf[count++] = (byte) b;
	}

	public synchronized void write(byte b[], int off, int len)
			throws IOException {
		int local_size = buf.length;
		// With a 16384 buffer holding 100 bytes, a 40000-byte write fills and flushes 16284 bytes,
		// sends one direct 16384-byte frame, and buffers the last 7332.
		if (len > local_size - count) {
			if (count > 0) {
				int lsize = local_size - count;
				System.arraycopy(b, off, buf, count, lsize);
				count += lsize;
				off += lsize;
				len -= lsize;
				flushBuffer(0);
			}

			// Send as much as local_size physical block.
			while (len > local_size) {
				writeInt(local_size);
				out.write(b, off, local_size);
				off += local_size;
				len -= local_size;
			}
		}
		System.arraycopy(b, off, buf, count, len);
		count += len;
	}

	/**
	 * Flushes this buffered output stream. This forces any buffered output
	 * bytes to be written out to the underlying output stream.
	 * 
	 * @exception IOException
	 *                If an I/O error occurs.
	 */
	public synchronized void flush() throws IOException {
		flushBuffer(1);
		out.flush();
	}

}
