/*
 * Part of the server stand-in (see StandInServer): one client connection. Without login it reads
 * and writes plain streams; with login it sends the salt, checks the client's scramble, and from
 * then on reads frames ((eof << 24) | length, then the bytes) and sends each reply as one frame.
 * Each request is M, cmd, url, bits, count, payload, M (security: M, cmd, url, 0, payload, M);
 * each reply M, 0, [count], payload, M, or M, -1, error code.
 */
package standin;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import standin.Accounts.Account;
import standin.Store.Alarm;
import standin.Store.Obj;
import standin.Store.Refusal;
import standin.Templates.Template;

final class Session implements Runnable {
	static final int M = 0x10203040;
	private static final int CHUNK = 50;

	private final StandInServer server;
	private final Store store;
	private final Socket socket;
	private DataInputStream in;
	private OutputStream rawOut;
	private final ByteArrayOutputStream buf = new ByteArrayOutputStream();
	private final DataOutputStream out = new DataOutputStream(buf);
	private boolean failed;

	Session(StandInServer server, Socket socket) {
		this.server = server;
		this.store = server.store;
		this.socket = socket;
	}

	/** Reads a framed stream: a header (eof << 24) | length before each run of bytes. */
	private static final class FrameInput extends InputStream {
		private final DataInputStream in;
		private int left;

		FrameInput(InputStream in) {
			this.in = new DataInputStream(in);
		}

		public int read() throws IOException {
			byte[] b = new byte[1];
			return read(b, 0, 1) < 0 ? -1 : b[0] & 0xff;
		}

		public int read(byte[] b, int off, int len) throws IOException {
			while (left == 0)
				left = in.readInt() & 0xffffff;
			int n = in.read(b, off, Math.min(len, left));
			if (n > 0)
				left -= n;
			return n;
		}
	}

	public void run() {
		try {
			InputStream rawIn = new BufferedInputStream(socket.getInputStream());
			rawOut = socket.getOutputStream();
			in = new DataInputStream(server.login ? new FrameInput(rawIn) : rawIn);
			if (!server.login || login())
				while (serve())
					;
		} catch (IOException e) {
			// the client went away
		} finally {
			server.clients.remove(socket);
			try {
				socket.close();
			} catch (IOException e) {
				// already closed
			}
		}
	}

	private void send(byte[] message) throws IOException {
		if (server.login) {
			byte[] frame = new byte[message.length + 4];
			ByteBuffer.wrap(frame).putInt((1 << 24) | message.length).put(message);
			message = frame;
		}
		rawOut.write(message);
		rawOut.flush();
	}

	private boolean login() throws IOException {
		String letters = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
		SecureRandom random = new SecureRandom();
		StringBuilder salt = new StringBuilder();
		while (salt.length() < 20)
			salt.append(letters.charAt(random.nextInt(letters.length())));
		byte[] hello = new byte[100];
		System.arraycopy(salt.toString().getBytes(), 0, hello, 64, 20);
		send(hello);

		byte[] request = new byte[100];
		in.readFully(request);
		int n = 0;
		while (n < 16 && request[44 + n] != 0)
			n++;
		String name = new String(request, 44, n);
		int length = ByteBuffer.wrap(request).getShort(60);
		byte[] scramble = Arrays.copyOfRange(request, 62, 62 + Math.max(0, Math.min(length, 38)));
		byte[] address = socket.getInetAddress().getAddress();
		int result;
		synchronized (store) {
			result = server.accounts.login(name, socket.getInetAddress().getHostAddress(), salt.toString(), scramble);
		}
		byte[] reply = new byte[16];
		if (address.length == 4)
			System.arraycopy(address, 0, reply, 4, 4);
		ByteBuffer.wrap(reply).putInt(8, result);
		send(reply);
		return result == 0;
	}

