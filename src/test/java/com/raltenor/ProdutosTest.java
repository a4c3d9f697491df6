/*
 * Checks the products screen reached three ways: from a branch, from a one-branch city and from a
 * one-city group. It covers the row prices and labels, the upper-cased address header, the
 * favourite marker and its toggle, a record whose last field is empty, and the single device
 * record sent with location and device details.
 */
package com.raltenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import host.Launcher;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.stream.Collectors;

import org.junit.Test;

public class ProdutosTest extends AppTest {
	/**
	 * Text of a view inside the visible list row at that position.
	 */
	private String row(int position, int id) {
		return ((TextView) ((ListView) app.findViewById(R.id.lvResult)).getChildAt(position).findViewById(id)).getText().toString();
	}

	@Test
	public void productsOfACompanyACityAndAGroup() throws Exception {
		open();
		// Stores company 12 as a favourite directly, so its products screen shows the marker.
		app.grava_favorito("12");
		tap(R.id.gridView, 0);
		tap(R.id.lvResult, 0);
		tap(R.id.lvResult, 1);
		// Company 12's first product: both prices carry the R$ prefix, and the end date comes with
		// its prefix text.
		assertEquals(Arrays.asList("Café Torrado 500g", "R$ 14.90", "unidade", "R$ 13.50", "caixa com 10", "Válido até 15/01/2027"),
				Arrays.asList(row(0, R.id.ds_produto), row(0, R.id.p_varejo), row(0, R.id.t_varejo), row(0, R.id.p_atacado),
						row(0, R.id.t_atacado), row(0, R.id.ds_periodo)));
		// The header upper-cases the street and the city but not the area.
		assertEquals(Arrays.asList("Moema", "AV. IBIRAPUERA 2000", "SÃO PAULO SP"),
				Arrays.asList(text(R.id.ds_bairro), text(R.id.ds_endereco), text(R.id.ds_cidade_estado)));
		assertEquals(View.VISIBLE, app.findViewById(R.id.ds_favorito).getVisibility());

		back();
		back();
		// Back twice to the cities, then Curitiba, whose single branch is no favourite, so the
		// marker is hidden.
		tap(R.id.lvResult, 1);
		assertEquals("Leite Integral 1L", row(0, R.id.ds_produto));
		assertEquals("CURITIBA PR", text(R.id.ds_cidade_estado));
		assertEquals(View.GONE, app.findViewById(R.id.ds_favorito).getVisibility());

		back();
		back();
		// Group 2 has one city, so products are listed for the whole group. There are two rows,
		// the area is blank, and the first product has no wholesale price, so that view is left
		// blank.
		tap(R.id.gridView, 2);
		assertEquals(2, ((ListView) app.findViewById(R.id.lvResult)).getAdapter().getCount());
		assertEquals("R$ 15.90", row(0, R.id.p_varejo));
		assertEquals("", row(0, R.id.p_atacado));
		assertEquals("R$ 3.00", row(1, R.id.p_atacado));
		assertEquals("", text(R.id.ds_bairro));
		ListView list = (ListView) app.findViewById(R.id.lvResult);
		// Renders row 1, which has a wholesale price, then recycles that view for row 0. The blank
		// must replace the old price, not keep it.
		View priced = list.getAdapter().getView(1, null, list);
		assertEquals("", ((TextView) list.getAdapter().getView(0, priced, list).findViewById(R.id.p_atacado)).getText().toString());
	}

	@Test
	public void aProductWhoseLastFieldIsEmptyIsListed() throws Exception {
		// The record ends in a semicolon, so its last field is empty, and the product must still
		// be listed.
		answer(Map.of("buscaGrupos.php", "Grup;9;Mercado;Mercados;1", "buscaFavorito.php", "",
				"buscaProdutosGrupo.php", "produtos;5;Pão Francês kg;15.9;kg;0;;20/12/2026;"), new CountDownLatch(0));
		open();
		tap(R.id.gridView, 0);
		assertEquals("Pão Francês kg", row(0, R.id.ds_produto));
	}

	@Test
	public void favouriteTextTogglesTheCompany() throws Exception {
		open();
		tap(R.id.gridView, 1);
		assertEquals(View.GONE, app.findViewById(R.id.ds_favorito).getVisibility());

		// Each click toggles company 21. The first adds it to the favoritos table and shows the
		// marker; the second removes both.
		click(R.id.txtFavorito);
		assertEquals(Arrays.asList("21"), rows("favoritos"));
		assertEquals(View.VISIBLE, app.findViewById(R.id.ds_favorito).getVisibility());

		click(R.id.txtFavorito);
		assertEquals(Arrays.asList(), rows("favoritos"));
		assertEquals(View.GONE, app.findViewById(R.id.ds_favorito).getVisibility());
	}

	@Test
	public void firstProductsScreenSendsOneSessionRecord() throws Exception {
		launch();
		// A network fix is given to the location manager before the start, so it can appear in the
		// device record.
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(-23.5);
		here.setLongitude(-46.625);
		here.setAccuracy(30);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
		Launcher.throughStart();
		// Products open twice, yet only one record with this registration id may reach the server.
		tap(R.id.gridView, 1);
		back();
		tap(R.id.gridView, 1);

		List<Map<String, String>> sessions = backend.sessoes.stream()
				.filter(s -> Principal.regId.equals(s.get("id_registro"))).collect(Collectors.toList());
		assertEquals(1, sessions.size());
		Map<String, String> s = sessions.get(0);
		// Latitude, longitude and accuracy as float strings, version 1.0, then the model, brand
		// and manufacturer from Build.
		assertEquals(Arrays.asList("-23.5", "-46.625", "30.0", "1.0", Build.MODEL, Build.BRAND, Build.MANUFACTURER),
				Arrays.asList(s.get("nm_lat"), s.get("nm_lon"), s.get("nm_precisao"), s.get("versao"), s.get("device_model"),
						s.get("device_brand"), s.get("device_MANUFACTURER")));
	}
}
