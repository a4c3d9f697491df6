/*
 * Checks where back leads from each screen: from products back through branches, cities and groups
 * until the activity finishes, with a screen that was skipped on the way in also skipped on the
 * way out. From the offline screen, back finishes at once.
 */
package com.raltenor;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.zalnevan.Cidades;
import com.zalnevan.Filiais;
import com.zalnevan.Grupos;

import host.Launcher;

import org.junit.Test;

public class BackTest extends AppTest {
	@Test
	public void productsBranchesCitiesGroupsThenFinish() throws Exception {
		open();
		tap(R.id.gridView, 0);
		tap(R.id.lvResult, 0);
		tap(R.id.lvResult, 0);
		back();
		assertTrue(screen() instanceof Filiais);
		back();
		assertTrue(screen() instanceof Cidades);
		back();
		assertTrue(screen() instanceof Grupos);
		back();
		assertTrue(app.isFinishing());
	}

	@Test
	public void productsGoBackToCitiesOrGroupsByTheirCounts() throws Exception {
		open();
		tap(R.id.gridView, 0);
		// Row 1 is a city with one branch, which opens products directly, so back skips Filiais.
		tap(R.id.lvResult, 1);
		back();
		assertTrue(screen() instanceof Cidades);

		back();
		// Group 1 has one city and opens products directly, so back returns straight to Grupos.
		tap(R.id.gridView, 1);
		back();
		assertTrue(screen() instanceof Grupos);
	}

	@Test
	public void backOnTheOfflineScreenFinishes() throws Exception {
		launch();
		// The network is removed before the splash timer ends, so the start ends on ErroNet.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Launcher.throughStart();
		assertTrue(screen() instanceof ErroNet);
		back();
		assertTrue(app.isFinishing());
	}
}
