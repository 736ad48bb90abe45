/*
 * Serves one accepted client socket on its own thread. It greets the client with both ends'
 * addresses and ports, then reads text lines and echoes each one back upper-cased with a 200
 * prefix. The session ends after a line beginning with QUIT, or at end of input, and a 299 line is
 * sent before the socket closes.
 */
package net.talridex.oss.ctx;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.Socket;

class CmdController extends Thread {

	Socket worksock;
	OutputStream outs;
	OutputStreamWriter outw;
	InputStream inss;
	InputStreamReader inpsr;
	BufferedReader ibrd;
	LineNumberReader lnr;
	boolean running;
	String cmdLine;
	
	CmdListener myListener;
	// create our logging audit facility 
	static org.apache.log4j.Logger logger = org.apache.log4j.Logger.getLogger(CmdController.class);


	public CmdController(CmdListener cmdl, Socket cmds) {
		myListener=cmdl;
		worksock=cmds;
	}


	public void run() {
		try {
			outs = worksock.getOutputStream();
			inss = worksock.getInputStream();
			inpsr = new InputStreamReader(inss);
			ibrd = new BufferedReader(inpsr);
			lnr = new LineNumberReader(ibrd);
			outw = new OutputStreamWriter(outs);
			logger.debug("Local " + worksock.getLocalAddress()
					+ " port " + worksock.getLocalPort()
					+ " connected to " + worksock.getInetAddress()
					+ " port " + worksock.getPort());
			outw.write("Hello to CmdController running at Local " + worksock.getLocalAddress()
			+ " port " + worksock.getLocalPort()
			+ " connected to " + worksock.getInetAddress()
			+ " port " + worksock.getPort());
			// Character codes 13 and 10 end every reply with CR LF, and the flush sends each reply
			// right away.
			outw.write(13);
			outw.write(10);
			outw.flush();

			running = true;
			while (running) {
				cmdLine = lnr.readLine();
				if (cmdLine == null) {
					break;	// client hung up without QUIT
				}
				// Upper-casing comes before the QUIT test, so "quit now" is echoed as "200 you
				// entered: QUIT NOW" and also ends the loop.
				cmdLine = cmdLine.toUpperCase();
				outw.write("200 you entered: " + cmdLine);
				outw.write(13);
				outw.write(10);
				outw.flush();
				// Only the prefix is checked, so a line such as "QUITTING" also ends the session,
				// after its echo.
				if (cmdLine.startsWith("QUIT")) {
					running = false;
				}
			}
			outw.write("299 CmdController terminating");
			outw.write(13);
			outw.write(10);
			outw.flush();

			worksock.close();

			outw = null;
			outs = null;
			inss = null;
			ibrd = null;

		} catch (Exception ex) {
			// Any I/O failure, such as a reset by the peer, jumps here, so no 299 line is sent;
			// errors from closing the socket are ignored.
			logger.error("Exception: " + ex);
			try {
				worksock.close();
			} catch (Exception cex) {
			}
		}
	}

}
