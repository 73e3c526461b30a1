/*
 * Reads the console port and a comma-separated list of allowed login IPs from system properties,
 * with defaults.
 */
package com.telrelix.gm.console;

public class GmConfig {
	public static int GM_PORT = Integer.getInteger("gm.port", 9000);
	public static String[] LOGIN_IPS = loginIps(System.getProperty("gm.login.ips", ""));

	private static String[] loginIps(String ips) {
		// A blank or all-whitespace value gives no entries. Entries are split on commas but not
		// trimmed here.
		return ips.trim().isEmpty() ? new String[0] : ips.split(",");
	}
}
