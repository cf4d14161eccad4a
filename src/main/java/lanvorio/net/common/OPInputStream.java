/*
 * Reads a stream cut into frames, each a 4-byte big-endian header followed by its payload. The
 * header's top byte goes into m_eof and its low 24 bits give the payload length, so a frame holds
 * at most 16,777,215 bytes. next loads the current frame's bytes into m_buffer. The read and skip
 * methods serve only what is already loaded, and return short counts at chunk ends rather than
 * spanning frames. The header layout matches the one OPOutputStream.flushBuffer writes.
 */
package lanvorio.net.common;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

public class OPInputStream extends java.io.InputStream {
	protected java.io.InputStream in;

	protected int m_size;

	protected int m_eof;

	protected byte m_buffer[];

	protected int m_off;

	protected int m_avail;

	public OPInputStream(java.io.InputStream i) {
		this(i, 16384);
	}

	public OPInputStream(java.io.InputStream i, int size) {
		in = i;
		m_buffer = new byte[size];
		m_size = 0;
		m_eof = 0;
		m_off = 0;
		m_avail = 0;
	}

	public int available() throws IOException {
		// Counts only bytes already loaded, not what the underlying stream still holds.
		return m_avail;
	}

	public void close() throws IOException {
		in.close();
	}

	public void mark(int readlimit) {
	}

	public boolean markSupported() {
		return false;
	}

	private final int readInt() throws IOException {
		int ch1 = in.read();
		int ch2 = in.read();
		int ch3 = in.read();
		int ch4 = in.read();
		if ((ch1 | ch2 | ch3 | ch4) < 0)
			throw new EOFException();
		return (ch1 << 24) + (ch2 << 16) + (ch3 << 8) + (ch4 << 0);
	}

	private final int next() throws IOException {
		// An empty frame, such as the end frame of a flush with nothing buffered, is skipped.
		while (m_size == 0) {
			int length = readInt();
			// For example, header 0x01000010 gives an m_eof of 1 and a 16-byte payload.
			m_eof = (length >>> 24) & 0xff;
			m_size = length & 0xffffff;
			// The buffer only grows, to fit the largest frame seen so far.
			if (m_size > m_buffer.length) {
				m_buffer = new byte[m_size];
			}
		}
		// The underlying read may return fewer bytes than the frame holds, and m_size keeps the
		// remainder for the next call.
		int read = in.read(m_buffer, 0, m_size);
		if (read < 0)
			return -1;
		m_size -= read;
		m_avail = read;
		m_off = 0;
		return 0;
	}

	public int read() throws IOException {
		if (m_avail < 1) {
			// EOF?
			if (next() < 0)
				return -1;
		}
		--m_avail;
		return (m_buffer[m_off++] & 0xff);
	}

	public int read(byte b[]) throws IOException {
		if (m_avail < 1) {
			// EOF?
			if (next() < 0)
				return -1;
		}

		int size = b.length;
		if (size > m_avail)
			size = m_avail;

		for (int i = 0; i < size; i++) {
			b[i] = m_buffer[m_off + i];
		}

		m_avail -= size;
		m_off += size;

		return size;
	}

	public int read(byte b[], int off, int len) throws IOException {
		if (m_avail < 1) {
			// EOF?
			if (next() < 0)
				return -1;
		}

		if (len > m_avail)
			len = m_avail;

		for (int i = 0; i < len; i++) {
			b[off + i] = m_buffer[m_off + i];
		}
		m_avail -= len;
		m_off += len;

		return len;
	}

	public void reset() throws IOException {
		// Drops all buffered and frame state rather than returning to a mark, so the next read
		// starts by expecting a header.
		m_size = 0;
		m_eof = 0;
		m_avail = 0;
		m_off = 0;
	}

	public long skip(long n) throws IOException {
		if (m_avail < 1)
			next();

		if (n > m_avail)
			n = m_avail;

		m_off += n;
		m_avail -= n;

		return n;
	}

}
