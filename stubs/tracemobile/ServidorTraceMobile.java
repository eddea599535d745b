/*
 * Stand-in for the app's server (the /trace-mobile/*.htm endpoints), used to run and test the app
 * here, where the real server cannot be had. It keeps users, notes and pending measurements in
 * memory, seeded from a JSON file (see dados.json), and answers the three requests the app makes:
 * configuracaoAndroid.htm, loginUsuario.htm and sincronizarAppWeb.htm. Nothing is written back to
 * the seed file.
 *
 * Run: java -cp <classes>:<android-all jar> tracemobile.ServidorTraceMobile <porta> <dados.json>
 */
package tracemobile;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServidorTraceMobile {

	private static final String CAMINHO = "/trace-mobile/";

	private HttpServer servidor;
	private final List<JSONObject> usuarios = new ArrayList<JSONObject>();
	private final List<JSONObject> notas = new ArrayList<JSONObject>();
	private final List<JSONObject> pendencias = new ArrayList<JSONObject>();
	/** Keys issued by configuracaoAndroid.htm. */
	private final Set<String> chaves = new HashSet<String>();
	private int proximoIdNota = 1;

	/**
	 * Loads the seed file and starts serving on 127.0.0.1:porta (0 picks a free port).
	 */
	public static ServidorTraceMobile iniciar(int porta, String arquivoDados) throws Exception {
		ServidorTraceMobile s = new ServidorTraceMobile();
		s.carregarDados(arquivoDados);
		s.servidor = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), porta), 0);
		s.servidor.createContext("/", s::tratar);
		s.servidor.start();
		return s;
	}

	public int getPorta() {
		return servidor.getAddress().getPort();
	}

	public void parar() {
		servidor.stop(0);
	}

	public static void main(String[] args) throws Exception {
		if (args.length < 2) {
			System.err.println("Uso: java tracemobile.ServidorTraceMobile <porta> <dados.json>");
			System.exit(1);
		}
		ServidorTraceMobile s = iniciar(Integer.parseInt(args[0]), args[1]);
		System.out.println("ServidorTraceMobile ouvindo na porta " + s.getPorta() + " (http://127.0.0.1:" + s.getPorta() + CAMINHO + ")");
		System.out.flush();
	}

	private synchronized void carregarDados(String arquivoDados) throws Exception {
		JSONObject dados = new JSONObject(new String(Files.readAllBytes(Paths.get(arquivoDados)), StandardCharsets.UTF_8));
		copiar(dados.optJSONArray("usuarios"), usuarios);
		copiar(dados.optJSONArray("notas"), notas);
		copiar(dados.optJSONArray("pendencias"), pendencias);
		for (JSONObject n : notas) {
			proximoIdNota = Math.max(proximoIdNota, n.getInt("idTraceGP") + 1);
		}
	}

	private static void copiar(JSONArray origem, List<JSONObject> destino) throws JSONException {
		if (origem != null) {
			for (int i = 0; i < origem.length(); i++) {
				destino.add(origem.getJSONObject(i));
			}
		}
	}

	// ---------------------------------------------------------------- HTTP

	private void tratar(HttpExchange troca) throws IOException {
		try {
			String caminho = troca.getRequestURI().getPath();
			JSONObject resposta;
			if ((CAMINHO + "configuracaoAndroid.htm").equals(caminho)) {
				resposta = configurar(lerParametros(troca));
			} else if ((CAMINHO + "loginUsuario.htm").equals(caminho)) {
				resposta = login(lerParametros(troca));
			} else if ((CAMINHO + "sincronizarAppWeb.htm").equals(caminho)) {
				resposta = sincronizar(lerParametros(troca));
			} else {
				enviar(troca, 404, "text/plain; charset=US-ASCII", "404 - nao encontrado: " + escaparAscii(caminho));
				return;
			}
			enviar(troca, 200, "application/json; charset=US-ASCII", escaparAscii(resposta.toString()));
		} catch (Exception e) {
			e.printStackTrace();
			try {
				enviar(troca, 500, "application/json; charset=US-ASCII", escaparAscii(resposta("ERRO", "Erro no servidor: " + e).toString()));
			} catch (Exception e2) {
				// the reply could not be written; nothing more to do
			}
		} finally {
			troca.close();
		}
	}

	private static void enviar(HttpExchange troca, int status, String tipo, String corpo) throws IOException {
		byte[] bytes = corpo.getBytes(StandardCharsets.US_ASCII);
		troca.getResponseHeaders().set("Content-Type", tipo);
		troca.sendResponseHeaders(status, bytes.length);
		OutputStream saida = troca.getResponseBody();
		saida.write(bytes);
		saida.close();
	}

	/**
	 * The app reads the reply with the platform charset, so every non-ASCII character goes out as a
	 * \\uXXXX escape (they can only occur inside JSON strings, where the escape is valid).
	 */
	private static String escaparAscii(String texto) {
		StringBuilder sb = new StringBuilder(texto.length());
		for (int i = 0; i < texto.length(); i++) {
			char c = texto.charAt(i);
			if (c < 0x7f) {
				sb.append(c);
			} else {
				sb.append(String.format("\\u%04x", (int) c));
			}
		}
		return sb.toString();
	}

	/**
	 * Reads the url-encoded form body. The body charset is the one in the
	 * Content-Type, else ISO-8859-1 (what UrlEncodedFormEntity uses by default). A field sent with
	 * no '=' is kept with a null value.
	 */
	private static Map<String, String> lerParametros(HttpExchange troca) throws IOException {
		String charset = "ISO-8859-1";
		String tipo = troca.getRequestHeaders().getFirst("Content-Type");
		if (tipo != null) {
			for (String parte : tipo.split(";")) {
				parte = parte.trim();
				if (parte.toLowerCase().startsWith("charset=")) {
					charset = parte.substring(8).trim().replace("\"", "");
				}
			}
		}
		Map<String, String> parametros = new HashMap<String, String>();
		byte[] corpo = troca.getRequestBody().readAllBytes();
		decodificar(new String(corpo, StandardCharsets.ISO_8859_1), charset, parametros);
		return parametros;
	}

	private static void decodificar(String texto, String charset, Map<String, String> parametros) throws IOException {
		if (texto == null || texto.isEmpty()) {
			return;
		}
		for (String par : texto.split("&")) {
			if (par.isEmpty()) {
				continue;
			}
			int igual = par.indexOf('=');
			if (igual < 0) {
				parametros.put(URLDecoder.decode(par, charset), null);
			} else {
				parametros.put(URLDecoder.decode(par.substring(0, igual), charset), URLDecoder.decode(par.substring(igual + 1), charset));
			}
		}
	}

	private static JSONObject resposta(String retorno, Object valor) throws JSONException {
		JSONObject json = new JSONObject();
		json.put("retorno", retorno);
		json.put("value", valor);
		return json;
	}

	// ---------------------------------------------------------------- endpoints

	private synchronized JSONObject configurar(Map<String, String> p) throws JSONException {
		String chave = UUID.randomUUID().toString();
		chaves.add(chave);
		return resposta("CONFIG_OK", chave);
	}

	private synchronized JSONObject login(Map<String, String> p) throws JSONException {
		String erro = validarAcesso(p);
		if (erro != null) {
			return resposta("ERRO", erro);
		}
		JSONObject usuario = buscarUsuario(p.get("login"));
		JSONObject valor = new JSONObject();
		valor.put("usuario", usuarioJson(usuario));
		valor.put("notas", notasJson(usuario.getString("usuarioId"), null));
		return resposta("CONFIG_OK", valor);
	}

	private synchronized JSONObject sincronizar(Map<String, String> p) throws JSONException {
		String erro = validarAcesso(p);
		if (erro != null) {
			return resposta("ERRO", erro);
		}
		String origem = p.get("origem") == null ? "" : p.get("origem").trim().toUpperCase();
		boolean comNotas = "NOTAS".equals(origem) || "AMBOS".equals(origem);
		boolean comPendencias = "PENDENCIAS".equals(origem) || "AMBOS".equals(origem);
		// Both lists are parsed before anything is applied, so a malformed one changes nothing.
		JSONArray notasEnviadas = comNotas ? lerArray(p.get("minhasNotas")) : new JSONArray();
		JSONArray pendenciasEnviadas = comPendencias ? lerArray(p.get("minhasPendencias")) : new JSONArray();

		JSONObject usuario = buscarUsuario(p.get("login"));
		String usuarioId = usuario.getString("usuarioId");
		JSONObject valor = new JSONObject();
		valor.put("usuario", usuarioJson(usuario));
		if (comNotas) {
			JSONArray excluir = aplicarNotas(usuarioId, notasEnviadas);
			valor.put("notas", notasJson(usuarioId, excluir));
		}
		if (comPendencias) {
			JSONArray excluir = aplicarPendencias(usuarioId, pendenciasEnviadas);
			JSONObject objPendencias = new JSONObject();
			objPendencias.put("minhasPendencias", pendenciasJson(usuarioId));
			objPendencias.put("pendenciasExcluirDispositivo", excluir);
			valor.put("pendencias", objPendencias);
		}
		return resposta("CONFIG_OK", valor);
	}

	/**
	 * Returns the Portuguese error message for a bad key, login or password, or null when all match.
	 */
	private String validarAcesso(Map<String, String> p) {
		String chave = p.get("chave");
		if (chave == null || !chaves.contains(chave)) {
			return "Chave de acesso inválida. Refaça a configuração do dispositivo.";
		}
		JSONObject usuario = buscarUsuario(p.get("login"));
		if (usuario == null) {
			return "Usuário não encontrado.";
		}
		if (!usuario.optString("senha").equals(p.get("senha"))) {
			return "Senha inválida.";
		}
		return null;
	}

	// ---------------------------------------------------------------- applying what the device sent

	/**
	 * Applies the device's notes and returns the device ids it must delete ({"id": ...}).
	 */
	private JSONArray aplicarNotas(String usuarioId, JSONArray enviadas) throws JSONException {
		JSONArray excluir = new JSONArray();
		for (int i = 0; i < enviadas.length(); i++) {
			JSONObject enviada = enviadas.getJSONObject(i);
			int idTraceGP = enviada.optInt("idTraceGP", -1);
			boolean excluida = "E".equalsIgnoreCase(texto(enviada, "situacao", ""));
			if (idTraceGP <= 0) {
				// New on the device: the server creates its own copy (unless already deleted) and
				// the device drops its row, receiving the server's copy in minhasNotas.
				if (!excluida) {
					String agora = agora();
					JSONObject nota = new JSONObject();
					nota.put("idTraceGP", proximoIdNota++);
					nota.put("texto", texto(enviada, "texto", ""));
					nota.put("data", texto(enviada, "data", agora));
					nota.put("dataUpdate", texto(enviada, "dataUpdate", agora));
					nota.put("prioridade", texto(enviada, "prioridade", "N"));
					nota.put("situacao", texto(enviada, "situacao", "N"));
					nota.put("usuarioId", usuarioId);
					nota.put("tipoPermissao", "M");
					notas.add(nota);
				}
				marcarExclusao(excluir, enviada);
				continue;
			}
			JSONObject nota = buscarPorIdTraceGP(notas, idTraceGP);
			if (nota == null) {
				// Gone from the server: the device should not keep it either.
				marcarExclusao(excluir, enviada);
			} else if (!usuarioId.equals(nota.optString("usuarioId"))) {
				// Another user's note: not this user's to change.
				continue;
			} else if (excluida) {
				notas.remove(nota);
				marcarExclusao(excluir, enviada);
			} else {
				nota.put("texto", texto(enviada, "texto", nota.optString("texto")));
				nota.put("prioridade", texto(enviada, "prioridade", nota.optString("prioridade")));
				nota.put("situacao", texto(enviada, "situacao", nota.optString("situacao")));
				nota.put("dataUpdate", texto(enviada, "dataUpdate", nota.optString("dataUpdate")));
			}
		}
		return excluir;
	}

	/**
	 * Applies the device's measurements and conclusions, and returns the device ids of the
	 * pendencies it must delete ({"id": ...}).
	 */
	private JSONArray aplicarPendencias(String usuarioId, JSONArray enviadas) throws JSONException {
		JSONArray excluir = new JSONArray();
		for (int i = 0; i < enviadas.length(); i++) {
			JSONObject enviada = enviadas.getJSONObject(i);
			JSONObject pendencia = buscarPorIdTraceGP(pendencias, enviada.optInt("idTraceGP", -1));
			if (pendencia != null && !usuarioId.equals(pendencia.optString("usuarioId"))) {
				// Another user's pendency on a shared device: left alone.
				continue;
			}
			if (pendencia == null || !emAberto(pendencia)) {
				// Unknown or already closed on the server: the device drops its copy.
				marcarExclusao(excluir, enviada);
				continue;
			}
			JSONArray medicoes = enviada.optJSONArray("medicoes");
			if (medicoes != null) {
				for (int m = 0; m < medicoes.length(); m++) {
					JSONObject medicao = medicoes.getJSONObject(m);
					JSONObject linha = buscarLinha(pendencia, medicao.optInt("idMedicao", -1), texto(medicao, "tipoLinha", ""));
					if (linha == null) {
						continue;
					}
					// A value the device sent as null (key absent) leaves the server's one as is.
					linha.put("medido", texto(medicao, "valor", linha.optString("medido")));
					linha.put("observacoes", texto(medicao, "observacoes", linha.optString("observacoes")));
					linha.put("dateUpdate", texto(medicao, "dateUpdate", linha.optString("dateUpdate")));
					JSONArray fotos = medicao.optJSONArray("fotos");
					if (fotos != null) {
						// Photos are kept by the device's photo id, so a re-sent photo replaces itself.
						JSONObject fotosLinha = linha.optJSONObject("fotos");
						if (fotosLinha == null) {
							fotosLinha = new JSONObject();
							linha.put("fotos", fotosLinha);
						}
						for (int f = 0; f < fotos.length(); f++) {
							JSONObject foto = fotos.getJSONObject(f);
							fotosLinha.put(texto(foto, "id", String.valueOf(fotosLinha.length())), foto);
						}
					}
				}
			}
			if ("S".equalsIgnoreCase(texto(enviada, "concluirAoSincronizar", ""))) {
				pendencia.put("situacao", "3");
				marcarExclusao(excluir, enviada);
			}
		}
		return excluir;
	}

	private static void marcarExclusao(JSONArray excluir, JSONObject enviada) throws JSONException {
		if (!enviada.isNull("id")) {
			excluir.put(new JSONObject().put("id", enviada.get("id")));
		}
	}

	// ---------------------------------------------------------------- building the replies

	private static JSONObject usuarioJson(JSONObject usuario) throws JSONException {
		JSONObject json = new JSONObject();
		for (String chave : new String[] { "usuarioId", "login", "nome", "senha", "email" }) {
			json.put(chave, texto(usuario, chave, ""));
		}
		return json;
	}

	/**
	 * minhasNotas, outrasNotas and, when excluir is given, notasExcluirDispositivo.
	 */
	private JSONObject notasJson(String usuarioId, JSONArray excluir) throws JSONException {
		JSONArray minhas = new JSONArray();
		JSONArray outras = new JSONArray();
		for (JSONObject nota : notas) {
			JSONObject json = new JSONObject();
			json.put("idTraceGP", nota.getInt("idTraceGP"));
			for (String chave : new String[] { "texto", "data", "prioridade", "situacao", "usuarioId", "tipoPermissao", "dataUpdate" }) {
				json.put(chave, texto(nota, chave, ""));
			}
			// Only when present: a projetoId makes the app treat the note as a project note.
			for (String chave : new String[] { "tipo", "projetoId", "projetoDesc" }) {
				if (!texto(nota, chave, "").isEmpty()) {
					json.put(chave, texto(nota, chave, ""));
				}
			}
			if (usuarioId.equals(nota.optString("usuarioId"))) {
				minhas.put(json);
			} else {
				outras.put(json);
			}
		}
		JSONObject json = new JSONObject();
		json.put("minhasNotas", minhas);
		json.put("outrasNotas", outras);
		if (excluir != null) {
			json.put("notasExcluirDispositivo", excluir);
		}
		return json;
	}

	/**
	 * The user's pendencies in situation "1" or "2", with their measurement lines.
	 */
	private JSONArray pendenciasJson(String usuarioId) throws JSONException {
		JSONArray array = new JSONArray();
		for (JSONObject pendencia : pendencias) {
			if (!usuarioId.equals(pendencia.optString("usuarioId")) || !emAberto(pendencia)) {
				continue;
			}
			JSONObject json = new JSONObject();
			json.put("idTraceGP", pendencia.getInt("idTraceGP"));
			for (String chave : new String[] { "data", "projeto", "entidade", "modelo", "situacao", "usuarioId" }) {
				json.put(chave, texto(pendencia, chave, ""));
			}
			if (!texto(pendencia, "dataAlteracaoAgendamentoAnterior", "").isEmpty()) {
				json.put("dataAlteracaoAgendamentoAnterior", pendencia.getString("dataAlteracaoAgendamentoAnterior"));
			}
			JSONArray medicoes = new JSONArray();
			JSONArray linhas = pendencia.optJSONArray("medicoes");
			for (int i = 0; linhas != null && i < linhas.length(); i++) {
				JSONObject linha = linhas.getJSONObject(i);
				JSONObject med = new JSONObject();
				med.put("idTraceGP", linha.getInt("idTraceGP"));
				for (String chave : new String[] { "tipoLinha", "itemInsumo", "unidade", "meta", "metaAcumulada", "medido", "medidoAcumulado", "dateUpdate", "observacoes" }) {
					med.put(chave, texto(linha, chave, ""));
				}
				medicoes.put(med);
			}
			json.put("medicoes", medicoes);
			array.put(json);
		}
		return array;
	}

	// ---------------------------------------------------------------- lookups and helpers

	private JSONObject buscarUsuario(String login) {
		if (login == null) {
			return null;
		}
		for (JSONObject usuario : usuarios) {
			if (login.equals(usuario.optString("login"))) {
				return usuario;
			}
		}
		return null;
	}

	/** The note or pendency of that list with that idTraceGP, or null. */
	private static JSONObject buscarPorIdTraceGP(List<JSONObject> lista, int idTraceGP) {
		for (JSONObject obj : lista) {
			if (obj.optInt("idTraceGP") == idTraceGP) {
				return obj;
			}
		}
		return null;
	}

	private static JSONObject buscarLinha(JSONObject pendencia, int idTraceGP, String tipoLinha) throws JSONException {
		JSONArray linhas = pendencia.optJSONArray("medicoes");
		for (int i = 0; linhas != null && i < linhas.length(); i++) {
			JSONObject linha = linhas.getJSONObject(i);
			if (linha.optInt("idTraceGP") == idTraceGP && tipoLinha.equals(linha.optString("tipoLinha"))) {
				return linha;
			}
		}
		return null;
	}

	private static boolean emAberto(JSONObject pendencia) {
		String situacao = pendencia.optString("situacao");
		return "1".equals(situacao) || "2".equals(situacao);
	}

	private static JSONArray lerArray(String texto) throws JSONException {
		if (texto == null || texto.trim().isEmpty()) {
			return new JSONArray();
		}
		return new JSONArray(texto);
	}

	/**
	 * The value as a string, or padrao when the key is absent or JSON null.
	 */
	private static String texto(JSONObject obj, String chave, String padrao) {
		return obj.isNull(chave) ? padrao : obj.optString(chave, padrao);
	}

	private static String agora() {
		return new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new Date());
	}
}
