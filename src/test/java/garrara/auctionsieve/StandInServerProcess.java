/*
 * Launches the StandInServer script as a separate Java process on a free port and waits for its
 * startup line. It then sets the shared options to use that process as the proxy and reinitialises
 * ProxyManager. The returned Process is not stopped here.
 */
package garrara.auctionsieve;

import static org.junit.jupiter.api.Assertions.assertTrue;

import garrara.auctionsieve.net.ProxyManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;

/**
 * Starts the stand-in server (stubs/StandInServer.java) on a free port and points the program's
 * proxy option at it, as a user does under Tools > Options > Proxy.
 */
public final class StandInServerProcess
{
	/** dataDir: where the stand-in keeps jars and feedback.log, or null for stubs/. */
	public static Process start(File dataDir) throws IOException
	{
		new File(System.getProperty("user.home")).mkdirs();
		int port;
		// Binding port 0 lets the system pick a free port, and the socket is closed so the server
		// can bind that port.
		try (ServerSocket free = new ServerSocket(0))
		{
			port = free.getLocalPort();
		}
		// Runs the same java executable as this test, and falls back to "java" if that is unknown.
		String java = ProcessHandle.current().info().command().orElse("java");
		ProcessBuilder builder = dataDir == null
				? new ProcessBuilder(java, "stubs/StandInServer.java", String.valueOf(port))
				: new ProcessBuilder(java, "stubs/StandInServer.java", String.valueOf(port), dataDir.getPath());
		Process server = builder.redirectError(ProcessBuilder.Redirect.INHERIT).start();
		BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream()));
		// Earlier lines are skipped. Reaching the end of output first means the process has
		// exited, which fails the test.
		for (String line = out.readLine(); !("StandInServer listening on " + port).equals(line); line = out.readLine())
			assertTrue(line != null, "the stand-in server did not start");
		// the request log is not read; drain it so the server never blocks on a full pipe
		Thread drain = new Thread(() -> out.lines().count());
		drain.setDaemon(true);
		drain.start();

		AuctionSieveOptions options = AuctionSieveOptions.getInstance();
		options.useProxy = true;
		options.proxyHost = "127.0.0.1";
		options.proxyPort = String.valueOf(port);
		ProxyManager.initialise();
		return server;
	}
}