	/** Serves one request; false when the connection is to end. */
	private boolean serve() throws IOException {
		int marker;
		try {
			marker = in.readInt();
		} catch (EOFException e) {
			return false;
		}
		if (marker != M)
			return false;
		int cmd = in.readInt(), url = in.readInt() >>> 24;
		buf.reset();
		failed = false;
		boolean known;
		synchronized (store) {
			if (url >= 44 && url <= 46) {
				in.readInt();
				known = security(cmd, url);
			} else {
				int bits = in.readInt(), count = in.readInt();
				known = request(cmd, url, bits, count);
			}
		}
		if (!known) {
			error(Store.UNKNOWN_REQUEST);
			send(buf.toByteArray());
			return false;
		}
		if (in.readInt() != M)
			return false;
		if (!failed)
			out.writeInt(M);
		send(buf.toByteArray());
		return true;
	}

	private void begin(int count) throws IOException {
		out.writeInt(M);
		out.writeInt(0);
		out.writeInt(count);
	}

	private void error(int code) throws IOException {
		buf.reset();
		out.writeInt(M);
		out.writeInt(-1);
		out.writeInt(code);
		failed = true;
	}

	private Obj key(int bits) throws IOException {
		return (bits & 1) != 0 ? store.byName(in.readUTF()) : store.objects.get(in.readInt());
	}

	private Obj point(int bits) throws IOException {
		Obj o = key(bits);
		return o != null && Templates.isPoint(o.template) ? o : null;
	}

	private byte[] read(int length) throws IOException {
		byte[] b = new byte[length];
		in.readFully(b);
		return b;
	}

	private void writeStatic(Obj o) throws IOException {
		out.writeByte(o.template);
		out.write(o.record);
		if (o.tpl().hasEx)
			out.writeUTF(o.ex);
	}

	private boolean request(int cmd, int url, int bits, int count) throws IOException {
		switch (url) {
		case 0: // server time
			long now = System.currentTimeMillis();
			out.writeInt(M);
			out.writeInt(0);
			out.writeInt((int) (now / 1000));
			out.writeInt((int) (now % 1000));
			return cmd == 110;
		case 12: // databases
			in.readInt();
			Obj db = store.objects.get(0);
			begin(1);
			out.writeInt(0);
			out.writeUTF(db.name());
			out.writeUTF(Templates.text(db.record, db.tpl().field("ED")));
			return cmd == 110;
		case 32: // metadata
			out.writeInt(M);
			out.writeInt(0);
			out.write(new byte[] { 0, 3, 1, 0, 0, 1, 0, 0 });
			out.writeUTF(Templates.ENCODING);
			out.writeInt(store.started);
			Templates.writeTemplates(out);
			return cmd == 110;
		case 34:
			return statics(cmd, bits, count);
		case 35:
			return values(cmd, bits, count);
		case 36:
		case 37: // children
			Obj parent = key(bits);
			if (parent == null) {
				error(Store.NOT_FOUND);
				return cmd == 110;
			}
			List<Obj> children = store.children(parent);
			begin(children.size());
			for (Obj c : children) {
				if (url == 37) {
					writeStatic(c);
				} else {
					out.writeInt(c.id());
					out.writeUTF(store.globalName(c));
				}
			}
			return cmd == 110;
		case 41:
			return history(cmd, bits, count);
		case 43:
			return cmd == 110 && alarms(bits);
		default:
			return false;
		}
	}

	private boolean statics(int cmd, int bits, int count) throws IOException {
		begin(count);
		for (int i = 0; i < count; i++) {
			try {
				if (cmd == 110 || cmd == 140) {
					Obj o = key(bits);
					if (o == null)
						throw new Refusal(Store.NOT_FOUND);
					if (cmd == 140) {
						store.delete(o);
						out.writeByte(0);
					} else {
						writeStatic(o);
					}
					continue;
				}
				int t = in.readUnsignedByte();
				Template tpl = Templates.get(t);
				if (tpl == null || (cmd != 120 && cmd != 130 && cmd != 150))
					return false;
				byte[] record = read(tpl.staticLength);
				String ex = tpl.hasEx ? in.readUTF() : "";
				writeStatic(cmd == 130 ? store.insert(t, record, ex)
						: cmd == 120 ? store.update(t, record, ex) : store.modify(t, record, ex));
			} catch (Refusal r) {
				out.writeByte(0xff);
				out.writeInt(r.code);
			}
		}
		return true;
	}

