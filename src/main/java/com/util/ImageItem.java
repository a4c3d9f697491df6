/*
 * Holds one group entry as three strings (id_grupo, ds_grupo and id_categoria), with a getter and
 * a setter for each.
 */
package com.util;

public class ImageItem 
{	
	private String id_grupo, ds_grupo, id_categoria;

	/**
	 * The arguments are assigned in a different order from the parameter list, but each field
	 * still receives its namesake.
	 */
	public ImageItem(String id_grupo, String ds_grupo, String id_categoria) 
	{
		super();
		this.id_categoria = id_categoria;
		this.id_grupo = id_grupo;
		this.ds_grupo = ds_grupo;		
	}

	public String getid_categoria() {
		return id_categoria;
	}

	public void setid_categoria(String id_categoria) {
		this.id_categoria = id_categoria;
	}
		
	public String getid_grupo() {
		return id_grupo;
	}

	public void setid_grupo(String id_grupo) {
		this.id_grupo = id_grupo;
	}	
	
	public String getds_grupo() {
		return ds_grupo;
	}

	public void setds_grupo(String ds_grupo) {
		this.ds_grupo = ds_grupo;
	}
}
