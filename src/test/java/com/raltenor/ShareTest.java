/*
 * Checks shareWhatsApp. When an activity that accepts text ACTION_SEND is registered for the
 * package it looks for, it starts that activity with the text; when none is registered, it starts
 * nothing and shows a toast.
 */
package com.raltenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ShareTest extends AppTest {
	@Test
	public void sharesThroughWhatsAppWhenItIsInstalled() throws Exception {
		launch();
		ComponentName whatsApp = new ComponentName("com.whatsapp", "com.whatsapp.ContactPicker");
		IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
		send.addDataType("text/*");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(whatsApp);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(whatsApp, send);

		app.shareWhatsApp(app, "Arroz Tipo 1 5kg por R$ 22.90");
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(whatsApp, started.getComponent());
		// The text is sent as EXTRA_STREAM.
		assertEquals("Arroz Tipo 1 5kg por R$ 22.90", started.getStringExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void withoutWhatsAppAToastSaysSo() throws Exception {
		launch();
		app.shareWhatsApp(app, "Arroz Tipo 1 5kg por R$ 22.90");
		// Nothing is registered, so no activity starts and only the toast reports it.
		assertNull(shadowOf(app).getNextStartedActivity());
		assertEquals("Você não tem o Whatsapp instalado", ShadowToast.getTextOfLatestToast());
	}
}
