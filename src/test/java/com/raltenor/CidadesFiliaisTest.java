/*
 * Follows a group into its cities and branches, checking the rows shown and the static fields of
 * Principal that each tap sets. A city with two branches opens the branch list; a city with one
 * branch opens its products directly.
 */
package com.raltenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalnevan.Filiais;
import com.zalnevan.Produtos;

import java.util.Arrays;

import org.junit.Test;

public class CidadesFiliaisTest extends AppTest {
	@Test
	public void citiesWithBranchCountsOpenProductsOfACityWithOneBranch() throws Exception {
		open();
		tap(R.id.gridView, 0);
		assertTrue(shown().containsAll(Arrays.asList("São Paulo/SP", "2 filiais", "Curitiba/PR", "1 filiais")));

		// Curitiba has one branch, so the tap goes past Filiais, and tot_filiais keeps that count
		// of 1.
		tap(R.id.lvResult, 1);
		assertTrue(screen() instanceof Produtos);
		assertEquals("Curitiba", Principal.ds_cidade);
		assertEquals(1, Principal.tot_filiais);
		assertTrue(shown().contains("Leite Integral 1L"));
	}

	@Test
	public void branchesOfTheCityOpenTheirCompanysProducts() throws Exception {
		open();
		tap(R.id.gridView, 0);
		tap(R.id.lvResult, 0);
		assertTrue(screen() instanceof Filiais);
		assertEquals("São Paulo", Principal.ds_cidade);
		assertEquals(2, Principal.tot_filiais);
		assertTrue(shown().containsAll(Arrays.asList("Centro", "Rua Direita 100", "Moema", "Av. Ibirapuera 2000", "São Paulo SP")));

		// Row 1 is the second branch, company 12. Choosing it sets the company id and that
		// branch's address and city fields before Produtos loads.
		tap(R.id.lvResult, 1);
		assertTrue(screen() instanceof Produtos);
		assertEquals(12, Principal.id_empresa);
		assertEquals("Av. Ibirapuera 2000", Principal.desc_endereco);
		assertEquals("São Paulo SP", Principal.desc_cidade);
		assertTrue(shown().contains("Café Torrado 500g"));
	}
}
