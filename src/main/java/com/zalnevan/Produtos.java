package com.zalnevan;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.raltenor.Principal;
import com.raltenor.R;
import com.util.BitmapManager;
import com.util.ItemProduto;
import com.util.ListAdapterProdutos;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class Produtos extends Fragment implements View.OnClickListener
{
	private View rootView;
	private TextView titulo,favorito,aguarde,bairro,endereco,cidade,ds_favorito;
	private ImageView image;
	/**
	 * Stays "0" until an address record is parsed; the favourite check and the favourite request
	 * both use this value.
	 */
	private String id_empresa_atual="0";
	
   @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
   	{
	        // Inflate the layout for this fragment
	        rootView = inflater.inflate(R.layout.fragment_produtos, container, false);
	        return rootView;
	}
   
	private AdView mAdView;
	
	@Override
	public void onStart()
	{
		super.onStart();
		
		// Recupera os objetos criados no fragmento
		
		image = (ImageView) rootView.findViewById(R.id.icon);
		titulo = (TextView) rootView.findViewById(R.id.txtTitulo);
		titulo.setTypeface(Principal.fontBlack);
		
		favorito = (TextView) rootView.findViewById(R.id.txtFavorito);
		ds_favorito = (TextView) rootView.findViewById(R.id.ds_favorito);
		ds_favorito.setVisibility(View.GONE);
		
		aguarde = (TextView) rootView.findViewById(R.id.txtAguarde);
		aguarde.setTypeface(Principal.fontBlack);
		
		bairro = (TextView) rootView.findViewById(R.id.ds_bairro);
		bairro.setTypeface(Principal.fontBlack);
		
		endereco = (TextView) rootView.findViewById(R.id.ds_endereco);
		endereco.setTypeface(Principal.fontCondensed);
		
		cidade = (TextView) rootView.findViewById(R.id.ds_cidade_estado);
		cidade.setTypeface(Principal.fontCondensed);
				
		Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
		// The placeholder is set before loadBitmap so the image view has something to show while
		// the 96x96 logo for the current group downloads.
		BitmapManager.INSTANCE.setPlaceholder(bm);
		BitmapManager.INSTANCE.loadBitmap("http://www.app-host.example/raltenor/logos/hdpi/"+Principal.id_grupo+"_96.png", image, 96, 96);
		
		// carrega os produtos da empresa; sem empresa carrega os da cidade ou todos do grupo
		String url;
		// Company id 0 with an empty city loads the whole group. Company id 0 with a city filters
		// by that city, encoded with Uri.encode so spaces and accents survive the query. Any other
		// company id loads only that company. ds_cidade must not be null here.
		if(Principal.id_empresa==0 && Principal.ds_cidade.length()==0)
			url="http://www.app-host.example/raltenor/links/buscaProdutosGrupo.php?id_grupo="+Principal.id_grupo;
        else if(Principal.id_empresa==0)
        	url="http://www.app-host.example/raltenor/links/buscaProdutosCidade.php?id_grupo="+Principal.id_grupo+"&ds_cidade="+Uri.encode(Principal.ds_cidade);
        else
        	url="http://www.app-host.example/raltenor/links/buscaProdutosEmpresa.php?id_grupo="+Principal.id_grupo+"&id_empresa="+Principal.id_empresa;
		
		// The "produtos" origin makes onPostExecute hand the reply to trata_produtos rather than
		// the favourite handling.
		new Download("produtos").execute(url);
		
		mAdView = new AdView(Principal.context);
		mAdView.setAdSize(AdSize.BANNER);
		mAdView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
	
		LinearLayout layout = (LinearLayout) rootView.findViewById(R.id.llProaganda);
		layout.addView(mAdView);
	
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);
		
		mAdView.setAdListener(new AdListener()
			{
				@Override
	            public void onAdLoaded()
				{
					super.onAdLoaded();
					// The waiting text stays visible until an ad actually loads.
					aguarde.setVisibility(View.GONE);
				}
				
				@Override
	            public void onAdOpened()
	            {
	                super.onAdOpened();
	            }
		 });
	}
	
	@Override
	public void onStop()
	{
		super.onStop();
		// onStart adds a new banner, so this one goes with the stop
		((LinearLayout) rootView.findViewById(R.id.llProaganda)).removeView(mAdView);
		mAdView.destroy();
	}
	
	
	/**
	 * Shows the favourite marker only when Principal has id_empresa_atual stored as a favourite.
	 */
	private void trata_favorito()
	{
		if(((Principal)getActivity()).eh_favorito(id_empresa_atual))
			ds_favorito.setVisibility(View.VISIBLE);
		else
			ds_favorito.setVisibility(View.GONE);
	}
	
   
  /**
   * The reply holds records separated by '|' and fields by ';'. For example,
   * "produtos;a;b;c;d;e;f;g;h|end;Centro;Rua;10;X;UF;42" yields one item and sets id_empresa_atual
   * to "42".
   */
  private void trata_produtos(String prod)
  {
      String[] produtos = prod.split("\\|");
      
      ArrayList<ItemProduto> itens = new ArrayList<ItemProduto>();
      
      for(int i=0;i<produtos.length;i++)
      {
    	  // -1 keeps trailing empty fields, such as an empty last field
    	  String[] colunas = produtos[i].split("\\;", -1);
    	  
    	  // A "produtos" record needs fields 1 to 8; a shorter one fails here, outside any try.
    	  if(produtos[i].startsWith("produtos"))
    	  {    		        		  
        		itens.add(new ItemProduto(colunas[1],colunas[2],colunas[3],colunas[4],colunas[5],colunas[6],colunas[7],colunas[8]));
    	  }
    	  else // se nao for produtos e' o endereco
    	  {
    		  try
    		  {
    			  bairro.setText(colunas[1]);
    			  endereco.setText(colunas[2].toUpperCase()+" "+colunas[3].toUpperCase());
    			  cidade.setText(colunas[4].toUpperCase()+" "+colunas[5].toUpperCase());
    			  id_empresa_atual=colunas[6];
    			  favorito.setOnClickListener(this);
    			  trata_favorito();
    		  }
    		  catch(Exception ex)
    		  {
    			
    		  }
    	  }
      }
      
      ListView listView = (ListView) rootView.findViewById(R.id.lvResult);
			
      ListAdapterProdutos listAdapter = new ListAdapterProdutos(getActivity(),itens,Principal.fontBlack,Principal.fontCondensed);
				
      listView.setAdapter(listAdapter);
  }
	
  private String downloadUrl(String myurl) throws IOException
  {
      InputStream is = null;
      
      Log.i("",myurl);
      
      try
      {
          
    	  URL url = new URL(myurl);
          HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            
          // Both timeouts are 600000 ms, or 10 minutes, but the 7 s timer in Download gives up
          // long before that.
          conn.setReadTimeout(600000 /* milliseconds */);
          conn.setConnectTimeout(600000 /* milliseconds */);
          conn.setRequestMethod("GET");
          conn.setDoInput(true);
          // Starts the query
          conn.connect();
          // Reading the code sends the request. An HTTP error status then makes getInputStream
          // throw IOException, which doInBackground turns into a null result.
          conn.getResponseCode();
          is = conn.getInputStream();

          // Convert the InputStream into a string
          String contentAsString = getStringFromInputStream(is, conn.getContentLength());
            
          return contentAsString;
          
      }
      
      // Makes sure that the InputStream is closed after the app is
      // finished using it.
        
      finally
      {
          if (is != null)
          {
              is.close();
          } 
      }
  }
    
  // Reads an InputStream and converts it to a String.

    public static String getStringFromInputStream(InputStream stream, int size) throws IOException
    {
            int n = 0;
            // tamanho desconhecido (-1) ou zero usa o buffer padrao
            char[] buffer = new char[size >= 1024 || size < 1 ? 1024 : size];
            InputStreamReader isr = new InputStreamReader(stream, "iso-8859-1");
            StringWriter writer = new StringWriter();
            
            // The length only sizes the buffer; reading continues until end of stream, whatever
            // length was announced.
            while (-1 != (n = isr.read(buffer)))
            {
                writer.write(buffer, 0, n);
            }
           
            return writer.toString();
    }
   
    private class Download extends AsyncTask<String, Void, String>
	 {
					
		public Download asyncObject;
		public int contador=6;
		public String origem="";
				
		public Download(String origem)
		{
			this.origem=origem;
		}
				
				@Override
		         protected void onPreExecute()
				 {
					
					// Lets the timer below query and cancel this same task.
					asyncObject=this;
		        	                		
					// se o download ainda estiver rodando ao fim do tempo, cancela e mostra a tela sem rede
					new CountDownTimer(7000, 1000)
					{
						public void onTick(long millisUntilFinished)
						{
							contador--;
						}
								
						public void onFinish()
						{
							// a screen without its activity is left alone
							if(asyncObject.getStatus() == Status.RUNNING && getActivity() != null)
							{
								// cancel(false) does not interrupt the running download, but a
								// cancelled task never reaches onPostExecute.
								asyncObject.cancel(false);
								((Principal)getActivity()).fragmento_semnet();
							}
						}
					}.start();
					 
				 }
		         
				@Override
		         protected String doInBackground(String... urls)
				{
		           
		             // params comes from the execute() call: params[0] is the url.
		             
					 // stays null when the page can't be had
					 String resultado = null;
		             
					 try
					 {
		                 resultado = downloadUrl(urls[0]);
		             } catch (IOException e)
					 {
					 	
		             }
		             
					 return resultado;
		          
		         }
		         
				 // onPostExecute displays the results of the AsyncTask.
		         
				 @Override
		         protected void onPostExecute(String result)
				 {
					 
					 // a screen without its activity is gone; a failed download shows the offline screen
					 if(getActivity() == null)
						 return;
					 if(result == null)
						 ((Principal)getActivity()).fragmento_semnet();
					 else if(origem.equals("produtos"))
						 trata_produtos(result.trim());
					 else
					 {
						 Log.i("",result.trim());
						 // The server reply decides the local state: "apagado" removes the
						 // favourite, and anything else stores it.
						 if(result.trim().startsWith("apagado"))
						 	((Principal)getActivity()).apaga_favorito(id_empresa_atual);
					 	 else
					 		((Principal)getActivity()).grava_favorito(id_empresa_atual);
						 
						 trata_favorito();
					 }
						 
				 }
				
	 }
    
	@Override
	public void onClick(View v)
	{
		if(v.getId()==favorito.getId())
		{
			Log.i("","id_empresa_atual="+id_empresa_atual);
			
			// The same request both adds and removes the favourite; the reply tells which
			// happened.
			String url="http://www.app-host.example/raltenor/links/gravaFavorito.php?id_empresa="+id_empresa_atual+"&id_registro="+Principal.regId;
			    					
			Log.i("", url);
	        
			new Download("favorito").execute(url);
		}
	}
	
	
}
