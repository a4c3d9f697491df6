/*
 * Fills list rows from four parallel arrays (bairro, endereco, cidade and id_grupo), each row
 * showing three texts and a logo. getView inflates a row only when none is recycled and caches its
 * child views in a ViewHolder tag. It then writes the texts, applies the fonts and requests the
 * logo from BitmapManager.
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

public class ListAdapterFiliais extends BaseAdapter
{	
	private Activity activity;
	/**
	 * The arrays are indexed by position and the count comes from bairro, so the other three must
	 * be at least as long.
	 */
	private String[] bairro, endereco, cidade, id_grupo;
	
	/**
	 * Static, so all instances share it, and each constructor reassigns it.
	 */
	private static LayoutInflater inflater = null;
	
	private Typeface font = null, fontDetalhes = null;

    public ListAdapterFiliais(Activity a, String[] bairro, String[] endereco, String[] cidade, String[] id_grupo, Typeface font, Typeface fontDetalhes) 
    {
    	this.font = font;
    	this.fontDetalhes = fontDetalhes;
        activity = a;
        this.bairro = bairro;
        this.endereco = endereco;
        this.cidade = cidade;
        this.id_grupo = id_grupo;
        
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return bairro.length;
    }

    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }
    
    public static class ViewHolder{
        public TextView bairro;
        public TextView endereco;
        public TextView cidade;
        public ImageView image;
    }

    public void teste(){    	
    }
    
    @SuppressLint("ResourceAsColor") public View getView(int position, View convertView, ViewGroup parent) 
    {
        View vi = convertView;
        ViewHolder holder;
                
        // A non-null convertView is a recycled row whose holder is read back from its tag instead
        // of looking up the views again.
        if(convertView == null)
        {    
            vi = inflater.inflate(R.layout.view_filiais, null);

            holder = new ViewHolder();

            holder.bairro = (TextView)vi.findViewById(R.id.ds_bairro);
            holder.endereco = (TextView)vi.findViewById(R.id.ds_endereco);
            holder.cidade = (TextView)vi.findViewById(R.id.ds_cidade_estado);
            holder.image = (ImageView)vi.findViewById(R.id.icon);
      
            vi.setTag(holder); 
        } else 
        	  
            holder = (ViewHolder)vi.getTag();
        
        	// Runs for new and recycled rows alike; the else covers only the getTag line.
        	holder.bairro.setText(bairro[position]);
        	holder.endereco.setText(endereco[position]);
        	holder.cidade.setText(cidade[position]);
            
            // cidade and endereco use fontDetalhes, while bairro uses font.
            holder.cidade.setTypeface(fontDetalhes);
            holder.endereco.setTypeface(fontDetalhes);
            
            holder.bairro.setTypeface(font);
            
            // A fresh placeholder is decoded on every call and replaces the one BitmapManager
            // shares with all callers.
            Bitmap bm = BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_launcher);
            BitmapManager.INSTANCE.setPlaceholder(bm);           
            // The logo name is the group id plus "_96.png", so group 3 loads 3_96.png at 96 by 96.
            BitmapManager.INSTANCE.loadBitmap("http://www.shop.example/app/logos/hdpi/"+ id_grupo[position] + "_96.png", holder.image, 96, 96);
                
        return vi;	
    }
}
