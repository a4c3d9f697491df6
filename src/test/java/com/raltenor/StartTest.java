/*
 * Checks the start. During the splash, the i_botao view is shown, the database file exists and one
 * network location listener is registered. After the splash and registration, Grupos replaces it,
 * the id is stored and the groups appear with their counts. Leaving during the splash still ends
 * on Grupos when the user returns.
 */
package com.raltenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.LocationManager;
import android.os.Bundle;

import com.zalnevan.Grupos;

import host.Launcher;

import java.util.Arrays;

import org.junit.Test;

public class StartTest extends AppTest {
	@Test
	public void splashThenRegistrationThenGroups() throws Exception {
		launch();
		assertNotNull(app.findViewById(R.id.i_botao));
		assertTrue(app.getDatabasePath("oferta").isFile());
		LocationManager location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		assertEquals(1, shadowOf(location).getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).size());

		Launcher.throughStart();
		// The id begins with the sender id and a colon, the form GCMRegistrar.register builds.
		assertTrue(Principal.regId.startsWith("YOUR_GCM_SENDER_ID:"));
		assertEquals(Arrays.asList(Principal.regId), rows("registro"));
		assertTrue(screen() instanceof Grupos);
		assertNull(app.findViewById(R.id.i_botao));
		// Shown texts in order: the title, then each group's name followed by its category with
		// the city count in brackets.
		assertEquals(Arrays.asList("Ofertas", "Supermercado Bom Preço", "Supermercados(2)", "Farmácia Saúde", "Farmácias(1)",
				"Padaria Pão Quente", "Padarias(1)"), shown());
	}

	@Test
	public void leftDuringTheSplashTheAppOpensTheGroupsOnReturn() throws Exception {
		launch();
		// The splash timer runs out while the activity is stopped with saved state. After restart
		// and resume, Grupos is shown with the groups loaded.
		Launcher.lifecycle.pause().saveInstanceState(new Bundle()).stop();
		Launcher.throughStart();
		Launcher.lifecycle.restart().resume();
		Launcher.settle();
		assertTrue(screen() instanceof Grupos);
		assertTrue(shown().contains("Supermercado Bom Preço"));
	}
}
