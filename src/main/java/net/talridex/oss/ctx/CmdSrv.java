/*
 * Sets up basic log4j console logging and starts one CmdListener thread per service name given on
 * the command line. It then keeps the main thread alive by sleeping in one-second steps.
 */
package net.talridex.oss.ctx;

class CmdSrv extends Thread {

	static CmdSrv theSrv;
	
	// create our logging audit facility 
	static org.apache.log4j.Logger logger = org.apache.log4j.Logger.getLogger(CmdSrv.class);

	public CmdSrv(String[] servers) {
		
		// configure the log4j object with default parameters
		org.apache.log4j.BasicConfigurator.configure();

		try {
			int sx=0;
			while (sx<servers.length)
				new CmdListener(servers[sx++]).start();
		} catch (Exception ex) {
			// An exception from one listener's constructor stops the later names from being
			// started.
			logger.error("Error in CmdSrv: " + ex );
		}

	}

	public static void main(String[] args) {
		theSrv=new CmdSrv(args);
		while (true) {
			try {
				Thread.sleep(1000);
			} catch (Exception oops) {
				logger.error("Error while sleeping: " + oops);
			}
		}
	}
}
