package com.raltenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.zalnevan.Grupos;

import host.Launcher;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Test;

public class ErroNetTest extends AppTest {
	private final String proxyPort = System.getProperty("http.proxyPort");
	private HttpServer server;
	private final AtomicInteger requests = new AtomicInteger();

	/** Points the app at a server of this test's that answers every request with that reply, once released. */
	private void answer(String reply, CountDownLatch release) throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			requests.incrementAndGet();
			try {
				release.await();
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			exchange.sendResponseHeaders(200, reply.length());
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(reply.getBytes());
			}
		});
		server.start();
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}

	@After
	public void restore() {
		System.setProperty("http.proxyPort", proxyPort);
		if (server != null) server.stop(0);
	}

	@Test
	public void offlineScreenUntilTheNetworkIsBack() throws Exception {
		launch();
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		shadowOf(connectivity).setActiveNetworkInfo(null);
		Launcher.throughStart();
		assertTrue(screen() instanceof ErroNet);

		click(R.id.txtTentar);
		assertTrue(screen() instanceof ErroNet);

		shadowOf(connectivity).setActiveNetworkInfo(network);
		click(R.id.txtTentar);
		assertTrue(screen() instanceof Grupos);
	}

	@Test
	public void aReplyThatCannotBeParsedShowsTheOfflineScreen() throws Exception {
		answer("Grup;9;Mercado;Mercados;muitas", new CountDownLatch(0));
		open();
		assertTrue(screen() instanceof ErroNet);
	}

	@Test
	public void aDownloadPastSevenSecondsShowsTheOfflineScreenAndItsReplyIsDropped() throws Exception {
		CountDownLatch release = new CountDownLatch(1);
		answer("Grup;9;Mercado;Mercados;1", release);
		launch();
		Launcher.advance(2500);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
		Launcher.until(() -> requests.get() == 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(7000));
		assertTrue(screen() instanceof ErroNet);

		release.countDown();
		Launcher.settle();
		assertTrue(screen() instanceof ErroNet);
		assertEquals(1, requests.get());
	}
}
