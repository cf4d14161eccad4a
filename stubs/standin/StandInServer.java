/*
 * A small working stand-in of the real-time database server that this library is a client of; the
 * server itself can't be had here. It speaks the binary protocol as ../shared/PROTOCOL.md sets it
 * down (see Session), holds the one database "W3" with what it is sent (Store, Accounts), and
 * computes every answer from that. Used by the tests (in-process, port 0) and the README example.
 *
 *   java -cp target/classes:target/test-classes standin.StandInServer [port] [open|login] [name[@host]:password ...]
 *
 * Port 8200 by default; "login" makes clients log in (salt first, framed streams); users default to
 * "guest" with no password.
 */
package standin;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class StandInServer {
	final Store store = new Store();
	final Accounts accounts = new Accounts();
	final boolean login;
	private final ServerSocket server;
	final Set<Socket> clients = Collections.synchronizedSet(new HashSet<Socket>());

	private static final Set<Integer> SERVED = new HashSet<Integer>();

	private StandInServer(int port, boolean login, String... users) throws IOException {
		this.login = login;
		for (String u : users)
			accounts.addUser(u);
		while (true) {
			ServerSocket s = new ServerSocket();
			s.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
			synchronized (SERVED) {
				if (SERVED.add(s.getLocalPort()) || port != 0) {
					server = s;
					break;
				}
			}
			s.close();
		}
	}

	/**
	 * Starts a stand-in on the loopback address. Port 0 takes a free port that this process has not
	 * served on before: the client library keeps what it learns of a server by host and port.
	 */
	public static StandInServer start(int port, boolean login, String... users) throws IOException {
		final StandInServer s = new StandInServer(port, login, users);
		Thread accept = new Thread("stand-in accept") {
			public void run() {
				try {
					while (true) {
						Socket socket = s.server.accept();
						s.clients.add(socket);
						Thread t = new Thread(new Session(s, socket), "stand-in session");
						t.setDaemon(true);
						t.start();
					}
				} catch (IOException e) {
					// the server socket was closed
				}
			}
		};
		accept.start();
		return s;
	}

	public String getHost() {
		return server.getInetAddress().getHostAddress();
	}

	public int getPort() {
		return server.getLocalPort();
	}

	/** Closes the server socket and every client connection. */
	public void stop() throws IOException {
		server.close();
		synchronized (clients) {
			for (Socket c : clients)
				c.close();
		}
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8200;
		boolean login = args.length > 1 && args[1].equals("login");
		String[] users = args.length > 2 ? Arrays.copyOfRange(args, 2, args.length) : new String[] { "guest" };
		StandInServer s = start(port, login, users);
		System.out.println("stand-in server on " + s.getHost() + ":" + s.getPort() + (login ? ", login required" : ""));
	}
}