	private boolean values(int cmd, int bits, int count) throws IOException {
		begin(count);
		for (int i = 0; i < count; i++) {
			if (cmd == 110) {
				Obj p = point(bits);
				if (p == null) {
					out.writeByte(-1);
					out.writeInt(Store.NOT_FOUND);
				} else {
					out.writeByte(p.template);
					out.write(store.value(p));
				}
			} else if (cmd == 150) {
				Template tpl = Templates.get(in.readUnsignedByte());
				if (tpl == null)
					return false;
				Obj p = point(bits);
				byte[] value = read(tpl.dynamicLength);
				if (p == null) {
					out.writeInt(Store.NOT_FOUND);
				} else if (p.template != tpl.id) {
					out.writeInt(Store.BAD_RECORD);
				} else {
					store.write(p, value, (bits & 0x20) != 0);
					out.writeInt(0);
				}
			} else {
				return false;
			}
		}
		return true;
	}

	private boolean history(int cmd, int bits, int count) throws IOException {
		begin(count);
		for (int i = 0; i < count; i++) {
			if (cmd == 110) {
				Obj p = point(bits);
				int mode = in.readInt();
				in.readInt();
				int from = in.readInt(), to = in.readInt(), interval = Math.max(1, in.readInt());
				if (p == null || (mode > 2 && mode < 8) || mode > 15 || mode == 14) {
					out.writeByte(-1);
					out.writeInt(p == null ? Store.NOT_FOUND : Store.UNKNOWN_REQUEST);
				} else {
					out.writeByte(p.template);
					if (mode <= 2)
						writeRecords(mode == 0 ? store.raw(p, from, to)
								: mode == 1 ? store.span(p, from, to, interval) : store.plot(p, from, to, interval));
					else
						writeStats(store.stats(p, from, to, interval), mode);
				}
			} else if (cmd == 150 || cmd == 140) {
				Obj p = point(1);
				int result = p == null ? Store.NOT_FOUND : 0;
				if (cmd == 140) {
					int from = in.readInt(), to = in.readInt();
					if (p != null)
						store.deleteHistory(p, from, to);
				} else {
					int type = in.readByte();
					Template tpl = Templates.get(Templates.AX + type);
					if (type < 0 || type > 4)
						return false;
					int k = in.readInt();
					if (p != null && p.template != tpl.id)
						result = Store.BAD_RECORD;
					for (int j = 0; j < k; j++) {
						byte[] r = read(tpl.dynamicLength);
						if (result == 0)
							p.history.put(Store.tm(r), r);
					}
				}
				out.writeInt(result);
			} else {
				return false;
			}
		}
		return true;
	}

	/** Records newest first, in chunks of at most CHUNK, then a zero count. */
	private void writeRecords(List<byte[]> records) throws IOException {
		for (int end = records.size(); end > 0; end -= CHUNK) {
			out.writeInt(Math.min(CHUNK, end));
			for (int j = end - 1; j >= Math.max(0, end - CHUNK); j--)
				out.write(records.get(j));
		}
		out.writeInt(0);
	}

	/** Mode 15: all figures of each window; 8 flow .. 13 variance: that one figure. */
	private void writeStats(List<double[]> stats, int mode) throws IOException {
		List<byte[]> records = new ArrayList<byte[]>();
		for (double[] s : stats) {
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			DataOutputStream d = new DataOutputStream(b);
			d.writeInt((int) s[0]);
			d.writeShort((int) s[1]);
			if (mode == 15) {
				for (int f = 2; f <= 9; f++) {
					if (f == 5 || f == 6)
						d.writeInt((int) s[f]);
					else
						d.writeDouble(s[f]);
				}
			} else {
				d.writeDouble(s[mode == 8 ? 2 : mode == 9 ? 3 : mode == 10 ? 4 : mode - 4]);
			}
			records.add(b.toByteArray());
		}
		writeRecords(records);
	}

