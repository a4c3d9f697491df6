/*
 * Lists the branches of the chosen group in the chosen city and opens the products screen for the
 * tapped branch. onStart starts a Download task that fetches the list over HTTP while a 7-second
 * timer can abandon it. onPostExecute passes the trimmed text to trata_filiais, which fills
 * parallel arrays and binds them to the list. The click listener copies one branch's values into
 * Principal's static fields before switching screens, and any failure shows the offline screen. A
 * banner ad is added in onStart and destroyed in onStop.
 */
package com.zalnevan;

import android.app.Fragment;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.raltenor.Principal;
import com.raltenor.R;
import com.util.ListAdapterFiliais;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;

public class Filiais extends Fragment {
	
	private TextView titulo;
	private TextView aguarde;
	/**
	 * Parallel arrays indexed by record position, built by trata_filiais and read by the click
	 * listener.
	 */
	private int[] id_empresa;
	private String[] ds_cidade;
	private String[] ds_endereco;
	private String[] ds_bairro;
	private com.google.android.gms.ads.AdView mAdView;
	
	private View rootView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_filiais, container, false);
		return rootView;
	}

	@Override
	public void onStart() {
		super.onStart();
		titulo = (TextView)this.rootView.findViewById(R.id.txtTitulo);
		titulo.setTypeface(Principal.fontBlack);
		
		aguarde = (TextView)this.rootView.findViewById(R.id.txtAguarde);
		aguarde.setTypeface(Principal.fontBlack);

		// Uri.encode percent-encodes the city name, so spaces and accented letters in it cannot
		// break the query string.
		String url = "http://www.server.example/app/links/buscaFiliais.php?id_grupo="+Principal.id_grupo+"&ds_cidade="+Uri.encode(Principal.ds_cidade);
		Log.i("", url);
		new Download("cidades").execute(url);
		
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
			// Saved so the timer's callbacks, which run later on the main thread, can check and
			// cancel this task.
			asyncObject = this;
			// Gives up and shows the offline screen if the download is still running after 7 seconds
			 new CountDownTimer(7000, 1000) {
		         public void onTick(long millisUntilFinished) {
	        		contador--;
	        	 }

		         public void onFinish() {
		        	// Status turns FINISHED after onPostExecute, so a completed download is left
		        	// alone, and so is a screen without its activity.
		        	if (asyncObject.getStatus() == Status.RUNNING && getActivity() != null) {
		        		// Once cancelled, the task skips onPostExecute, so a late response cannot
		        		// replace the offline screen.
		        		asyncObject.cancel(false);
		        		((Principal)getActivity()).fragmento_semnet();
		        	}
		        }
		     }.start();
		}
		
		@Override
		protected String doInBackground(String... urls) {
			// On IOException the result stays null, and onPostExecute shows the offline screen.
			String str = null;
			try {
				str = downloadUrl(urls[0]);
			} catch (IOException e) { }
			return str;
		}

		@Override
		protected void onPostExecute(String result) {
			// A screen without its activity is gone.
			if (getActivity() == null) return;
			// Only a null result, from an IOException, counts as a network failure here; an empty
			// body still reaches trata_filiais.
			if (result == null) ((Principal)getActivity()).fragmento_semnet();
			else trata_filiais(result.trim());
		}
	}
	
	private void trata_filiais(String fil)
	{
		Log.i("", fil);
		try
		{
			// Records are separated by '|' and fields by ';'; for example, "Filial;12;Centro;Rua
			// A;100;Alfa;XY" gives company 12, neighborhood "Centro", address "Rua A 100" and city
			// "Alfa XY".
			String[] filiais = fil.split("\\|");
			int i;
			int qtde = filiais.length;
			
			String[] id_grupos = new String[qtde];
			ds_bairro = new String[qtde];
			ds_cidade = new String[qtde];
			ds_endereco = new String[qtde];
			id_empresa = new int[qtde];
			
			for (i = 0; i < qtde; i++)
			{
				// The -1 limit keeps trailing empty fields, so a record whose last fields are
				// blank still has all seven entries and yields strings ending in a space.
				String[] registro = filiais[i].split("\\;", -1);
				if (registro[0].startsWith("Filia"))
				{
					// A non-numeric company id throws, and the catch below shows the offline
					// screen instead of a partial list.
					id_empresa[i] = Integer.parseInt(registro[1]);
					ds_bairro[i] = registro[2];
					ds_endereco[i] = registro[3]+" "+registro[4];
					ds_cidade[i] = registro[5] + " " + registro[6];
					id_grupos[i] = Principal.id_grupo;
				}
			}
			
			ListView listView = (ListView)this.rootView.findViewById(R.id.lvResult);
			ListAdapterFiliais adapter = new ListAdapterFiliais(getActivity(), ds_bairro, ds_endereco, ds_cidade, id_grupos, Principal.fontBlack, Principal.fontCondensed);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			        @Override
			        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			        	// The products screen reads the branch from these static fields, so all of
			        	// them are set before fragmento_produtos is called.
			        	Principal.id_empresa = id_empresa[position];
			        	Principal.desc_bairro = ds_bairro[position];
			        	Principal.desc_endereco = ds_endereco[position];
			        	Principal.desc_cidade = ds_cidade[position];
			        	((Principal)getActivity()).fragmento_produtos();
			        }
			});
			
			aguarde.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);				
			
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
			// Ten-minute timeouts leave the 7-second timer in Download to decide when a slow
			// request is given up.
			conn.setReadTimeout(600000 /* milliseconds */);
			conn.setConnectTimeout(600000 /* milliseconds */);
			conn.setRequestMethod("GET");
			conn.setDoInput(true);
			conn.connect();
			// The status code is not inspected here; for 400 and above, HttpURLConnection's
			// getInputStream throws an IOException, which doInBackground turns into null.
			conn.getResponseCode();
			is = conn.getInputStream();
			contentAsString = getStringFromInputStream(is,conn.getContentLength());
		} finally {
			if (is != null) {
				is.close();
			}
		}
		return contentAsString;
	}
 
	/**
	 * Decodes the body as ISO-8859-1, one char per byte, through a buffer of at most 1024 chars; a
	 * 200-byte body with a known length gets a 200-char buffer.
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
