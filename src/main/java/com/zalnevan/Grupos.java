/*
 * Opens on a grid of product groups and then loads a horizontal strip of favorite branches.
 * onStart hides the grid and starts a Download tagged "grupos"; its onPostExecute sends the text
 * to trata_categorias, which fills the grid and only then starts a second Download tagged
 * "favoritos", whose result goes to trata_favoritos. Taps in either view write the selection into
 * Principal's static fields and switch screens, a group's city count deciding between the cities
 * and products screens. Each download has its own 7-second timer, and a failure of either shows
 * the offline screen. A banner ad lives from onStart to onStop.
 */
package com.zalnevan;

import android.app.Fragment;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.raltenor.Principal;
import com.raltenor.R;
import com.util.GridViewAdapter;
import com.util.ImageItem;
import com.util.ListAdapterFavoritos;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Vector;

public class Grupos extends Fragment {
	
	private TextView titulo;
	private TextView aguarde;
	private GridView gridView;
	private GridViewAdapter gridAdapter;
	/**
	 * These grow only with group records, so their index equals the grid position; tot is indexed
	 * the same way.
	 */
	private Vector id_categoria;
	private Vector id_grupo;
	private Vector ds_grupo;

    private GridView horizontalGridView;

    /**
     * Favorite records split into columns by trata_favoritos and indexed by horizontal grid
     * position.
     */
    private String[] s_cidade;
	private String[] s_bairro;
	private String[] s_id_grupo;
	private String[] s_id_empresa;
	
	private int[] tot;
	private com.google.android.gms.ads.AdView mAdView;

