/*
 * Fills list rows, each showing a cidades entry, a bairro entry and a logo chosen by id_grupo. Row
 * views are recycled through a ViewHolder kept in each view's tag. Each call to getView resets the
 * shared placeholder and hands the logo to BitmapManager.
 */
package com.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltenor.R;

/**
 * Rows come from three parallel arrays. The count is cidades' length, so the bairro and id_grupo
 * arrays must be at least as long.
 */
public class ListAdapterFavoritos extends BaseAdapter 
{	
	private Activity activity;
	private String[] cidades, bairro, id_grupo;
	/**
	 * Static and shared by all instances; each constructor overwrites it with one from its own
	 * activity.
	 */
	private static LayoutInflater inflater = null;
	private Typeface font = null, fontDetalhes = null;

    public ListAdapterFavoritos(Activity a, String[] cidades, String[] bairro, String[] id_grupo, Typeface font, Typeface fontDetalhes) 
    {
    	this.font = font;	
    	this.fontDetalhes = fontDetalhes;
        activity = a;
        this.cidades = cidades;
        this.bairro = bairro;
        this.id_grupo = id_grupo;
        
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return cidades.length;
    }

    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }
    
    public static class ViewHolder{
        public TextView cidade;
        public TextView bairro;
        public ImageView image;	        
    }
    
    public void teste(){
    }

    @SuppressLint("ResourceAsColor") public View getView(int position, View convertView, ViewGroup parent) 
    {
        View vi = convertView;       
        ViewHolder holder;
                
        // Only a fresh row is inflated and has its views looked up; a recycled row reuses the
        // holder from its tag.
        if(convertView == null)
        {    
            vi = inflater.inflate(R.layout.view_favoritos, null);

            holder = new ViewHolder();

            holder.cidade = (TextView)vi.findViewById(R.id.ds_cidade);
            holder.bairro = (TextView)vi.findViewById(R.id.ds_bairro);
            holder.image = (ImageView)vi.findViewById(R.id.icon);
      
            vi.setTag(holder); 
        } else 
        	
            holder = (ViewHolder)vi.getTag();
        
        	// These lines run for both new and recycled rows, because the else body is only the
        	// getTag line, whatever the indentation suggests.
        	holder.cidade.setText(cidades[position]);
        	holder.bairro.setText(bairro[position]);
            
        	// Here bairro gets font and cidade gets fontDetalhes.
        	holder.bairro.setTypeface(font);
        	holder.cidade.setTypeface(fontDetalhes);     
        	
            // Decodes the launcher icon again on every call and installs it as BitmapManager's
            // single shared placeholder.
            Bitmap bm = BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_launcher);
            BitmapManager.INSTANCE.setPlaceholder(bm);           
            // The logo file is the group id followed by "_96.png", so group 5 loads 5_96.png.
            BitmapManager.INSTANCE.loadBitmap("http://www.shop.example/app/logos/hdpi/"+ id_grupo[position] + "_96.png", holder.image, 96, 96);
                
        return vi;
    }	
}
