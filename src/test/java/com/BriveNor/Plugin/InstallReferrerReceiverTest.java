/*
 * Tests the install-referrer broadcast receiver under Robolectric against a local HTTP server that
 * records each request's query string. Each test points the receiver singleton's KimiaUrl at that
 * server, broadcasts referrers, then checks the recorded queries and the stored subid and
 * schannel.
 */
package com.BriveNor.Plugin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InstallReferrerReceiverTest {
	// Stand-in for the conversion server: answers 200 and records each query.
	HttpServer server;
	BlockingQueue<String> queries = new LinkedBlockingQueue<>();

	@Before
	public void start() throws Exception {
		// Port 0 lets the system pick a free port, read back when building KimiaUrl.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			queries.add(ex.getRequestURI().getQuery());
			// A length of -1 sends no response body.
			ex.sendResponseHeaders(200, -1);
			ex.close();
		});
		server.start();
		InstallReferrerReceiver.instance().KimiaUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/pixel.jpg?kp=";
	}

	@After
	public void stop() {
		server.stop(0);
	}

	void send(String referrer) {
		Intent intent = new Intent("com.android.vending.INSTALL_REFERRER");
		if (referrer != null) intent.putExtra("referrer", referrer);
		RuntimeEnvironment.getApplication().sendBroadcast(intent);
		// Idling the main looper delivers the queued broadcast before the assertions run.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void kimiaReferrerReportsKpAndKeepsSubidAndSchannel() throws Exception {
		send("utm_source=kimia&kp=KP1&subid=SUB&schannel=CH");
		// poll returns null after ten seconds, so a missing request fails the assertion.
		assertEquals("kp=KP1", queries.poll(10, TimeUnit.SECONDS));
		assertEquals("SUB", InstallReferrerReceiver.instance().GetSubid());
		assertEquals("CH", InstallReferrerReceiver.instance().GetSchannel());
	}

	@Test
	public void rejectedReferrersSendAndKeepNothing() throws Exception {
		send(null);
		send("utm_source=other&kp=KP2&subid=SUB&schannel=CH");
		send("utm_source=kimia&kp=KP3&subid=SUB&schannel");
		assertEquals("", InstallReferrerReceiver.instance().GetSubid());
		assertEquals("", InstallReferrerReceiver.instance().GetSchannel());
		send("utm_source=kimia&kp=KP4&subid=SUB&schannel=CH");
		// The queue is first-in first-out, so receiving KP4 first shows none of the three rejected
		// broadcasts sent a request.
		assertEquals("kp=KP4", queries.poll(10, TimeUnit.SECONDS));
	}
}