	private View rootView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_grupos, container, false);
		return rootView;
	}

	@Override
	public void onStart() {
		super.onStart();
		titulo = (TextView)this.rootView.findViewById(R.id.txtTitulo);
		titulo.setTypeface(Principal.fontBlack);
		
		aguarde = (TextView)this.rootView.findViewById(R.id.txtAguarde);
		aguarde.setTypeface(Principal.fontBlack);
		
		gridView = (GridView)this.rootView.findViewById(R.id.gridView);
		// Kept hidden until trata_categorias has filled it, so no empty grid shows while waiting.
		gridView.setVisibility(View.GONE);

		// The groups request does not depend on any earlier selection.
		String url = "http://www.server.example/app/links/buscaGrupos.php?id_usuario=0";
		
		new Download("grupos").execute(url);	
		
		mAdView = new com.google.android.gms.ads.AdView(Principal.context);
		mAdView.setAdSize(AdSize.BANNER);
		mAdView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		
		LinearLayout L1 = (LinearLayout) rootView.findViewById(R.id.llProaganda);
		
		L1.addView(mAdView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);

		mAdView.setAdListener(new AdListener() {
			@Override
		    public void onAdLoaded() {
		        super.onAdLoaded();
		        aguarde.setVisibility(View.GONE);
		    }
		    @Override
		    public void onAdOpened() {
		        super.onAdOpened();
		    }
		});		
	}

	@Override
	public void onStop() {
		super.onStop();
		// onStart adds a new banner, so this one goes with the stop
		((LinearLayout) rootView.findViewById(R.id.llProaganda)).removeView(mAdView);
		mAdView.destroy();
	}

	private class Download extends AsyncTask<String, Void, String> {
		public int contador = 6;
		public Download asyncObject;
		public String origem = "";
		public Download(String tipo)
		{
			this.origem = tipo;
		}
		
		@Override
		protected void onPreExecute() {
			// The timer callbacks run later on the main thread and need this task to check its
			// status and cancel it.
			asyncObject = this;
			// Gives up and shows the offline screen if the download is still running after 7 seconds
			 new CountDownTimer(7000, 1000) {
		         public void onTick(long millisUntilFinished) {
	        		contador--;
	        	 }

		         public void onFinish() {
		        	// Status turns FINISHED after onPostExecute, so only a download still running
		        	// after 7 seconds is abandoned, and only while the screen has its activity.
		        	if (asyncObject.getStatus() == Status.RUNNING && getActivity() != null) {
		        		// A cancelled task goes to onCancelled, not onPostExecute, so neither
		        		// parser runs after the offline screen appears.
		        		asyncObject.cancel(false);
		        		((Principal)getActivity()).fragmento_semnet();
		        	}
		        }
		     }.start();
		}
		
		@Override
		protected String doInBackground(String... urls) {
			// null when the page can't be had
			String str = null;
			try {
				str = downloadUrl(urls[0]);
			} catch (IOException e) { }
			return str;
		}

		@Override
		protected void onPostExecute(String result) {
			// A screen without its activity is gone; a failed download shows the offline screen.
			// Tasks tagged "grupos" parse groups; the "favoritos" task falls to the else branch.
			if (getActivity() == null) return;
			if (result == null) ((Principal)getActivity()).fragmento_semnet();
			else if (this.origem.startsWith("gru"))
			{
				trata_categorias(result.trim());
			}
			else
			{
				trata_favoritos(result.trim());
			}
		}
	}
	
	private void trata_favoritos(String fav)
	{

        // Favorite records are '|'-separated with ';'-separated fields: [1] company id, [2] group
        // id, [3] neighborhood, [4] and [5] the city parts joined by a space.
        String[] favoritos = fav.split("\\|");
        Log.i("","------------------."+fav);


        horizontalGridView = (GridView)rootView.findViewById(R.id.horizontal_gridView);
        HorizontalScrollView hsv = (HorizontalScrollView) rootView.findViewById(R.id.hFavoritos);

        // An empty response still splits into one empty element, so the length test on fav is what
        // hides the strip when there are no favorites.
        if (favoritos.length > 0 && fav.length() > 0)
        {
            hsv.setVisibility(View.VISIBLE);
            horizontalGridView.setVisibility(View.VISIBLE);

            s_bairro = new String[favoritos.length];
            s_cidade = new String[favoritos.length];
            s_id_empresa = new String[favoritos.length];
            s_id_grupo = new String[favoritos.length];

            for (int i = 0; i < favoritos.length; i++ )
            {
                // The -1 limit keeps trailing empty fields, so a record ending in a blank city
                // part still has index 5; the first field is not checked for a record kind.
                String[] registro = favoritos[i].split("\\;", -1);


                s_id_empresa[i] = registro[1];
                s_id_grupo[i] = registro[2];
                s_bairro[i] = registro[3];
                s_cidade[i] = registro[4]+" "+registro[5];
            }
            // Each favorite gets a 128-pixel column; for example, 3 favorites make a
            // 384-pixel-wide grid.
            int tam = 128;
            int qtde = tam * favoritos.length;
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(qtde, LinearLayout.LayoutParams.MATCH_PARENT);


            horizontalGridView.setLayoutParams(params);
            horizontalGridView.setColumnWidth(tam);
            horizontalGridView.setHorizontalSpacing(2);
            // Setting as many columns as favorites keeps them in a single row, which the
            // horizontal scroll view pans across.
            horizontalGridView.setStretchMode(GridView.STRETCH_SPACING);
            horizontalGridView.setNumColumns(favoritos.length);

            ListAdapterFavoritos adapter = new ListAdapterFavoritos(getActivity(), s_cidade, s_bairro, s_id_grupo, Principal.fontCondensed, Principal.fontBlack);
            horizontalGridView.setAdapter(adapter);

            horizontalGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    // A favorite sets both group and company, so the cities and branches screens
                    // are skipped.
                    Principal.id_grupo = s_id_grupo[position];
                    Principal.id_empresa = Integer.parseInt(s_id_empresa[position]);
                    ((Principal)getActivity()).fragmento_produtos();
                }

            });

        }
        else
        {
            hsv.setVisibility(View.GONE);
            horizontalGridView.setVisibility(View.GONE);
        }

	}
	private void trata_categorias(String cat)
	{
		try
		{
			ArrayList<ImageItem> imageItems = new ArrayList<ImageItem>();
			// Records are '|'-separated with ';'-separated fields; a "Grup" record holds id, name,
			// category and city count, so "Grupo;7;Alfa;Beta;4" adds an item labeled "Beta(4)".
			String[] categorias = cat.split("\\|");
			int i;
			int qtde = categorias.length;
			
			id_grupo = new Vector();
			ds_grupo = new Vector();
			id_categoria = new Vector();			
			
			// Sized to all records, which is never fewer than the group records indexed into it.
			tot = new int[qtde];
			
			for (i = 0; i < qtde; i++)
			{
				// Without a limit, trailing empty fields are dropped, so a group record missing
				// its count throws and ends on the offline screen.
				String[] registro = categorias[i].split("\\;");
				if (registro[0].startsWith("Grup"))
				{
					// Counts are kept by grid position, which skips the records of other kinds.
					int g = imageItems.size();
					id_grupo.add(registro[1]);
					ds_grupo.add(registro[2]);
					id_categoria.add(registro[3]);
					tot[g] = Integer.parseInt(registro[4]);
					BitmapFactory.decodeResource(getResources(),
							R.drawable.ic_launcher);
					imageItems.add(new ImageItem(registro[1], registro[2], registro[3]+"("+tot[g]+")"));
				}
				else
				{
					if (registro[0].startsWith("Usuar"))
					{
					}
				}
			}
			gridAdapter = new GridViewAdapter(getActivity(), R.layout.grid_item_layout, imageItems);
			gridView.setAdapter(gridAdapter);
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			        @Override
			        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			        	// Stores the group and its city count in Principal; more than one city
			        	// opens the cities screen, otherwise the products screen opens.
			        	Principal.id_grupo = id_grupo.elementAt(position).toString();
			        	Principal.tot_cidades = tot[position];
			        	if (tot[position] > 1)
			        	{
			        		((Principal)getActivity()).fragmento_cidades();
			        	}
			        	else
			        	{
			        		((Principal)getActivity()).fragmento_produtos();
			        	}
			        }
			});
			
			aguarde.setVisibility(View.GONE);
			gridView.setVisibility(View.VISIBLE);

            // Favorites are requested only after the groups have parsed and the grid is visible;
            // the request carries Principal.regId.
            String url = "http://www.server.example/app/links/buscaFavorito.php?id_registro="+Principal.regId;

            new Download("favoritos").execute(url);

		}
		catch(Exception e){
			((Principal)getActivity()).fragmento_semnet();
		}		
	}
	
	//ENTRADA DE DADOS----------------------------------------------------------------------------------------------------------------
	private String downloadUrl(String myurl) throws IOException {
		InputStream is = null;

		String contentAsString = "";
		try {
			URL url = new URL(myurl);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			// With ten-minute timeouts, the 7-second timer is what gives up on a slow server.
			conn.setReadTimeout(600000 /* milliseconds */);
			conn.setConnectTimeout(600000 /* milliseconds */);
			conn.setRequestMethod("GET");
			conn.setDoInput(true);
			conn.connect();
			conn.getResponseCode();
			is = conn.getInputStream();
			// getContentLength returns -1 when the header is missing, which the buffer sizing
			// below handles.
			contentAsString = getStringFromInputStream(is,conn.getContentLength());
		} finally {
			// Closing in finally covers a read that fails midway; the IOException still propagates
			// to doInBackground, which returns null.
			if (is != null) {
				is.close();
			}
		}
		return contentAsString;
	}
 
	/**
	 * Reads to the end of the stream, decoding each byte as one ISO-8859-1 char; a 5000-byte body
	 * with a known length reads through a 1024-char buffer in at least five passes.
	 */
	public static String getStringFromInputStream(InputStream stream, int n) throws IOException {
		// An unknown (-1) or zero content length falls back to the default buffer size
		char[] buffer = new char[n >= 1024 || n <= 0 ? 1024 : n];
		InputStreamReader in = new InputStreamReader(stream, "iso-8859-1");
		StringWriter out = new StringWriter();
		int read;
		do {
			read = in.read(buffer, 0, buffer.length);
			if (read ==-1)
				break;
			out.write(buffer, 0, read);
		} while (true);
		return out.toString();
	} 

}
