/*
 * Accepts command connections for one named service. The constructor loads settings from a
 * properties file named after the service in the working directory and opens a server socket on
 * the port they give. run then accepts clients in a loop and starts a CmdController thread for
 * each one.
 */
package net.talridex.oss.ctx;

import java.io.FileInputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Properties;

class CmdListener extends Thread {

	private ServerSocket lstSocket;
	private String servName;
	private Properties servAttributes;
	public static final String C_DEF_SERVPORT = "8765";
	// create our logging audit facility 
	static org.apache.log4j.Logger logger = org.apache.log4j.Logger.getLogger(CmdListener.class);


	public String getAttribute(String key, String sdefault){
		return servAttributes.getProperty(key, sdefault);
	}

	public String getAttribute(String key){
		return getAttribute(key, "");
	}



	public CmdListener(String servname) {
		servName=servname;
		servAttributes = new Properties();
		try {
			servAttributes.load(new FileInputStream("./"+servName+".DAT"));
		} catch (Exception ex) {
			logger.error("Exception reading Attributes: " + ex);
		}
		// If the file is missing or unreadable, the properties stay empty and the port defaults to
		// 8765; a non-numeric value makes parseInt throw out of the constructor.
		int lport = Integer.parseInt(servAttributes.getProperty("TCPICL_PORTS",C_DEF_SERVPORT));
		try {
			lstSocket = new ServerSocket(lport);
		} catch (Exception ex) {
			logger.error("Could not open CmdListener Socket: " + ex);
		}
	}


	public void run() {
		Socket worksock;
		try {
			logger.debug("listening at " + lstSocket.getLocalPort());
			while (true) {
				worksock = lstSocket.accept();
				logger.debug("Accepted connection");
				new CmdController(this, worksock).start();
			}
		} catch (Exception ex) {
			// Any accept failure ends the loop: no new clients are accepted, while controllers
			// that are already running carry on.
			logger.error("Exception in CmdListener run(): " + ex);
		}

	}

}
