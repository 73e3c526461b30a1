/*
 * Static logging facade over a replaceable SLF4J logger. registerLogger swaps the logger, and null
 * restores the class's own default logger.
 */
package com.telrelix.gm.log;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GmGameLog {
	private static final Logger DEFAULT_LOGGER = LoggerFactory.getLogger(GmGameLog.class);
	private static Logger logger = DEFAULT_LOGGER;

	public static void registerLogger(Logger registerLogger) {
		logger = registerLogger == null ? DEFAULT_LOGGER : registerLogger;
	}

	public static void info(String msg) {
		logger.info(msg);
	}

	public static void debug(String msg) {
		logger.debug(msg);
	}

	public static void error(Throwable e) {
		// The exception's own message is used as the log text and may be null.
		logger.error(e.getMessage(), e);
	}

	public static void error(String msg, Throwable e) {
		logger.error(msg, e);
	}
}
