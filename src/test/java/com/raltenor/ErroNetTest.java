/*
 * Checks when the offline screen ErroNet appears and what leaves it. It appears with no network at
 * start, with a groups reply that fails to parse, with a download held past seven seconds and with
 * a failed favourite request. Its retry text goes on to Grupos only once the network is back.
 * Several tests use AppTest.answer to hold or replace the server's replies and to count the page
 * requests.
 */
package com.raltenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.zalnevan.Grupos;

import host.Launcher;

import java.time.Duration;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;

public class ErroNetTest extends AppTest {
	/** Starts the app with its groups download held by the test's server until released. */
	private void holdTheGroups(CountDownLatch release) throws Exception {
		// A well-formed one-group reply, so only the hold decides what is shown.
		answer(Map.of("buscaGrupos.php", "Grup;9;Mercado;Mercados;1"), release);
		launch();
		// Runs the 2.5 s splash on both the launcher's clock and the main looper, then waits until
		// the server has counted the groups request, which the latch keeps unanswered.
		Launcher.advance(2500);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
		Launcher.until(() -> requests.get() == 1);
	}

	@Test
	public void offlineScreenUntilTheNetworkIsBack() throws Exception {
		launch();
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Kept so that the same network can be restored before the second retry.
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		shadowOf(connectivity).setActiveNetworkInfo(null);
		Launcher.throughStart();
		assertTrue(screen() instanceof ErroNet);

		// A retry while still offline stays on ErroNet.
		click(R.id.txtTentar);
		assertTrue(screen() instanceof ErroNet);

		shadowOf(connectivity).setActiveNetworkInfo(network);
		click(R.id.txtTentar);
		assertTrue(screen() instanceof Grupos);
	}

	@Test
	public void aReplyThatCannotBeParsedShowsTheOfflineScreen() throws Exception {
		// The last field of a group record is its city count, as GruposTest shows, so a word there
		// cannot be parsed.
		answer(Map.of("buscaGrupos.php", "Grup;9;Mercado;Mercados;muitas"), new CountDownLatch(0));
		open();
		assertTrue(screen() instanceof ErroNet);
	}

	@Test
	public void aDownloadPastSevenSecondsShowsTheOfflineScreenAndItsReplyIsDropped() throws Exception {
		CountDownLatch release = new CountDownLatch(1);
		holdTheGroups(release);
		// Seven seconds pass with the reply still held, and ErroNet replaces the splash.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(7000));
		assertTrue(screen() instanceof ErroNet);

		// Releasing the reply after that changes nothing: the late answer is dropped and no second
		// page request is sent.
		release.countDown();
		Launcher.settle();
		assertTrue(screen() instanceof ErroNet);
		assertEquals(1, requests.get());
	}

	@Test
	public void aFailedDownloadShowsTheOfflineScreenAndStoresNoFavourite() throws Exception {
		open();
		tap(R.id.gridView, 1);
		// Installed only after the groups have loaded, so only later page requests reach this
		// server, and with an empty map each one gets 404.
		answer(Map.of(), new CountDownLatch(0));
		click(R.id.txtFavorito);
		assertTrue(screen() instanceof ErroNet);
		assertEquals(Arrays.asList(), rows("favoritos"));

		click(R.id.txtTentar);
		assertTrue(screen() instanceof ErroNet);
		// The retry sends one more page request, which also gets 404: two in all.
		assertEquals(2, requests.get());
	}

	@Test
	public void aDownloadStillRunningWhenTheAppClosesIsLeftAlone() throws Exception {
		CountDownLatch release = new CountDownLatch(1);
		holdTheGroups(release);
		// The activity is closed and destroyed while the groups request is held and the seven
		// seconds run out. Releasing the reply afterwards must not throw or send another request.
		app.onBackPressed();
		Launcher.lifecycle.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(7000));

		release.countDown();
		Launcher.settle();
		assertEquals(1, requests.get());
	}
}