	private boolean alarms(int bits) throws IOException {
		boolean range = in.readInt() == 1;
		int from = range ? in.readInt() : 0, to = range ? in.readInt() : 0;
		Obj scope = key(bits);
		if (scope == null) {
			error(Store.NOT_FOUND);
			return true;
		}
		List<Alarm> alarms = store.alarms(scope, range, from, to);
		begin(alarms.size());
		for (Alarm a : alarms) {
			ByteBuffer r = ByteBuffer.allocate(24).putInt(a.time).putInt(a.t1).putInt(a.t2).putInt(a.point);
			r.put((byte) a.type).put((byte) 0).putShort((short) (a.status | (a.type == 1 && a.value != 0 ? 1 : 0)));
			if (a.type == 0 || a.type == 4)
				r.putFloat((float) a.value);
			else if (a.type == 2)
				r.putShort((short) a.value);
			else if (a.type == 3)
				r.putInt((int) a.value);
			out.write(r.array());
		}
		return true;
	}

	private boolean security(int cmd, int url) throws IOException {
		Accounts accounts = server.accounts;
		int n = in.readInt();
		if (cmd == 110 && url == 45) {
			begin(accounts.groups.size());
			for (Map.Entry<Integer, String> g : accounts.groups.entrySet()) {
				out.writeInt(g.getKey());
				out.writeUTF(g.getValue());
			}
			return true;
		}
		if (cmd == 110) {
			begin(accounts.users.size());
			if (url == 46)
				out.writeInt(accounts.users.size());
			for (Map.Entry<String, Account> u : accounts.users.entrySet()) {
				out.writeUTF(u.getKey());
				Account a = u.getValue();
				if (url == 44) {
					byte[] stored = a.stored == null ? new byte[0] : a.stored;
					out.writeShort(stored.length);
					out.write(stored);
					out.writeInt(a.global);
				} else {
					Map<String, Integer> access = accounts.access(a);
					out.writeInt(access.size());
					for (Map.Entry<String, Integer> e : access.entrySet()) {
						out.writeUTF(e.getKey());
						out.writeInt(e.getValue());
					}
				}
			}
			return true;
		}
		if (cmd != 120 && cmd != 130 && cmd != 140)
			return false;
		List<List<Integer>> errors = new ArrayList<List<Integer>>();
		boolean clean = true;
		for (int i = 0; i < n; i++) {
			List<Integer> e = new ArrayList<Integer>();
			if (url == 44) {
				String name = in.readUTF();
				e.add(cmd == 140 ? accounts.user(cmd, name, "", 0) : accounts.user(cmd, name, in.readUTF(), in.readInt()));
			} else if (url == 45) {
				e.add(accounts.group(cmd, in.readInt(), in.readUTF()));
			} else {
				// access: the user's whole list is replaced by the one sent
				Account a = accounts.users.get(in.readUTF());
				int k = in.readInt();
				if (a == null)
					e.add(Accounts.USER_NOT_FOUND);
				else
					a.access.clear();
				for (int j = 0; j < k; j++) {
					String scheme = in.readUTF();
					int access = in.readInt();
					int error = a == null ? 0 : accounts.setAccess(a, scheme, access);
					if (error != 0)
						e.add(error);
				}
				clean &= e.isEmpty();
			}
			errors.add(e);
		}
		begin(n);
		if (url != 46) {
			for (List<Integer> e : errors)
				out.writeInt(e.get(0));
		} else {
			// n when every entry was stored, else 0 and each user's error codes
			out.writeInt(clean ? n : 0);
			for (List<Integer> e : errors) {
				if (!clean)
					out.writeInt(e.size());
				for (int code : e)
					out.writeInt(code);
			}
		}
		return true;
	}
}
