/*
 * Shows the cities of the group held in Principal.id_grupo as a list and routes a tap to the
 * branches screen or straight to the products screen. onStart starts a Download task that fetches
 * the list over HTTP on a worker thread while a 7-second timer stands ready to abandon it.
 * onPostExecute hands the trimmed text to trata_cidades, which fills parallel arrays that the
 * click listener later reads by position. Any failure on that path ends on the offline screen
 * through fragmento_semnet, and a banner ad lives from onStart to onStop.
 */
package com.zalnevan;

import android.app.Fragment;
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
import com.util.ListAdapterCidades;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;

public class Cidades extends Fragment {
	
	private TextView titulo;
	private TextView aguarde;

	/**
	 * Parallel arrays filled by trata_cidades with one slot per response record, so a list
	 * position indexes both; the click listener copies the chosen slot into Principal.
	 */
	private String[] nm_cidade;
	private int[] total;

	private com.google.android.gms.ads.AdView mAdView;

	private View rootView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_cidades, container, false);
		return rootView;
	}

	@Override
	public void onStart() {
		super.onStart();
		titulo = (TextView)this.rootView.findViewById(R.id.txtTitulo);
		titulo.setTypeface(Principal.fontBlack);
		
		aguarde = (TextView)this.rootView.findViewById(R.id.txtAguarde);
		aguarde.setTypeface(Principal.fontBlack);

		String url = "http://www.server.example/app/links/buscaCidades.php?id_grupo="+Principal.id_grupo;
		new Download("cidades").execute(url);
		
		mAdView = new com.google.android.gms.ads.AdView(Principal.context);
		mAdView.setAdSize(AdSize.BANNER);
		mAdView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		
		LinearLayout L1 = (LinearLayout) rootView.findViewById(R.id.llProaganda);
		
		L1.addView(mAdView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);

		// The waiting text is hidden when the banner loads and again when trata_cidades shows the
		// list, whichever happens first.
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
			// The timer's anonymous class runs later on the main thread and needs this reference
			// to read the task's status and cancel it.
			asyncObject = this;
			// Gives up and shows the offline screen if the download is still running after 7 seconds
			 new CountDownTimer(7000, 1000) {
		         public void onTick(long millisUntilFinished) {
	        		contador--;
	        	 }

		         public void onFinish() {
		        	// AsyncTask reports FINISHED once onPostExecute has run, so the timer only
		        	// acts on a download still in progress, and only while the screen has its activity.
		        	if (asyncObject.getStatus() == Status.RUNNING && getActivity() != null) {
		        		// cancel(false) lets the worker thread finish, but a cancelled AsyncTask
		        		// calls onCancelled instead of onPostExecute, so the list never replaces
		        		// the offline screen.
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
			if (result == null) ((Principal)getActivity()).fragmento_semnet();
			else trata_cidades(result.trim());
		}
	}
	
	private void trata_cidades(String cid)
	{
		Log.i("", cid);
		try
		{
			// Records are separated by '|' and fields by ';'; for example, "Cidade;Alfa;XY;3"
			// shows as "Alfa/XY" with a count of 3.
			String[] cidades = cid.split("\\|");
			int i;
			int qtde = cidades.length;
			
			total = new int[qtde];

			String[] tot = new String[qtde];
			String[] id_grupos = new String[qtde];
			String[] ds_cidades = new String[qtde];
			nm_cidade = new String[qtde];
			
			for (i = 0; i < qtde; i++)
			{
				Log.i("","size ="+cidades[i]);
				// Without a limit, split drops trailing empty fields, so a record ending in blank
				// fields comes out shorter and its indexing throws into the catch below.
				String[] registro = cidades[i].split("\\;");
				if (registro[0].startsWith("Cida"))
				{
					nm_cidade[i] = registro[1];
					ds_cidades[i] = registro[1] + "/" + registro[2];
					tot[i] = registro[3];
					id_grupos[i] = Principal.id_grupo;
					// A non-numeric count throws NumberFormatException, which the catch turns into
					// the offline screen instead of a partial list.
					total[i] = Integer.parseInt(registro[3]);
				}
			}
			
			ListView listView = (ListView)this.rootView.findViewById(R.id.lvResult);
			ListAdapterCidades adapter = new ListAdapterCidades(getActivity(), ds_cidades, tot, id_grupos, Principal.fontBlack, Principal.fontCondensed);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			        @Override
			        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			        	// The next screen reads the city name and branch count from Principal's
			        	// static fields; more than one branch opens the branches screen, one or
			        	// none opens the products screen directly.
			        	Principal.ds_cidade = nm_cidade[position];
			        	Principal.tot_filiais = total[position];
			        	if (total[position] > 1)
			        	{
			        		((Principal)getActivity()).fragmento_filiais();
			        	}
			        	else
			        	{
			        		((Principal)getActivity()).fragmento_produtos();
			        	}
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
			// Both timeouts are ten minutes (600000 ms), so in practice the 7-second timer in
			// Download gives up on a slow request first.
			conn.setReadTimeout(600000 /* milliseconds */);
			conn.setConnectTimeout(600000 /* milliseconds */);
			conn.setRequestMethod("GET");
			conn.setDoInput(true);
			conn.connect();
			conn.getResponseCode();
			is = conn.getInputStream();
			// getContentLength returns -1 when the header is missing; the value only sizes the
			// read buffer.
			contentAsString = getStringFromInputStream(is,conn.getContentLength());
		} finally {
			if (is != null) {
				is.close();
			}
		}
		return contentAsString;
	}
 
	/**
	 * Decodes the body as ISO-8859-1, one char per byte, and appends chunks until read returns -1;
	 * a positive length under 1024 sizes the buffer exactly, so 300 gives a 300-char buffer while
	 * 5000 gives 1024. The caller closes the stream.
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
