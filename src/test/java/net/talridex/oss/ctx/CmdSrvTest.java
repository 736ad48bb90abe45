/*
 * Exercises CmdSrv over loopback TCP: each test writes a NAME.DAT file naming a free port, starts
 * the server with those names, connects, and checks the greeting, the uppercased "200 you
 * entered:" echo of each line and how sessions end.
 */
package net.talridex.oss.ctx;

import static org.junit.Assert.*;

import java.io.BufferedReader;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;

public class CmdSrvTest {

	// write ./NAME.DAT with a free port and return that port
	static int dat(String name) throws Exception {
		int p;
		// Binding port 0 lets the system pick a free port, and the socket closes before the server
		// starts so the server can bind that port.
		try (ServerSocket s = new ServerSocket(0)) {
			p = s.getLocalPort();
		}
		try (FileWriter w = new FileWriter(name + ".DAT")) {
			w.write("TCPICL_PORTS=" + p + "\n");
		}
		return p;
	}

	static Socket sock(int p) throws Exception {
		Socket s = new Socket(InetAddress.getLoopbackAddress(), p);
		// A five-second read timeout makes a silent server fail the test instead of hanging it.
		s.setSoTimeout(5000);
		return s;
	}

	static BufferedReader rd(Socket s) throws Exception {
		return new BufferedReader(new InputStreamReader(s.getInputStream()));
	}

	static String say(Socket s, BufferedReader r, String line) throws Exception {
		s.getOutputStream().write((line + "\r\n").getBytes());
		return r.readLine();
	}

	static void greeted(BufferedReader r, int p) throws Exception {
		String g = r.readLine();
		// Passing the greeting as the assertion message shows the actual text on failure.
		assertTrue(g, g.startsWith("Hello to CmdController running at Local ") && g.contains(" port " + p + " "));
	}

	@Test
	public void session() throws Exception {
		int p = dat("target/sess");
		new CmdSrv(new String[] { "target/sess" });
		try (Socket s = sock(p)) {
			BufferedReader r = rd(s);
			greeted(r, p);
			assertEquals("200 you entered: HELLO THERE", say(s, r, "hello there"));
			assertEquals("200 you entered: 2ND LINE", say(s, r, "2nd Line"));
			assertEquals("200 you entered: QUIT", say(s, r, "quit"));
			// QUIT is echoed first, then 299 follows, then the server closes the stream.
			assertEquals("299 CmdController terminating", r.readLine());
			assertNull(r.readLine());
		}
		// A second connection on the same port shows the server still accepts clients after one
		// quits.
		try (Socket s = sock(p)) {
			BufferedReader r = rd(s);
			greeted(r, p);
			s.shutdownOutput();	// hang up without QUIT: the server closes too
			while (r.readLine() != null)
				;
		}
	}

	@Test
	public void settings() throws Exception {
		int a = dat("target/a"), b = dat("target/b");
		new CmdSrv(new String[] { "target/a", "target/b", "target/nodat" });
		// The name with no DAT file is expected to listen on the default port.
		for (int p : new int[] { a, b, Integer.parseInt(CmdListener.C_DEF_SERVPORT) })
			try (Socket s = sock(p)) {
				greeted(rd(s), p);
			}
	}

	@Test
	public void twoClients() throws Exception {
		int p = dat("target/two");
		new CmdSrv(new String[] { "target/two" });
		try (Socket s1 = sock(p); Socket s2 = sock(p)) {
			BufferedReader r1 = rd(s1), r2 = rd(s2);
			greeted(r1, p);
			greeted(r2, p);
			// The later client is answered first, so clients are not served in connection order.
			assertEquals("200 you entered: TWO", say(s2, r2, "two"));
			assertEquals("200 you entered: ONE", say(s1, r1, "one"));
		}
	}
}
