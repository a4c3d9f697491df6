/*
 * Fills product rows from a list of ItemProduto, showing a description, varejo and atacado prices
 * with their labels, a period text and an image. Rows are recycled through a ViewHolder held in
 * the view's tag. Prices are parsed from text and reformatted to two decimals, and the image path
 * depends on the item's group id.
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

import java.text.DecimalFormat;
import java.util.ArrayList;

public class ListAdapterProdutos extends BaseAdapter 
{    
    private Activity activity;    
    /**
     * Raw list; each element is cast to ItemProduto in getView, so an element of any other type
     * throws ClassCastException there.
     */
    private ArrayList data;
    private static LayoutInflater inflater = null;    
    private Typeface font = null, fontDetalhes = null;

    public ListAdapterProdutos(Activity a, ArrayList data, Typeface font, Typeface fontDetalhes) 
    {
    	this.font = font;	
    	this.fontDetalhes = fontDetalhes;
        activity = a;
        this.data = data;                
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return data.size();
    }

    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }
    
    public static class ViewHolder{
        public TextView descricao;
        public TextView v_varejo;
        public TextView t_varejo;
        public TextView v_atacado;
        public TextView t_atacado;
        public TextView periodo;
        public ImageView image;    
    }

    public void teste(){    	
    }
    
    @SuppressLint("ResourceAsColor") public View getView(int position, View convertView, ViewGroup parent) 
    {
        View vi = convertView;
        ViewHolder holder;
                
        // A new row is inflated and its seven child views are cached in the holder; a recycled row
        // reads them back from the tag.
        if(convertView == null)
        {            
            vi = inflater.inflate(R.layout.view_produtos, null);

            holder = new ViewHolder();	            
            holder.descricao = (TextView)vi.findViewById(R.id.ds_produto);
            holder.v_varejo = (TextView)vi.findViewById(R.id.p_varejo);
            holder.t_varejo =(TextView)vi.findViewById(R.id.t_varejo);
            holder.v_atacado = (TextView)vi.findViewById(R.id.p_atacado);
            holder.t_atacado = (TextView)vi.findViewById(R.id.t_atacado);
            holder.periodo = (TextView)vi.findViewById(R.id.ds_periodo);
            holder.image = (ImageView)vi.findViewById(R.id.thumbImageProd);
            vi.setTag(holder); 
        } 
        else 
            holder = (ViewHolder)vi.getTag();
        
        ItemProduto item = (ItemProduto)data.get(position);
        // The 0.00 pattern always prints two decimals with the default locale's symbols, so 3.5
        // becomes 3.50, or 3,50 where the decimal separator is a comma.
        DecimalFormat df = new DecimalFormat("0.00");
        // Throws NumberFormatException on non-numeric text, so both price strings must parse even
        // when atacado is not shown.
        float varejo = Float.parseFloat(item.getVl_varejo());        
        float atacado = Float.parseFloat(item.getVl_atacado());
        
        holder.descricao.setText(item.getDs_produto());
        // The varejo price is always written, prefixed with "R$ ".
        holder.v_varejo.setText("R$ " + df.format(varejo));
        holder.t_varejo.setText(item.getDs_varejo());
        // Only a positive wholesale value is written; zero or below clears a recycled row's price.
        if(atacado > 0)
        	holder.v_atacado.setText("R$ " + df.format(atacado));
        else
        	holder.v_atacado.setText("");
        holder.t_atacado.setText(item.getDs_atacado());
        // The period string is appended unchanged after the fixed prefix.
        holder.periodo.setText("Válido até " + item.getDs_periodo());              
                   
            // The launcher icon is decoded again for every row and set as BitmapManager's shared
            // placeholder.
            Bitmap bm = BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_launcher);
            // Only the exact string "0" selects the root folder. For example, product 42 in group
            // 7 loads prod/7/42.jpg, while in group "0" it loads prod/42.jpg, both at 128 by 128.
            BitmapManager.INSTANCE.setPlaceholder(bm);
            
            // products without a group are stored at the root of the image folder
            if(item.getId_grupo().equals("0"))            	
            	BitmapManager.INSTANCE.loadBitmap("http://www.shop.example/app/prod/" + item.getId_produto() + ".jpg", holder.image, 128, 128);
            else
            	BitmapManager.INSTANCE.loadBitmap("http://www.shop.example/app/prod/" + item.getId_grupo() + "/"+item.getId_produto() + ".jpg", holder.image, 128, 128);
                     
        return vi;
    }
}
