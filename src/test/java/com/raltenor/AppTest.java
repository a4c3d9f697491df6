package com.raltenor;

import android.app.Fragment;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.AdapterView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import host.Backend;
import host.Launcher;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Starts the app as its launcher does, against the backend stand-in, and works its screens. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected Backend backend;
	protected Principal app;
	private final String proxyPort = System.getProperty("http.proxyPort");
	private HttpServer server;
	private CountDownLatch release;
	protected final AtomicInteger requests = new AtomicInteger();

	/**
	 * Points the app at a server of the test's that answers each page by its file name, once
	 * released, and any other with 404.
	 */
	protected void answer(Map<String, String> replies, CountDownLatch release) throws Exception {
		Backend.start();
		this.release = release;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			// pages only: an image that the pool still fetches may arrive at any time
			if (path.endsWith(".php")) requests.incrementAndGet();
			try {
				release.await();
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			String reply = replies.get(path.substring(path.lastIndexOf('/') + 1));
			exchange.sendResponseHeaders(reply == null ? 404 : 200, reply == null ? -1 : reply.length());
			try (OutputStream out = exchange.getResponseBody()) {
				if (reply != null) out.write(reply.getBytes("ISO-8859-1"));
			}
		});
		server.start();
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}

	@After
	public void restore() {
		System.setProperty("http.proxyPort", proxyPort);
		if (server == null) return;
		release.countDown();
		server.stop(0);
	}

	/** onCreate only: the splash, before its 2.5 s. */
	protected void launch() throws Exception {
		backend = Backend.start();
		app = (Principal) Launcher.launch();
	}

	/** The start through the registration to the groups screen. */
	protected void open() throws Exception {
		launch();
		Launcher.throughStart();
	}

	protected Fragment screen() {
		return app.getFragmentManager().findFragmentById(R.id.container);
	}

	protected void tap(int list, int position) throws Exception {
		AdapterView<?> view = (AdapterView<?>) app.findViewById(list);
		view.performItemClick(view.getChildAt(position), position, position);
		Launcher.settle();
	}

	protected void click(int id) throws Exception {
		app.findViewById(id).performClick();
		Launcher.settle();
	}

	protected void back() throws Exception {
		app.onBackPressed();
		Launcher.settle();
	}

	protected String text(int id) {
		return ((TextView) app.findViewById(id)).getText().toString();
	}

	protected List<String> shown() {
		return Launcher.texts(app.getWindow().getDecorView(), new ArrayList<>());
	}

	protected List<String> rows(String table) {
		List<String> rows = new ArrayList<>();
		SQLiteDatabase db = app.openOrCreateDatabase("oferta", 0, null);
		Cursor cursor = db.rawQuery("select * from " + table, null);
		while (cursor.moveToNext()) rows.add(cursor.getString(0));
		cursor.close();
		db.close();
		return rows;
	}
}
