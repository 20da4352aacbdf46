/*
 * Serves a version text from localhost port 8765, the address the test expects Updater.properties
 * to name, and checks Updater for an equal version, a higher one and no server at all. Each server
 * stops in finally, so the port is free for the next case.
 */
package com.dorvilia.mahjongg.update;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import junit.framework.TestCase;

/**
 * Checks for updates against a version file served on this machine, where Updater.properties
 * points.
 */
public class UpdaterTest extends TestCase {

	private static HttpServer serve(final String version) throws IOException {
		// The port is fixed, so the test fails if another process holds 8765; a backlog of 0 means
		// the system default.
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 8765), 0);
		server.createContext("/version.txt", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				// The version is wrapped in newlines, so reading 99.0 requires Updater to trim
				// them.
				byte[] body = ("\n" + version + "\n").getBytes("UTF-8");
				exchange.sendResponseHeaders(200, body.length);
				OutputStream out = exchange.getResponseBody();
				out.write(body);
				out.close();
			}
		});
		server.start();
		return server;
	}

	public void testCurrentOutOfDateAndUnreachable() throws Exception {
		Updater updater = new Updater();

		HttpServer server = serve(updater.getLocalVersion());
		try {
			assertTrue(updater.isCurrent());
		} finally {
			server.stop(0);
		}

		server = serve("99.0");
		try {
			assertEquals("99.0", updater.getRemoteVersion());
			assertFalse(updater.isCurrent());
		} finally {
			server.stop(0);
		}

		// Nothing serves: the check counts as current.
		assertNull(updater.getRemoteVersion());
		assertTrue(updater.isCurrent());
	}

}
