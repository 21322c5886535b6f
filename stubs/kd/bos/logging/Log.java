/*
 * Stand-in for the host platform's log, writing to java.util.logging.
 */
package kd.bos.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

public class Log {
	private final Logger logger;

	Log(Logger logger) {
		this.logger = logger;
	}

	public void error(Throwable e) {
		logger.log(Level.SEVERE, e.getMessage(), e);
	}
}
