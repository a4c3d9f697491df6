/*
 * Checks the groups screen. Its grid follows the server's order, and each tap opens Cidades or
 * Produtos according to the group's city count. The favourites strip appears once the registration
 * has a favourite. A user record ahead of the groups leaves their counts unchanged, and each
 * screen keeps one banner across a stop and restart.
 */
package com.raltenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.util.ImageItem;
import com.zalnevan.Cidades;
import com.zalnevan.Produtos;

import host.Launcher;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;

public class GruposTest extends AppTest {
	@Test
	public void groupsInBackendOrderOpenCitiesOrProducts() throws Exception {
		open();
		GridView grid = (GridView) app.findViewById(R.id.gridView);
		// The server's data has three groups; item 2 is the third in that order. The wait text is
		// hidden once the groups arrive.
		assertEquals(3, grid.getAdapter().getCount());
		assertEquals("Padaria Pão Quente", ((ImageItem) grid.getAdapter().getItem(2)).getds_grupo());
		assertEquals(View.GONE, app.findViewById(R.id.txtAguarde).getVisibility());

		// Group 0 has two cities, so Cidades opens, and id_grupo holds the group id as text.
		tap(R.id.gridView, 0);
		assertTrue(screen() instanceof Cidades);
		assertEquals("1", Principal.id_grupo);
		assertEquals(2, Principal.tot_cidades);

		back();
		// Group 1 has one city, so the tap goes straight to Produtos.
		tap(R.id.gridView, 1);
		assertTrue(screen() instanceof Produtos);
		assertEquals("2", Principal.id_grupo);
		assertEquals(1, Principal.tot_cidades);
	}

	@Test
	public void favouriteStripShowsThisRegistrationsFavourites() throws Exception {
		open();
		// No favourites yet, so both strip views are gone.
		assertEquals(View.GONE, app.findViewById(R.id.hFavoritos).getVisibility());
		assertEquals(View.GONE, app.findViewById(R.id.horizontal_gridView).getVisibility());

		tap(R.id.gridView, 1);
		// Marks the shown company as a favourite. Going back reloads the groups, which now show
		// the strip with that company's area and city.
		click(R.id.txtFavorito);
		back();
		assertEquals(View.VISIBLE, app.findViewById(R.id.hFavoritos).getVisibility());
		assertTrue(shown().containsAll(Arrays.asList("Zona 7", "Maringá PR")));

		// Tapping the favourite opens its company's products and sets both the group id and the
		// company id.
		tap(R.id.horizontal_gridView, 0);
		assertTrue(screen() instanceof Produtos);
		assertEquals("2", Principal.id_grupo);
		assertEquals(21, Principal.id_empresa);
	}

	@Test
	public void aGroupKeepsItsCityCountBehindAUserRecord() throws Exception {
		// The Usuar record comes first, yet the second Grup record still gives tot_cidades its 3,
		// and with 3 cities the tap opens Cidades.
		answer(Map.of("buscaGrupos.php", "Usuar;7|Grup;9;Mercado;Mercados;1|Grup;8;Feira;Feiras;3", "buscaFavorito.php", "",
				"buscaCidades.php", "Cida;Curitiba;PR;1"), new CountDownLatch(0));
		open();
		tap(R.id.gridView, 1);
		assertTrue(screen() instanceof Cidades);
		assertEquals(3, Principal.tot_cidades);
	}

	@Test
	public void stoppedAndStartedAgainEachScreenKeepsOneBanner() throws Exception {
		open();
		// Walks groups, cities, branches and products, tapping row 0 each time. Before counting
		// the banner container's children, it puts each screen through pause, stop, restart and
		// resume.
		for (int screen = 0; screen < 4; screen++) {
			Launcher.lifecycle.pause().stop().restart().resume();
			Launcher.settle();
			assertEquals(1, ((ViewGroup) app.findViewById(R.id.llProaganda)).getChildCount());
			tap(screen == 0 ? R.id.gridView : R.id.lvResult, 0);
		}
	}
}
