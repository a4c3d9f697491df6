/*
 * Hosts the app's main screen. On start it loads fonts, asks for one network location fix, and
 * copies a bundled SQLite database into the app's database path if that file is absent. After 2.5
 * s it reads a stored push registration id: with one it shows the groups screen, and without one
 * it retries registration every 2.5 s, at most three times. Navigation swaps fragments in a single
 * container, and each swap checks connectivity first, falling back to the no-network screen.
 * Static fields carry the current selection and counts used by back navigation, and the first
 * products view reports location and device details to a server.
 */
package com.raltenor;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Window;
import android.widget.Toast;

import com.zalnevan.Cidades;
import com.zalnevan.Filiais;
import com.zalnevan.Grupos;
import com.zalnevan.Inicial;
import com.zalnevan.Produtos;
import com.google.android.gcm.GCMRegistrar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * The public static fields are set here (context and typefaces in onCreate, selection state in the
 * navigation methods) so that other classes can read them without a reference to the activity.
 */
public class Principal extends  ActionBarActivity {
	public static Context context;
	public static Typeface fontBold;
	public static Typeface fontBlack;
	public static Typeface fontRegular;
	public static Typeface fontBoldItalic;
	public static Typeface fontItalic;
	public static Typeface fontCondensed;
	public static Typeface fontThin;
	/**
	 * fragmento_grupos resets this selection state: id_grupo to "0", the strings to empty, and
	 * id_empresa and both counts to zero.
	 */
	public static String id_grupo = "", ds_cidade = "", desc_bairro="", desc_endereco="", desc_cidade="";
	/**
	 * tot_cidades and tot_filiais decide where back from products goes: more than one branch
	 * returns to branches, otherwise more than one city returns to cities, otherwise it returns to
	 * groups.
	 */
	public static int id_empresa = 0, tot_cidades=0, tot_filiais=0;
	private SQLiteDatabase bancoDados = null;
	/**
	 * When true, back finishes the activity instead of stepping back through screens; the groups
	 * and no-network screens set it true, while cities, branches and products set it false.
	 */
	public static boolean sair = true;
	private Cursor cursor;
	private Handler handler = new Handler();
	private static final int FRAGMENTO_GRUPOS = 1;
	private static final int FRAGMENTO_CIDADES = 2;
	private static final int FRAGMENTO_FILIAIS = 3;
	private static final int FRAGMENTO_PRODUTOS = 4;
	private static int fragmento_atual = 0;
	private final String NOME_BANCO="oferta";
	public static String regId="";
	/**
	 * Guards grava_sessao so the server report is sent at most once per activity instance.
	 */
	private boolean temSessao=false;
	private final String deviceName=Build.MODEL;
	private final String deviceMan=Build.MANUFACTURER;
	private final String deviceBran=Build.BRAND;
	/**
	 * Filled by the first network location fix; they stay 0.0 until a fix arrives, and that is
	 * what gets sent if products opens first.
	 */
	public static Double lat=0.0, lon=0.0;
	private float precisao=0;
	private LocationManager lManager;
	private LocationListener lListener;
	/**
	 * Counts registration attempts that ended without an id; after the third, faz_registro stops
	 * retrying and opens the groups screen.
	 */
	private int tentativas_registro=0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must run before setContentView, which is why it comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);//tira a action bar
		setContentView(R.layout.activity_principal);
		context=this.getApplicationContext();
		// Only on a fresh start: after recreation the fragment manager restores the earlier
		// fragments itself, and adding Inicial again would stack a second copy.
		if (savedInstanceState == null) {
			getFragmentManager().beginTransaction()
					.add(R.id.container, new Inicial())
					.commit();
		}

		// A missing font asset makes createFromAsset throw, and the activity then fails to start.
		fontBold = Typeface.createFromAsset(getAssets(), "Roboto/Roboto Bold/Roboto-Bold.ttf");
		fontBlack = Typeface.createFromAsset(getAssets(), "Roboto/Roboto Black/Roboto-Black.ttf");
		fontRegular = Typeface.createFromAsset(getAssets(), "Roboto/Roboto Medium/Roboto-Medium.ttf");
		fontBoldItalic = Typeface.createFromAsset(getAssets(), "Roboto/Roboto Bold Italic/Roboto-BoldItalic.ttf");
		fontItalic = Typeface.createFromAsset(getAssets(), "Roboto/Roboto Italic/Roboto-Italic.ttf");
		fontCondensed = Typeface.createFromAsset(getAssets(), "Roboto/Roboto Condensed Regular/RobotoCondensed-Regular.ttf");
		fontThin = Typeface.createFromAsset(getAssets(), "Roboto/Roboto Thin/Roboto-Thin.ttf");

		//pegar as coordenadas gps
		startGPS();
		// Every path through it schedules run, so the splash fragment stays up about 2.5 s
		// whatever the copy outcome.
		verificaBanco();
	}

	/**
	 * Copies the bundled asset only when no database file exists, so an existing database with its
	 * favorites and registration is never overwritten. A missing asset still starts the app, and
	 * any other error is rethrown only after run is scheduled.
	 */
	private void verificaBanco(){
		InputStream inputStream;
		try {
			inputStream = this.getApplicationContext().getAssets().open("script_raltenor.db");
			try {
				File dirBancoEmbarcado = getDatabasePath(NOME_BANCO).getParentFile();
				if (!dirBancoEmbarcado.exists()) dirBancoEmbarcado.mkdirs();

				File bancoEmbarcado = new File(dirBancoEmbarcado,NOME_BANCO);
				if (!bancoEmbarcado.exists()) {
					bancoEmbarcado.createNewFile();

					try (OutputStream outStream = new FileOutputStream(bancoEmbarcado)) {
						byte[] buffer = new byte[1024];
						// Copies in 1 KB chunks until read returns -1; for example, a 2500-byte
						// asset is written as 1024, 1024 and 452 bytes.
						for (int tamanho = inputStream.read(buffer); tamanho > 0; tamanho = inputStream.read(buffer)) outStream.write(buffer, 0, tamanho);
					}
				}
			} catch (Exception error) {
				error.printStackTrace();
				// uma cópia pela metade passaria por banco pronto no próximo início
				getDatabasePath(NOME_BANCO).delete();
			} finally {
				// If close fails, the IOException branch below catches it, schedules run and
				// returns.
				inputStream.close();
			}

		} catch (IOException error) {
			handler.postDelayed(run, 2500);
			return;
		} catch (Throwable error) {
			handler.postDelayed(run, 2500);
			throw error;
		}

		handler.postDelayed(run, 2500);
	}

	/**
	 * Opens the database each time because every helper closes it after use. It reads the first
	 * stored registration id: with one it goes to groups, and without one faz_registro tries to
	 * obtain and store an id, then reposts this runnable.
	 */
	Runnable run = new Runnable() {
		public void run() {
			boolean tem_registro=false;

			bancoDados = openOrCreateDatabase(NOME_BANCO, MODE_PRIVATE, null);
			cursor=bancoDados.rawQuery("select id_registro from registro", null);

			if(cursor.getCount()>0){
				cursor.moveToFirst();
				regId=cursor.getString(0);
				tem_registro=true;
			}

			cursor.close();
			bancoDados.close();

			if(tem_registro) fragmento_grupos();
			else faz_registro();
		}
	};

	/**
	 * Steps back to the parent screen: cities to groups, branches to cities, and products to
	 * branches, cities or groups depending on the counts.
	 */
	@Override
	public void onBackPressed() {
		if(sair)finish();
		else{
			if(fragmento_atual==FRAGMENTO_CIDADES) this.fragmento_grupos();
			if(fragmento_atual==FRAGMENTO_FILIAIS) this.fragmento_cidades();

			if(fragmento_atual==FRAGMENTO_PRODUTOS){
				if(tot_filiais>1) this.fragmento_filiais();
				else{
					if(tot_cidades>1) this.fragmento_cidades();
					else this.fragmento_grupos();
				}
			}
		}
	}

	/**
	 * Root screen. It clears the selection state and sets sair so the next back press exits;
	 * without a connection it shows the no-network screen instead.
	 */
	public void fragmento_grupos(){
		if(this.verificaConexao()) {
			sair=true;
			id_grupo="0";
			ds_cidade="";
			id_empresa=0;
			tot_cidades=0;
			tot_filiais=0;

			Fragment grupos = new Grupos();
			FragmentTransaction transaction = getFragmentManager().beginTransaction();
			transaction.replace(R.id.container, grupos);
			transaction.addToBackStack(null);
			// chamado também pelo início atrasado, que pode rodar depois de o app sair da tela
			transaction.commitAllowingStateLoss();
		}else{
			this.fragmento_semnet();
		}
	}

	public void fragmento_cidades(){
		if(this.verificaConexao()) {
			id_empresa = 0;
			sair = false;
			fragmento_atual = FRAGMENTO_CIDADES;

			Fragment cidades = new Cidades();
			FragmentTransaction transaction = getFragmentManager().beginTransaction();
			transaction.replace(R.id.container, cidades);
			transaction.addToBackStack(null);
			transaction.commit();
		}else{
			this.fragmento_semnet();
		}
	}

	public void fragmento_filiais(){
		if(this.verificaConexao()) {
			sair = false;
			fragmento_atual = FRAGMENTO_FILIAIS;

			Fragment filiais = new Filiais();
			FragmentTransaction transaction = getFragmentManager().beginTransaction();
			transaction.replace(R.id.container, filiais);
			transaction.addToBackStack(null);
			transaction.commit();
		}else{
			this.fragmento_semnet();
		}
	}

	/**
	 * Sends the session report first, then shows the products screen.
	 */
	public void fragmento_produtos(){
		if(this.verificaConexao()) {
			grava_sessao();
			sair = false;
			fragmento_atual = FRAGMENTO_PRODUTOS;

			Fragment produtos = new Produtos();
			FragmentTransaction transaction = getFragmentManager().beginTransaction();
			transaction.replace(R.id.container, produtos);
			transaction.addToBackStack(null);
			transaction.commit();
		}else{
			this.fragmento_semnet();
		}
	}

	/**
	 * Reached when a navigation method finds no connection or when the report timer expires.
	 * Because the timer callback can run after the activity state is saved, it commits with state
	 * loss allowed.
	 */
	public void fragmento_semnet(){
		sair=true;

		Fragment semnet = new ErroNet();
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		transaction.replace(R.id.container, semnet);
		transaction.addToBackStack(null);
		transaction.commitAllowingStateLoss();
	}

	/**
	 * Returns true when at least one favorites row has this id; the id is bound as a query
	 * argument, not pasted into the SQL text.
	 */
	public boolean eh_favorito(String id_empresa){
		boolean ret=false;

		bancoDados = openOrCreateDatabase(NOME_BANCO, MODE_PRIVATE, null);
		Log.i("","select id_empresa from favoritos where id_empresa="+id_empresa);
		cursor=bancoDados.rawQuery("select id_empresa from favoritos where id_empresa=?", new String[]{id_empresa});

		if(cursor.getCount()>0){
			ret=true;
		}
		Log.i("","" + ret);
		cursor.close();
		bancoDados.close();

		return ret;
	}

	public void grava_favorito(String id_empresa){
		bancoDados = openOrCreateDatabase(NOME_BANCO, MODE_PRIVATE, null);
		// Inserts without checking for an existing row; whether a duplicate is rejected depends on
		// how the table is defined in the bundled database.
		bancoDados.execSQL("insert into favoritos(id_empresa) values(?)", new Object[]{id_empresa});
		bancoDados.close();
	}

	public void apaga_favorito(String id_empresa){
		bancoDados = openOrCreateDatabase(NOME_BANCO, MODE_PRIVATE, null);
		// Removes every row with this id, including duplicates.
		bancoDados.execSQL("delete from favoritos where id_empresa=?", new Object[]{id_empresa});
		bancoDados.close();
	}

	/**
	 * Reuses an existing push registration or starts a new one. register completes asynchronously,
	 * so getRegistrationId called right after it can still be empty; the finally block then
	 * reposts run, which checks the table again.
	 */
	private void faz_registro(){
		try {
			boolean gcmAtivo = GCMRegistrar.isRegistered(context);

			if(gcmAtivo)regId=GCMRegistrar.getRegistrationId(context);
			else {
				// These throw when the device or manifest cannot support registration; the catch
				// logs the error, and the retry logic in finally still runs.
				GCMRegistrar.checkDevice(context);
				GCMRegistrar.checkManifest(context);
				GCMRegistrar.register(context, "YOUR_GCM_SENDER_ID");// O número do projeto API num console do google
				regId=GCMRegistrar.getRegistrationId(context);
			}

			if(regId.length()>0) {
				bancoDados = openOrCreateDatabase(NOME_BANCO, MODE_PRIVATE, null);
				// Applies to this connection only: the insert skips waiting for the disk sync,
				// trading durability for speed.
				bancoDados.execSQL("PRAGMA synchronous=OFF");

				bancoDados.execSQL("insert into registro(id_registro) values(?)", new Object[]{regId});
				bancoDados.close();
			}
		}catch (Exception error) {Log.i("faz_registro",error.getMessage());}
		finally {
			// sem id após três tentativas (7,5 s) abre os grupos; o próximo início registra de novo
			if(regId.length()>0 || ++tentativas_registro<3) handler.postDelayed(run, 2500);
			else fragmento_grupos();
		}
	}

	/**
	 * Builds a GET request carrying the coordinates, accuracy, app version, registration id, and
	 * the URL-encoded device model, brand and manufacturer, then sends it on a Download task.
	 * temSessao is set before sending, so a failed send is not repeated in this activity.
	 */
	private void grava_sessao(){
		if(this.verificaConexao() && !temSessao){
			temSessao=true;
			try {
				PackageInfo pInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
				String version = pInfo.versionName;
				String url="http://www.ofertas.example/raltenor/admin/paginas/mobile_cad_usuarios.php?nm_lat="+this.lat+"&nm_lon="+this.lon+
						"&versao="+version+
						"&ds_provider=network"+
						"&nm_precisao="+this.precisao+
						"&id_registro="+regId+
						"&device_model="+Uri.encode(this.deviceName)+
						"&device_brand="+Uri.encode(this.deviceBran)+
						"&device_MANUFACTURER="+Uri.encode(this.deviceMan);

				new Download("").execute(url);
			}catch (Exception error){}
		}
	}

	//maps
	public void startGPS(){
		lManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);

		// The listener unregisters itself on its first callback, so only one fix is taken per
		// start even though updates were requested with no minimum time or distance.
		lListener = new LocationListener(){
			public void onLocationChanged(Location locat) {
				lat=locat.getLatitude();
				lon=locat.getLongitude();
				precisao=locat.getAccuracy();
				lManager.removeUpdates(lListener);
			}

			public void onProviderDisabled(String provider){}
			public void onProviderEnabled(String provider) {}
			public void onStatusChanged(String provider, int status, Bundle extras) {}
		};

		lManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, lListener);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the listener in case no fix ever arrived; after a fix, this second removal has
		// no effect.
		lManager.removeUpdates(lListener);
	}

	/**
	 * True only when an active network exists and reports both available and connected.
	 */
	public boolean verificaConexao() {
		boolean conectado;
		ConnectivityManager conectivtyManager = (ConnectivityManager)this.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (conectivtyManager.getActiveNetworkInfo() != null&& conectivtyManager.getActiveNetworkInfo().isAvailable()&& conectivtyManager.getActiveNetworkInfo().isConnected()) {
			conectado = true;
		} else {
			conectado = false;
		}
		return conectado;
	}

	/**
	 * Finds a send-capable activity whose package name starts with the prefix below and launches
	 * the first match directly in a new task; if there is no match, a short toast says the app is
	 * not installed.
	 */
	public void shareWhatsApp(Activity appActivity, String texto) {
		Intent sendIntent = new Intent();
		sendIntent.setAction(Intent.ACTION_SEND);
		sendIntent.setType("text");
		sendIntent.putExtra(Intent.EXTRA_STREAM, texto);
		PackageManager pm = appActivity.getApplicationContext().getPackageManager();
		List<ResolveInfo> matches = pm.queryIntentActivities(sendIntent, 0);

		boolean temWhatsApp = false;
		for (final ResolveInfo info : matches) {
			if (info.activityInfo.packageName.startsWith("com.whatsapp")) {
				final ComponentName name = new ComponentName(
						info.activityInfo.applicationInfo.packageName,
						info.activityInfo.name);
				sendIntent.addCategory(Intent.CATEGORY_LAUNCHER);
				sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_NO_HISTORY);
				sendIntent.setComponent(name);
				temWhatsApp = true;
				break;
			}
		}
		if (temWhatsApp) {
			appActivity.startActivity(sendIntent);
		} else {
			Toast.makeText(appActivity, "Você não tem o Whatsapp instalado",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Runs one GET off the main thread and only logs the response; the timer started in
	 * onPreExecute abandons the task after 7 s.
	 */
	private class Download extends AsyncTask<String, Void, String> {
		public int contador=6;
		public Download asyncObject;
		public String origem="";

		public Download(String origem){
			this.origem=origem;
		}

		protected void onPreExecute(){
			asyncObject=this;

			// cancela o envio e mostra a tela sem rede se ainda estiver rodando após 7 segundos
			CountDownTimer cdt = new CountDownTimer(7000, 1000){
				@Override
				public void onTick(long millisUntilFinished){
					contador--;
				}

				@Override
				public void onFinish(){
					// cancel(false) lets the HTTP call keep running but means onPostExecute is not
					// called; the no-network screen replaces whatever is currently shown.
					if (asyncObject.getStatus() == AsyncTask.Status.RUNNING){
						asyncObject.cancel(false);
						fragmento_semnet();
					}
				}
			}.start();
		}

		@Override
		protected String doInBackground(String... urls) {
			try {
				return downloadUrl(urls[0]);
			} catch (IOException e) {
				// Network failures become this text, so onPostExecute receives a message instead
				// of the task failing.
				return "Unable to retrieve web page. URL may be invalid.";
			}
		}

		// método executado pela task, após seu término
		@Override
		protected void onPostExecute(final String result) {
			Log.i("","res"+result);
		}
	}

	/**
	 * Connect and read timeouts are 600,000 ms (10 minutes), far beyond the 7 s timer in Download,
	 * so that timer decides when a slow request's result is dropped.
	 */
	private String downloadUrl(String myurl) throws IOException {
		InputStream is = null;
		URL url = null;
		String contentAsString = "";
		HttpURLConnection conn;
		int len = 500;

		try {
			url = new URL(myurl);

			conn = (HttpURLConnection) url.openConnection();
			conn.setReadTimeout(600000);
			conn.setConnectTimeout(600000);
			conn.setRequestMethod("GET");
			conn.setDoInput(true);

			conn.connect();
			// getResponseCode forces the request to be sent; for error statuses, getInputStream
			// then throws an IOException.
			conn.getResponseCode();
			is = conn.getInputStream();
			// This is -1 when the server sends no Content-Length; getStringFromInputStream sizes
			// its buffer from it.
			len = conn.getContentLength();
			contentAsString = getStringFromInputStream(is, len);
		} finally {
			if (is != null) {
				is.close();
			}
		}
		return contentAsString;
	}

	/**
	 * Decodes the whole stream as ISO-8859-1, which maps each byte to one char, so any byte
	 * sequence decodes. The buffer is len chars for lengths 1 to 1023 and 1024 otherwise: len 500
	 * gives 500, while -1 or 4000 gives 1024. The caller closes the stream.
	 */
	public static String getStringFromInputStream(InputStream stream, int len) throws IOException {
		Reader reader = null;
		// tamanho desconhecido (-1) ou zero usa o buffer padrão
		char[] buffer = new char[(len >= 1024 || len <= 0) ? 1024 : len];
		reader = new InputStreamReader(stream, "iso-8859-1");

		StringWriter writer = new StringWriter();

		int n;
		while (-1 != (n = reader.read(buffer))) {
			writer.write(buffer, 0, n);
		}

		return writer.toString();
	}
}
