/*
 * Fills list rows, each showing a cidades entry, a filiais count and a logo chosen by id_grupo.
 * getView inflates a row once and keeps its child views in a ViewHolder stored as the view's tag
 * for reuse. It then sets texts and fonts and asks BitmapManager to load the logo.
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
 * Rows come from three parallel arrays indexed by position. The count is cidades' length, so
 * filiais and id_grupo must be at least as long.
 */
public class ListAdapterCidades extends BaseAdapter
{	
	private Activity activity;
	private String[] cidades, filiais, id_grupo;
	
	/**
	 * Static, so every instance shares it, and each constructor replaces it with one from its own
	 * activity.
	 */
	private static LayoutInflater inflater = null;
	
	private Typeface font = null, fontDetalhes = null;

    public ListAdapterCidades(Activity a, String[] cidades, String[] filiais, String[] id_grupo, Typeface font, Typeface fontDetalhes) 
    {
    	this.font = font;
    	
    	this.fontDetalhes = fontDetalhes;
    	
        activity = a;
        this.cidades = cidades;
        this.filiais = filiais;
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
        public TextView filiais;
        public ImageView image;
    }

    public void teste(){    	
    }
    
    @SuppressLint("ResourceAsColor") public View getView(int position, View convertView, ViewGroup parent) 
    {
        View vi = convertView;
        ViewHolder holder;
                
        // A null convertView means there is no row to recycle; otherwise the holder saved in its
        // tag is reused.
        if(convertView == null)
        {    
            vi = inflater.inflate(R.layout.view_cidades, null);

            holder = new ViewHolder();

            holder.cidade = (TextView)vi.findViewById(R.id.ds_cidades);
            holder.filiais = (TextView)vi.findViewById(R.id.ds_filiais);
            holder.image = (ImageView)vi.findViewById(R.id.icon);
      
            vi.setTag(holder); 
        } else 
        	  
            holder = (ViewHolder)vi.getTag();
        
        	// Despite the indentation, these lines run for new and recycled rows alike, because
        	// the else covers only the getTag line.
        	holder.cidade.setText(cidades[position]);
        	// A value of 3 shows as "3 filiais".
        	holder.filiais.setText(filiais[position] + " filiais");
            
            holder.cidade.setTypeface(font);
            holder.filiais.setTypeface(fontDetalhes);
            
            // Decodes the launcher icon on every call and makes it the placeholder shared by all
            // BitmapManager callers.
            Bitmap bm = BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_launcher);
            BitmapManager.INSTANCE.setPlaceholder(bm);            
            // The file name is the group id plus "_96.png", so group 12 gives 12_96.png; 96 by 96
            // is passed as the size.
            BitmapManager.INSTANCE.loadBitmap("http://www.shop.example/app/logos/hdpi/"+ id_grupo[position] + "_96.png", holder.image, 96, 96);
                
        return vi;	
    }
}
