/*
 * Sends the notes and pending measurements kept on the device to the server, then writes the
 * server's reply back into the local database. sincronizar builds the request from TraceConfig and
 * the logged-in user. Depending on origem, it lets sincronizarNotas and sincronizarPendencias
 * append JSON arrays to the same parameter list, posts that list and waits for the answer. On a
 * CONFIG_OK reply, the "value" object goes to registrarSincronizacaoNotas and
 * registrarSincronizacaoPendencias, which match records by idTraceGP and delete the ids the server
 * lists. setActivity and setDatabaseTrace must be called first, and the activity must be a
 * TraceGPActivity because every method casts to it.
 */
package com.lorrivex.apps.services;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.support.v7.app.ActionBarActivity;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import com.lorrivex.apps.R;
import com.lorrivex.apps.TraceGPActivity;
import com.lorrivex.apps.android.Foto;
import com.lorrivex.apps.android.Medicao;
import com.lorrivex.apps.android.Nota;
import com.lorrivex.apps.android.NotasTraceGP;
import com.lorrivex.apps.android.PendenciaMedicao;
import com.lorrivex.apps.android.PendenciaMedicaoTraceGP;
import com.lorrivex.apps.entity.TraceConfig;
import com.lorrivex.apps.entity.Usuario;
import com.lorrivex.apps.util.TraceUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SincronizarTraceGP {

	/**
	 * Every method that reads the config, the user or the notifications casts this to
	 * TraceGPActivity, so any other ActionBarActivity subclass fails with a ClassCastException.
	 */
	private ActionBarActivity activity;
	private DatabaseTrace databaseTrace;
	public static volatile boolean ativo;

	Button btSincronizar;
	Button btUpload;
	
	/**
	 * origem is compared ignoring case: "NOTAS" or "PENDENCIAS" selects one side and "AMBOS"
	 * selects both, for both the upload and the import. background true skips every screen update.
	 * Any exception, including a failed connection or bad JSON, is caught at the end and shown as
	 * an alert.
	 */
	public void sincronizar(boolean background, String origem) {
		
		String response = null;
		try {
			// Url onde tenta realizar a conexão
			
			TraceConfig traceConfig = ((TraceGPActivity) activity).getTraceConfig();
			if (traceConfig != null) {
				String url = "http://" + traceConfig.getIp() + ":" + traceConfig.getPort()
						+ "/trace-mobile/sincronizarAppWeb.htm";
	
				ArrayList<NameValuePair> paramsArrayList = new ArrayList<NameValuePair>();
	
				Usuario usuario = ((TraceGPActivity) activity).getUsuarioLogado();
				// With no user cached in the activity, the user is loaded from the database by the
				// id stored in the config and cached back, so later syncs skip this lookup.
				if(usuario == null){
					usuario = new Usuario();
					usuario.setUsuarioId(traceConfig.getUsuarioLogado());
					usuario = databaseTrace.buscarUsuario(usuario);
					((TraceGPActivity) activity).setUsuarioLogado(usuario);
				}
	
				// parâmetros
				paramsArrayList.add(new BasicNameValuePair("login", usuario.getLogin()));
				paramsArrayList.add(new BasicNameValuePair("senha", usuario.getSenha()));
				paramsArrayList.add(new BasicNameValuePair("origem", origem));
				
				paramsArrayList.add(new BasicNameValuePair("chave", traceConfig.getChave()));
	
				// The payload builders append to the list before the connection is built from it,
				// so they must run before the request is created.
				if ("NOTAS".equalsIgnoreCase(origem) || "AMBOS".equalsIgnoreCase(origem)) {
					this.sincronizarNotas(paramsArrayList);
				}

				if ("PENDENCIAS".equalsIgnoreCase(origem) || "AMBOS".equalsIgnoreCase(origem)) {
					ProgressBar pBar = (ProgressBar) activity.findViewById(R.id.progressBarPendencias);
					// A background sync runs on the service's worker thread, which may not touch the
					// screen: only a sync from the screen shows its progress and refreshes its list.
					if(pBar != null && !background){
						pBar.setVisibility(View.VISIBLE);
					}
					this.sincronizarPendencias(paramsArrayList);					
				}
				// instancia classe de conexão assíncrona
				ConexaoAssincronaHttpClient conAss = new ConexaoAssincronaHttpClient(url, paramsArrayList);
				// captura mensagem de resposta
				response = conAss.execute().get();
				// valida conexão e lança exceção caso exista
				conAss.lancarExcecaoExistente();
				
				// A null response is treated as an unreachable server.
				if (response != null) {
					// importado starts true, so when only one side runs, the overall result is
					// just that side's result.
					boolean importado = true;
					JSONObject json = new JSONObject(response);
					if (json != null) {
						if ("CONFIG_OK".equalsIgnoreCase(json.getString("retorno"))) {
							
							if("NOTAS".equalsIgnoreCase(origem) || "AMBOS".equalsIgnoreCase(origem)){
								importado = this.registrarSincronizacaoNotas(json.getJSONObject("value"), background);
								if(!background){
									NotasTraceGP notasTraceGP = new NotasTraceGP();
									notasTraceGP.setDatabaseTrace(databaseTrace);
									notasTraceGP.setActivity(activity);
									notasTraceGP.setupListViewAdapter();							
								}
							}
							
							if("PENDENCIAS".equalsIgnoreCase(origem) || "AMBOS".equalsIgnoreCase(origem)){
								// The import call is evaluated before "&& importado", so pending
								// measurements are still imported after a failed note import, and
								// success needs both sides to succeed.
								importado = this.registrarSincronizacaoPendencias(json.getJSONObject("value"), background) && importado;
								if(!background){
									// The whole screen is replaced with the pending layout first,
									// so the list and the progress bar below are looked up in the
									// new layout.
									activity.setContentView(R.layout.minhaspendencias);		
									PendenciaMedicaoTraceGP pendenciasTraceGP = new PendenciaMedicaoTraceGP();
									pendenciasTraceGP.setDatabaseTrace(databaseTrace);
									pendenciasTraceGP.setActivity(activity);
									PendenciaMedicao filtro = new PendenciaMedicao();
									// The list is refilled with situations 1 and 2 for the current
									// user. The filter is set through a static setter, so it is
									// shared with any other PendenciaMedicaoTraceGP.
									filtro.setSituacao("situacao in('1', '2')");
									filtro.setUsuario(((TraceGPActivity) activity).getIdUsuarioLogado());
									PendenciaMedicaoTraceGP.setFiltro(filtro);
									pendenciasTraceGP.setupListViewAdapter();								
								
									ProgressBar pBar = (ProgressBar) activity.findViewById(R.id.progressBarPendencias);
									if(pBar != null){
										pBar.setVisibility(View.INVISIBLE);
									}
								}
							}
							
							// A failed import has shown its own error, so it reports no success.
							if (importado)
								TraceUtil.alert(activity, TraceUtil.AVISO2, "Sincronização realizada com sucesso");
						} else if ("ERRO".equalsIgnoreCase(json.getString("retorno"))) {
							// An ERRO reply carries its message as a plain string in "value". Any
							// other retorno value produces no alert at all.
							String erro = json.getString("value");
							TraceUtil.alert(activity, TraceUtil.ERRO4, "Erro:" + erro);
						}
					}
					
				}else{
					TraceUtil.alert(activity, TraceUtil.ERRO4, "Erro: Não foi possível estabelecer a conexão com o servidor");
				}
			}else{
				// Without a stored TraceConfig there is no server address, so nothing is sent.
				TraceUtil.alert(activity, TraceUtil.ERRO4, "Erro: Não foi possível buscar registros do banco interno do dispositivo.");		
			}
		} catch (Exception e) {
			e.printStackTrace();
			TraceUtil.alert(activity, TraceUtil.ERRO4, "Erro: " + e.getMessage());
		}
	}

	/**
	 * Collects the notes of type "M" in situation "SINC" and sends them as one JSON array string
	 * under "minhasNotas". A null list still sends "[]".
	 */
	private void sincronizarNotas(ArrayList<NameValuePair> paramsArrayList) throws JSONException {
		Nota filtro = new Nota();
		filtro.setTipoNota("M");
		filtro.setSituacao("SINC");
		List<Nota> minhasNotas = databaseTrace.listarNotas(filtro);
		
		JSONArray array = new JSONArray();
		
		if (minhasNotas != null) {
			for (Nota n : minhasNotas) {
				JSONObject jsonNotas = new JSONObject();

				jsonNotas.put("id", n.getId());
				jsonNotas.put("idTraceGP", n.getIdTraceGP());
				jsonNotas.put("texto", n.getNota());
				jsonNotas.put("data", n.getData());
				jsonNotas.put("usuarioId", n.getUsuario());
				jsonNotas.put("prioridade", n.getPrioridade());				
				jsonNotas.put("tipoPermissao", n.getTipoPermissao());
				jsonNotas.put("situacao", n.getSituacao());
				jsonNotas.put("dataUpdate", n.getDataUpdate());
				
				
				array.put(jsonNotas);
			}
		}

		// For two notes, the value is "[{...},{...}]", with one object per note holding the keys
		// added above.
		paramsArrayList.add(new BasicNameValuePair("minhasNotas", array.toString()));
	}

	/**
	 * Both "usuario" and "notas" are optional. Entries from minhasNotas are stored with type "M",
	 * and those from outrasNotas with type "O". Any exception alerts and returns false, and rows
	 * saved before the failure stay saved.
	 */
	public boolean registrarSincronizacaoNotas(JSONObject json, boolean background) {
		
		String texto = null;

		try {
			// Storing the user returned by the server replaces the cached user, so the next sync
			// sends these credentials.
			if(json.has("usuario")){
				JSONObject usuario = json.getJSONObject("usuario");
				Usuario usu = new Usuario(usuario.getString("usuarioId"), usuario.getString("login"), usuario.getString("nome"), usuario.getString("senha"), usuario.getString("email"));
				databaseTrace.salvarUsuario(usu);
				((TraceGPActivity) activity).setUsuarioLogado(usu);
			}
			
			if(json.has("notas")){
				JSONObject object = json.getJSONObject("notas");
				if(object.has("minhasNotas")){
					JSONArray array = object.getJSONArray("minhasNotas");
					if (array != null) {
						for (int i = 0; i < array.length(); i++) {
							JSONObject obj = array.getJSONObject(i);
							
							int idTraceGP = obj.has("idTraceGP") ? obj.getInt("idTraceGP") : null;
							texto = obj.has("texto") ? obj.getString("texto") : null;
							String data = obj.has("data") ? obj.getString("data") : null;		
							String prioridade = obj.has("prioridade") ? obj.getString("prioridade") : null;
							String situacao = obj.has("situacao") ? obj.getString("situacao") : null;
							String usuarioId = obj.has("usuarioId") ? obj.getString("usuarioId") : null;
							String tipoPermissao = obj.has("tipoPermissao") ? obj.getString("tipoPermissao") : null;
							String dateUpdate = obj.has("dataUpdate") ? obj.getString("dataUpdate") : null;
							String tipo = obj.has("tipo") ? obj.getString("tipo") : null;
							String projetoId = obj.has("projetoId") ? obj.getString("projetoId") : null;
							String projetoDesc = obj.has("projetoDesc") ? obj.getString("projetoDesc") : null;
							
							// The note starts with id -1. When a local note has the same
							// idTraceGP, its local id is copied in before saving. Only notes not
							// yet on the device raise a notification, and only during a background
							// sync.
							Nota nota = new Nota(-1, idTraceGP, texto, data, prioridade,situacao,usuarioId, tipoPermissao, "M",dateUpdate, tipo, projetoId, projetoDesc);
							Nota notaDispositivo = databaseTrace.getNotaByIdTraceGP(nota.getIdTraceGP());
							if(notaDispositivo != null){
								nota.setId(notaDispositivo.getId());
							}else{
								if(background){
									((TraceGPActivity)activity).criarNotificacao();
								}
							}
							databaseTrace.salvarNota(nota);
						}
					}
				}

				// Handled like minhasNotas, except the stored type is "O".
				if(object.has("outrasNotas")){
					JSONArray array = object.getJSONArray("outrasNotas");
					if (array != null) {
						for (int i = 0; i < array.length(); i++) {
							JSONObject obj = array.getJSONObject(i);
							int idTraceGP = obj.has("idTraceGP") ? obj.getInt("idTraceGP") : null;

							texto = obj.has("texto") ? obj.getString("texto") : null;
							String data = obj.has("data") ? obj.getString("data") : null;		
							String prioridade = obj.has("prioridade") ? obj.getString("prioridade") : null;
							String situacao = obj.has("situacao") ? obj.getString("situacao") : null;
							String usuarioId = obj.has("usuarioId") ? obj.getString("usuarioId") : null;
							String tipoPermissao = obj.has("tipoPermissao") ? obj.getString("tipoPermissao") : null;
							String dateUpdate = obj.has("dataUpdate") ? obj.getString("dataUpdate") : null;
							String tipo = obj.has("tipo") ? obj.getString("tipo") : null;
							String projetoId = obj.has("projetoId") ? obj.getString("projetoId") : null;
							String projetoDesc = obj.has("projetoDesc") ? obj.getString("projetoDesc") : null;
							
							Nota nota = new Nota(-1, idTraceGP, texto, data, prioridade,situacao,usuarioId, tipoPermissao, "O",dateUpdate, tipo, projetoId, projetoDesc);
							Nota notaDispositivo = databaseTrace.getNotaByIdTraceGP(nota.getIdTraceGP());
							if(notaDispositivo != null){
								nota.setId(notaDispositivo.getId());
							}else{
								if(background){
									((TraceGPActivity)activity).criarNotificacao();
								}
							}
							databaseTrace.salvarNota(nota);
						}
					}
				}

				// Deletions are keyed by the local "id", not by idTraceGP. Ids with no local note
				// are skipped.
				if(object.has("notasExcluirDispositivo")){
					JSONArray array = object.getJSONArray("notasExcluirDispositivo");
					if (array != null) {
						for (int i = 0; i < array.length(); i++) {
							JSONObject obj = array.getJSONObject(i);
							Nota notaDispositivo = databaseTrace.getNotaById(obj.getInt("id"));
							if(notaDispositivo != null){
								databaseTrace.excluirNota(notaDispositivo);
							}
						}
					}
				}
			}

			return true;
		} catch (Exception e) {
			TraceUtil.alert(activity, TraceUtil.ERRO4, "Erro: ao sincronizar dados:" + e.getMessage());
			return false;
		}
	}
	
	
	/**
	 * Sends every pending item returned for a filter with no fields set. Each item nests its
	 * measurements, and each measurement nests its photos, all under one "minhasPendencias"
	 * parameter.
	 */
	private void sincronizarPendencias(ArrayList<NameValuePair> paramsArrayList) throws JSONException {
		
		PendenciaMedicao filtro = new PendenciaMedicao();
		List<PendenciaMedicao> pendencias = databaseTrace.listarPendenciasMedicao(filtro);
		
		JSONArray array = new JSONArray();
		
		if (pendencias != null) {
			for (PendenciaMedicao p : pendencias) {
				JSONObject jsonPendencia = new JSONObject();

				jsonPendencia.put("id", p.getId());
				jsonPendencia.put("idTraceGP", p.getIdTraceGP());
				
				jsonPendencia.put("concluirAoSincronizar", p.getConcluirAoSincronizar());
				
				Medicao filtroMedicao = new Medicao();
				filtroMedicao.setIdPendencia(p.getId());
				List<Medicao> medicoes = databaseTrace.listarMedicoes(filtroMedicao);
				
				if (medicoes != null) {
					JSONArray arrayMed = new JSONArray();	
					for (int m = 0; m < medicoes.size(); m++) {
						Medicao med = medicoes.get(m);
						JSONObject jsonMed = new JSONObject();
						
						Foto filtroFoto = new Foto();
						filtroFoto.setIdMedicao(med.getId());
						
						List<Foto> fotos = databaseTrace.listarFotos(filtroFoto);
						if(fotos != null && fotos.size() > 0){
							JSONArray jsonFotos = new JSONArray();
							for (int f = 0; f < fotos.size(); f++) {
								
								Foto foto = fotos.get(f);
								JSONObject jFoto = new JSONObject();
								jFoto.put("id", foto.getId());
								jFoto.put("idTraceGP", foto.getIdTraceGP());
								/* foto */
								
								String photoPath = Environment.getExternalStorageDirectory() +"/"+foto.getId()+".jpg";
				                Bitmap bitmap = BitmapFactory.decodeFile(photoPath);
								
		                        if(bitmap != null){
	                        		ByteArrayOutputStream baos=new ByteArrayOutputStream();
	                        		// The decoded bitmap is re-encoded as JPEG at quality 100 and
	                        		// then Base64 encoded with the DEFAULT flag, which wraps
	                        		// lines. The string therefore embeds a full-size image in the
	                        		// request.
	                        		bitmap.compress(Bitmap.CompressFormat.JPEG,100, baos);

	                        		byte [] imageBytes = baos.toByteArray();  
	                        		String encodedImage = Base64.encodeToString(imageBytes,Base64.DEFAULT);
	                        		
	                        		try {
										baos.close();
									} catch (IOException e) {
										e.printStackTrace();
									}
	                        		jFoto.put("foto", encodedImage);
	                        		jsonFotos.put(jFoto);
		                        }
							}
							// "fotos" is present only when the measurement has photo rows. It can
							// be an empty array when none of them decoded.
							jsonMed.put("fotos", jsonFotos);
						}
						
						// idMedicao carries the server id, while photos carry both the local and
						// the server ids.
						jsonMed.put("idMedicao", med.getIdTraceGP());						
						jsonMed.put("valor", med.getMedido());						
						jsonMed.put("tipoLinha", med.getTipoLinha());						
						jsonMed.put("dateUpdate", med.getDateUpdate());
						jsonMed.put("observacoes", med.getObservacoes());
						
						arrayMed.put(jsonMed);
					}					
					// "medicoes" is left out entirely when the measurement list is null.
					jsonPendencia.put("medicoes", arrayMed);
				}
				array.put(jsonPendencia);
			}
		}

		paramsArrayList.add(new BasicNameValuePair("minhasPendencias", array.toString()));
		
	}
	
	
	/**
	 * Unlike the notes side, a "pendencias" object must contain "minhasPendencias". Every field
	 * read with getString or getInt is required, so one missing key makes the whole import alert
	 * and return false, after any earlier saves.
	 */
	public boolean registrarSincronizacaoPendencias(JSONObject json, boolean background) {
		
		try {
			if(json.has("usuario")){
				JSONObject usuario = json.getJSONObject("usuario");
				Usuario usu = new Usuario(usuario.getString("usuarioId"), usuario.getString("login"), usuario.getString("nome"), usuario.getString("senha"), usuario.getString("email"));
				databaseTrace.salvarUsuario(usu);
				((TraceGPActivity) activity).setUsuarioLogado(usu);
			}
			
			if(json.has("pendencias")){
				JSONObject object = json.getJSONObject("pendencias");
				JSONArray array = object.getJSONArray("minhasPendencias");
				if (array != null) {
					for (int i = 0; i < array.length(); i++) {
						JSONObject obj = array.getJSONObject(i);
						
						PendenciaMedicao pendenciaMedicao = new PendenciaMedicao(-1, 
																				 obj.getInt("idTraceGP"), 
																				 obj.getString("data"), 
																				 obj.getString("projeto"), 
																				 obj.getString("entidade"), 
																				 obj.getString("modelo"),
																				 obj.getString("situacao"), 
																				 obj.getString("usuarioId"));			
						
						// The local match is looked up by idTraceGP before saving. When found, its
						// local id replaces the -1.
						PendenciaMedicao pendenciaMedicaoDispositivo = databaseTrace.getPendenciaMedicaoByIdTraceGP(pendenciaMedicao.getIdTraceGP());
						
						if(obj.has("dataAlteracaoAgendamentoAnterior"))
							pendenciaMedicao.setDataAlteracaoAgendamentoAnterior(obj.getString("dataAlteracaoAgendamentoAnterior"));
												
						
						if(pendenciaMedicaoDispositivo != null){
							pendenciaMedicao.setId(pendenciaMedicaoDispositivo.getId());
							
						}else{
							if(background){
								((TraceGPActivity)activity).criarNotificacaoPendencia();
							}
						}
						
						// The pending item is saved before its measurements because each
						// measurement is built with pendenciaMedicao.getId().
						databaseTrace.salvarPendenciaMedicao(pendenciaMedicao);
						
						if(obj.has("medicoes")){
							JSONArray arrayMedicoes = obj.getJSONArray("medicoes");
							if (arrayMedicoes != null) {
								for (int m = 0; m < arrayMedicoes.length(); m++) {									
									JSONObject med = arrayMedicoes.getJSONObject(m);
									
									String observacoes = null;
									if(med.has("observacoes"))
										observacoes = med.getString("observacoes");
									
									Medicao medicao = new Medicao(-1, 
																  med.getInt("idTraceGP"), 
																  pendenciaMedicao.getId(), 
																  med.getString("tipoLinha"), 
																  med.getString("itemInsumo"), 
																  med.getString("unidade"), 
																  med.getString("meta"),
																  med.getString("metaAcumulada"),
																  med.getString("medido"),
																  med.getString("medidoAcumulado"), med.getString("dateUpdate"),
																  observacoes);
									
									// Measurements are matched on idTraceGP together with
									// tipoLinha, so the same server id with different line types
									// makes separate rows.
									Medicao medicaoDispositivo = databaseTrace.getMedicaoByIdTraceGP(medicao.getIdTraceGP(), medicao.getTipoLinha());									
									if(medicaoDispositivo != null){
										medicao.setId(medicaoDispositivo.getId());
									}else{
										if(background){
											((TraceGPActivity)activity).criarNotificacaoPendencia();
										}
									}
									databaseTrace.salvarMedicao(medicao);
								}
							}
						}
					}
				}

				// For each local id listed, the item's measurements are deleted first and then the
				// item itself. Ids not found locally are skipped.
				if(object.has("pendenciasExcluirDispositivo")){
					JSONArray arrayExcluir = object.getJSONArray("pendenciasExcluirDispositivo");
					if (arrayExcluir != null) {
						for (int i = 0; i < arrayExcluir.length(); i++) {
							JSONObject obj = arrayExcluir.getJSONObject(i);
							
							PendenciaMedicao pendenciaMedicaoDispositivo = databaseTrace.getPendenciaMedicaoById(obj.getInt("id"));
							
							if(pendenciaMedicaoDispositivo != null){
								Medicao filtro = new Medicao();
								filtro.setIdPendencia(pendenciaMedicaoDispositivo.getId());
								List<Medicao> medicoes = databaseTrace.listarMedicoes(filtro);
								
								if(medicoes != null){
									for (Medicao m : medicoes) {
										databaseTrace.excluirMedicao(m);
									}
								}								
								databaseTrace.excluirPendenciaMedicao(pendenciaMedicaoDispositivo);
							}
						}
					}
				}
			}

			return true;
		} catch (Exception e) {
			TraceUtil.alert(activity, TraceUtil.ERRO4, "Erro: ao sincronizar dados:" + e.getMessage());
			return false;
		}
	}
	
	/**
	 * Must be set before sincronizar and must be a TraceGPActivity.
	 */
	public void setActivity(ActionBarActivity activity) {
		this.activity = activity;
	}

	/**
	 * Every read and write in this class goes through this object, so it must be set before
	 * sincronizar.
	 */
	public void setDatabaseTrace(DatabaseTrace databaseTrace) {
		this.databaseTrace = databaseTrace;
	}

}
