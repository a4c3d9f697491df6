/*
 * Holds one product as strings: ids, a description, vl_/ds_ pairs for varejo and atacado, a period
 * and a group id. ListAdapterProdutos reads it to fill a row, parsing both vl_ values as floats
 * and choosing the image path by id_grupo.
 */
package com.util;

public class ItemProduto
{
	private String id_produto;
	private String ds_produto;
	private String vl_atacado;
	private String ds_atacado;
	private String vl_varejo;
	private String ds_varejo;
	private String ds_periodo;
	/**
	 * The exact string "0" makes the product adapter fetch the image from the root prod folder
	 * instead of a group subfolder.
	 */
	private String id_grupo;

	
	/**
	 * The varejo arguments come before the atacado ones, unlike the field order. Both vl_ values
	 * must be numeric text, because the product adapter parses them with Float.parseFloat.
	 */
	public ItemProduto(String id_produto, String ds_produto, String vl_varejo,
			String ds_varejo, String vl_atacado, String ds_atacado, String ds_periodo, String id_grupo) 
	{
		this.id_produto = id_produto;
		this.ds_produto = ds_produto;
		this.vl_atacado = vl_atacado;
		this.ds_atacado = ds_atacado;
		this.vl_varejo = vl_varejo;
		this.ds_varejo = ds_varejo;
		this.ds_periodo = ds_periodo;
		this.id_grupo = id_grupo;
	}

	public String getId_produto() {
		return id_produto;
	}

	public void setId_produto(String id_produto) {
		this.id_produto = id_produto;
	}

	public String getDs_produto() {
		return ds_produto;
	}

	public void setDs_produto(String ds_produto) {
		this.ds_produto = ds_produto;
	}

	public String getVl_atacado() {
		return vl_atacado;
	}

	public void setVl_atacado(String vl_atacado) {
		this.vl_atacado = vl_atacado;
	}

	public String getVl_varejo() {
		return vl_varejo;
	}

	public void setVl_varejo(String vl_varejo) {
		this.vl_varejo = vl_varejo;
	}

	public String getDs_atacado() {
		return ds_atacado;
	}

	public void setDs_atacado(String ds_atacado) {
		this.ds_atacado = ds_atacado;
	}

	public String getDs_varejo() {
		return ds_varejo;
	}

	public void setDs_varejo(String ds_varejo) {
		this.ds_varejo = ds_varejo;
	}

	public String getDs_periodo() {
		return ds_periodo;
	}

	public void setDs_periodo(String ds_periodo) {
		this.ds_periodo = ds_periodo;
	}

	public String getId_grupo() {
		return id_grupo;
	}

	public void setId_grupo(String id_grupo) {
		this.id_grupo = id_grupo;
	}
}
