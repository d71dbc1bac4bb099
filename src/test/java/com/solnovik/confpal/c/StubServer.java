/*
 * One server process serves the whole JVM: the first start launches it and waits until it is
 * ready, then a daemon thread copies its output for count to search. Every call resets
 * Constants.SERVER_ROOT, so tests call it to come back online.
 */
package com.solnovik.confpal.c;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;

/**
 * Starts the stub conference server (stubs/server, built by the README's command) once for the test
 * run on a free port of 127.0.0.1, and points the app at it through its own setting, Constants.SERVER_ROOT.
 */
public final class StubServer {
	private static String root;
	private static final StringBuffer output = new StringBuffer();

	public static synchronized String start() throws Exception {
		if (root == null) {
			int port;
			// Port 0 lets the system pick a free port; the socket is closed so the server can bind
			// that port.
			try (ServerSocket socket = new ServerSocket(0)) {
				port = socket.getLocalPort();
			}
			final Process process = new ProcessBuilder("java", "-jar", "stubs/server/target/confpal-stub-server.jar",
					String.valueOf(port)).redirectErrorStream(true).start();
			Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
			final BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), "UTF-8"));
			String line;
			// Blocks until a line starts with listening; lines up to and including it are never
			// kept in output.
			while ((line = reader.readLine()) != null && !line.startsWith("listening")) {
			}
			Thread drain = new Thread(() -> {
				try {
					String l;
					while ((l = reader.readLine()) != null) {
						output.append(l).append('\n');
					}
				} catch (Exception e) {
				}
			});
			drain.setDaemon(true);
			drain.start();
			root = "http://127.0.0.1:" + port + "/confpal";
		}
		Constants.SERVER_ROOT = root;
		return root;
	}

	/** What the server printed since it started: one line per request, and the sign-up codes it sends. */
	public static String output() {
		return output.toString();
	}

	/** How many times part stands in what the server printed. */
	public static int count(String part) {
		// Limit -1 keeps trailing empty pieces, so a match at the very end counts: "a,b,a" split
		// on "a" gives three pieces, so two matches.
		return output().split(java.util.regex.Pattern.quote(part), -1).length - 1;
	}
}
