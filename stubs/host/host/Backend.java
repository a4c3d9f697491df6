// Stand-in for the app's web backend, which can't be had here: a small HTTP server that answers
// every host the app calls (it is the JVM's http.proxyHost/http.proxyPort) by path, computing each
// reply from stubs/backend/ofertas.txt and the query, in the record format the app parses, encoded
// ISO-8859-1. Logos and product photos come from the image files beside that data.
package host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;

public final class Backend {
	private static Backend running;

	private final File dir = new File("stubs/backend");
	private final List<String[]> grupos = new ArrayList<>(), empresas = new ArrayList<>(), produtos = new ArrayList<>();
	private final Map<String, Set<String>> favoritos = new HashMap<>();
	/** Each device record that mobile_cad_usuarios received, as its query. */
	public final List<Map<String, String>> sessoes = Collections.synchronizedList(new ArrayList<>());

	/** Starts the server once, on http.proxyPort of 127.0.0.1. */
	public static synchronized Backend start() throws IOException {
		if (running == null) running = new Backend();
		return running;
	}

	private Backend() throws IOException {
		for (String line : Files.readAllLines(new File(dir, "ofertas.txt").toPath(), StandardCharsets.UTF_8)) {
			String[] f = line.split(";", -1);
			if (f[0].equals("grupo")) grupos.add(f);
			else if (f[0].equals("empresa")) empresas.add(f);
			else if (f[0].equals("produto")) produtos.add(f);
		}
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("http.proxyPort")), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> q = query(exchange.getRequestURI().getRawQuery());
		String name = path.substring(path.lastIndexOf('/') + 1);
		String reply = null;
		if (path.contains("/logos/hdpi/") || path.contains("/prod/")) {
			File image = new File(dir, path.contains("/prod/") ? path.substring(path.indexOf("/prod/"))
					: "logos/" + name);
			// Sent as plain bytes: URL.getContent() then gives the app a stream, as Android does.
			send(exchange, image.isFile() ? Files.readAllBytes(image.toPath()) : null, "application/octet-stream");
			return;
		}
		switch (name) {
		case "buscaGrupos.php":
			reply = join(grupos, g -> true, g -> rec("Grup", g[1], g[2], g[3], cidades(g[1]).size()));
			break;
		case "buscaCidades.php":
			List<String> cidades = new ArrayList<>();
			for (List<String[]> filiais : cidades(q.get("id_grupo")).values())
				cidades.add(rec("Cida", filiais.get(0)[6], filiais.get(0)[7], filiais.size()));
			reply = String.join("|", cidades);
			break;
		case "buscaFiliais.php":
			reply = join(empresas, e -> e[2].equals(q.get("id_grupo")) && e[6].equals(q.get("ds_cidade")),
					e -> rec("Filia", e[1], e[3], e[4], e[5], e[6], e[7]));
			break;
		case "buscaProdutosEmpresa.php":
			reply = produtos(e -> e[2].equals(q.get("id_grupo")) && e[1].equals(q.get("id_empresa")));
			break;
		case "buscaProdutosCidade.php":
			reply = produtos(e -> e[2].equals(q.get("id_grupo")) && e[6].equals(q.get("ds_cidade")));
			break;
		case "buscaProdutosGrupo.php":
			reply = produtos(e -> e[2].equals(q.get("id_grupo")));
			break;
		case "buscaFavorito.php":
			Set<String> fav = favoritos.getOrDefault(q.get("id_registro"), Collections.emptySet());
			reply = join(empresas, e -> fav.contains(e[1]), e -> rec("Favo", e[1], e[2], e[3], e[6], e[7]));
			break;
		case "gravaFavorito.php":
			Set<String> set = favoritos.computeIfAbsent(q.get("id_registro"), k -> new LinkedHashSet<>());
			if (set.remove(q.get("id_empresa"))) reply = "apagado";
			else {
				set.add(q.get("id_empresa"));
				reply = "gravado";
			}
			break;
		case "mobile_cad_usuarios.php":
			sessoes.add(q);
			System.out.println("device record: " + q);
			reply = "ok";
			break;
		}
		send(exchange, reply == null ? null : reply.getBytes(StandardCharsets.ISO_8859_1), "text/plain; charset=ISO-8859-1");
	}

	/** The group's companies by city, in the data's order. */
	private Map<String, List<String[]>> cidades(String grupo) {
		Map<String, List<String[]>> cidades = new LinkedHashMap<>();
		for (String[] e : empresas)
			if (e[2].equals(grupo)) cidades.computeIfAbsent(e[6], k -> new ArrayList<>()).add(e);
		return cidades;
	}

	/** The products of the companies that match, and the company's address when there is one company. */
	private String produtos(Predicate<String[]> empresa) {
		List<String> recs = new ArrayList<>();
		Set<String[]> donos = new LinkedHashSet<>();
		for (String[] p : produtos)
			for (String[] e : empresas)
				if (e[1].equals(p[2]) && empresa.test(e)) {
					recs.add(rec("produtos", p[1], p[3], p[4], p[5], p[6], p[7], p[8], p[9]));
					donos.add(e);
				}
		if (donos.size() == 1) {
			String[] e = donos.iterator().next();
			recs.add(rec("end", e[3], e[4], e[5], e[6], e[7], e[1]));
		}
		return String.join("|", recs);
	}

	private static String join(List<String[]> rows, Predicate<String[]> keep, Function<String[], String> rec) {
		List<String> recs = new ArrayList<>();
		for (String[] row : rows)
			if (keep.test(row)) recs.add(rec.apply(row));
		return String.join("|", recs);
	}

	private static String rec(Object... fields) {
		List<String> f = new ArrayList<>();
		for (Object o : fields) f.add(String.valueOf(o));
		return String.join(";", f);
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> q = new LinkedHashMap<>();
		if (raw != null)
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				q.put(pair.substring(0, Math.max(eq, 0)), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		return q;
	}

	private static void send(HttpExchange exchange, byte[] body, String type) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			if (body != null) out.write(body);
		}
	}
}
