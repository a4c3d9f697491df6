/*
 * Checks push registration at start. The first start registers, stores the id in the registro
 * table and starts the app's GCMIntentService with it; a later start reuses the stored id and
 * registers nothing. With the service not declared, the start retries at each 2.5 s tick and goes
 * on after three failures. A delivered message reaches the service's msg field.
 */
package com.raltenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;

import com.zalnevan.Grupos;
import com.zalnevan.Inicial;

import host.Launcher;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;

public class PushTest extends AppTest {
	/** The app's service, noting the registration id that reaches it. */
	public static class Registered extends GCMIntentService {
		/**
		 * Static, so the test can read it after Robolectric has built and run the service.
		 */
		static String registrationId;

		@Override
		protected void onRegistered(Context context, String registrationId) {
			super.onRegistered(context, registrationId);
			Registered.registrationId = registrationId;
		}
	}

	@Test
	public void firstStartRegistersAndTheNextReadsTheStoredId() throws Exception {
		open();
		// open has registered, so regId and the registro table hold the same id.
		String id = Principal.regId;
		assertEquals(Arrays.asList(id), rows("registro"));
		// The registration intent sent during the start, run through the subclass to check that
		// the service receives that same id.
		Intent registration = shadowOf(app.getApplication()).getNextStartedService();
		assertEquals(GCMIntentService.class.getName(), registration.getComponent().getClassName());
		Robolectric.buildIntentService(Registered.class, registration).create().handleIntent();
		assertEquals(id, Registered.registrationId);

		// Cleared in memory only, so the next launch must take the id from what the first start
		// stored, without registering or adding a row.
		Principal.regId = "";
		launch();
		Launcher.advance(2500);
		assertTrue(screen() instanceof Grupos);
		assertEquals(id, Principal.regId);
		assertNull(shadowOf(app.getApplication()).getNextStartedService());
		assertEquals(Arrays.asList(id), rows("registro"));
	}

	@Test
	public void withoutAnIdTheStartRetriesEveryTwoAndAHalfSeconds() throws Exception {
		launch();
		ComponentName service = new ComponentName(app, GCMIntentService.class);
		// With the service undeclared, registration fails, and two ticks leave the start on
		// Inicial with no row.
		ServiceInfo declared = shadowOf(app.getPackageManager()).removeService(service);
		Launcher.advance(2500);
		Launcher.advance(2500);
		assertTrue(screen() instanceof Inicial);
		assertEquals(Arrays.asList(), rows("registro"));

		// Declared again, the next tick registers and stores the id, and the tick after that moves
		// on to Grupos.
		shadowOf(app.getPackageManager()).addOrUpdateService(declared);
		Launcher.advance(2500);
		assertEquals(Arrays.asList(Principal.regId), rows("registro"));
		Launcher.advance(2500);
		assertTrue(screen() instanceof Grupos);
	}

	@Test
	public void withRegistrationUnavailableTheStartGivesUpAfterThreeTries() throws Exception {
		// Three failed ticks in a row, and the start goes on to Grupos without an id row.
		Principal.regId = "";
		launch();
		shadowOf(app.getPackageManager()).removeService(new ComponentName(app, GCMIntentService.class));
		Launcher.advance(2500);
		Launcher.advance(2500);
		Launcher.advance(2500);
		assertTrue(screen() instanceof Grupos);
		assertEquals(Arrays.asList(), rows("registro"));
	}

	@Test
	public void aDeliveredMessageReachesOnMessage() {
		// The RECEIVE action, which the base service routes to onMessage, carrying the
		// raltenor_msg extra.
		Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("raltenor_msg", "Promoção de Natal");
		GCMIntentService service = Robolectric.buildIntentService(GCMIntentService.class, message).create().handleIntent().get();
		assertEquals("Promoção de Natal", service.msg);
	}
}
