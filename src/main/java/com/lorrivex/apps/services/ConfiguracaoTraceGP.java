/*
 * Wires the three buttons of the connection-settings screen. Saving checks ip and port, posts them
 * with the device id to the server's configuration page, and on a CONFIG_OK reply stores the
 * returned key in a TraceConfig, shows the key and switches to the login screen. The other two
 * buttons start or stop SincronizacaoServico and record the choice as Y or N in the saved
 * configuration. setActivity and setDatabaseTrace must be called before init, and the activity
 * must be a TraceGPActivity because the handlers cast it.
 */
package com.lorrivex.apps.services;

import android.content.Context;
import android.content.Intent;
import android.support.v7.app.ActionBarActivity;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lorrivex.apps.R;
import com.lorrivex.apps.SincronizacaoServico;
import com.lorrivex.apps.TraceGPActivity;
import com.lorrivex.apps.entity.TraceConfig;
import com.lorrivex.apps.util.TraceUtil;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class ConfiguracaoTraceGP {

	private ActionBarActivity activity;
	Button btSalvarConfiguracao;
	Button iniciarSincronia;
	Button finalizarSincronia;
	private DatabaseTrace databaseTrace;
	
	/**
	 * The buttons are looked up in the activity's current layout, so that layout must already hold
	 * all three ids when init runs.
	 */
	public void init(){
	
		btSalvarConfiguracao = (Button) activity.findViewById(R.id.btSalvarConfiguracaoAcesso);
		btSalvarConfiguracao.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try{
					EditText txtIp = (EditText) activity.findViewById(R.id.txtipConfig);
					EditText txtPort = (EditText) activity.findViewById(R.id.txtPort);
					String ip = txtIp.getText().toString();
					String port = txtPort.getText().toString();
					boolean camposPreenchidos = true;		
					// The else-if reports only the first missing field: with both fields blank,
					// only the ip alert appears.
					if (ip ==null || ip.trim().length()==0 ){
						TraceUtil.alert(activity, TraceUtil.ERRO2, "O campo ip é obrigatório");
						camposPreenchidos = false;
					}
					else if (port ==null || port.trim().length()==0 ){
						TraceUtil.alert(activity, TraceUtil.ERRO2, "O campo porta é obrigatório");
						camposPreenchidos = false;
					}
					if (camposPreenchidos){
						String url = "http://"+ip+":"+port+"/trace-mobile/configuracaoAndroid.htm";
						ArrayList<NameValuePair> paramsArrayList = new ArrayList<NameValuePair>();
						paramsArrayList.add(new BasicNameValuePair("ip", ip));
						paramsArrayList.add(new BasicNameValuePair("port", port));
						try{
							// If the device id cannot be read, the error is printed and the
							// request is sent without the device field.
							String device = ((TelephonyManager )activity.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
							paramsArrayList.add(new BasicNameValuePair("device", device));
						}catch (Exception e){
							e.printStackTrace();
						}
						ConexaoAssincronaHttpClient conAss = new ConexaoAssincronaHttpClient(url, paramsArrayList);
						// get() waits for the background POST to finish and returns its body, or
						// null when it failed.
						String ret = conAss.execute().get();
						// Rethrows a captured failure so the outer catch reports its message.
						// Without this call, a failure would show only the generic connection
						// alert.
						conAss.lancarExcecaoExistente();
						if (ret !=null){
							JSONObject json = new JSONObject(ret);
							if (json !=null){
								// The reply is JSON with retorno and value, and a missing key
								// throws into the outer catch. A retorno other than CONFIG_OK or
								// ERRO shows nothing.
								if ("CONFIG_OK".equalsIgnoreCase(json.getString("retorno"))){
									String chave = json.getString("value");
									TraceConfig config = new TraceConfig();
									config.setChave(chave);
									config.setIp(ip);
									config.setPort(port);
									// The config is saved before the login screen is built,
									// because LoginTraceGP reads it from databaseTrace when its
									// button is pressed.
									databaseTrace.salvarConfiguracaoTraceGP(config);
									((TraceGPActivity)activity).setTraceConfig(config);
									TraceUtil.alert(activity, TraceUtil.AVISO, "Sua conexão foi estabelecida com sucesso. Sua chave é ["+chave+"]");
									LoginTraceGP loginTraceGP = new LoginTraceGP();
									loginTraceGP.setActivity(activity);
									loginTraceGP.setDatabaseTrace(databaseTrace);
									loginTraceGP.init();
									((TraceGPActivity)activity).setTelaAtual("LOGIN");
									// The menu may not exist yet. When it does, the item at index
									// 3 is shown.
									if (((TraceGPActivity)activity).getMenu() !=null){ 
										((TraceGPActivity)activity).getMenu().getItem(3).setVisible(true);
									}
								}
								if ("ERRO".equalsIgnoreCase(json.getString("retorno"))){
									String erro = json.getString("value");
									TraceUtil.alert(activity, TraceUtil.ERRO2, "Erro:"+erro);
								}
							}
						}else{
							TraceUtil.alert(activity, TraceUtil.ERRO2, "Erro: Não foi possível estabelecer a conexão com o servidor");
						}
					}
				}catch(Exception e){
					TraceUtil.alert(activity, TraceUtil.ERRO2, "Erro: Não foi possível estabelecer a conexão com o servidor."+e.getMessage());
				}
			}
		});
		iniciarSincronia = (Button) activity.findViewById(R.id.btIniciarSincronia);
		iniciarSincronia.setOnClickListener( new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The static flag and the two static fields of SincronizacaoServico are set before
				// startService is called.
				SincronizarTraceGP.ativo = true;
				SincronizacaoServico.databaseTrace = databaseTrace; 
				SincronizacaoServico.activity = activity; 
				activity.startService(new Intent("INICIAR_SERVICO").setClass(activity, SincronizacaoServico.class));
				TraceUtil.alert(activity, TraceUtil.AVISO, "Sincronização iniciada com sucesso");
				TraceConfig config = databaseTrace.getTraceConfig();
				// Before the first configuration is saved there is none to mark.
				if (config != null){
					config.setSincronizar("Y");
					databaseTrace.salvarConfiguracaoTraceGP(config);		
					((TraceGPActivity)activity).setTraceConfig(config);
				}
			}
		});
		finalizarSincronia = (Button) activity.findViewById(R.id.btFinalizarSincronia);
		finalizarSincronia.setOnClickListener( new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SincronizarTraceGP.ativo = false;
				activity.stopService(new Intent("INICIAR_SERVICO").setClass(activity, SincronizacaoServico.class));
				TraceUtil.alert(activity, TraceUtil.AVISO, "Sincronização finalizada com sucesso");
				TraceConfig config = databaseTrace.getTraceConfig();
				// Mirrors the start handler: the stop choice is stored as N when a configuration
				// exists.
				if (config != null){
					config.setSincronizar("N");
					databaseTrace.salvarConfiguracaoTraceGP(config);		
					((TraceGPActivity)activity).setTraceConfig(config);
				}
			}
		});
		
		
		
	}

	public void setActivity(ActionBarActivity activity) {
		this.activity = activity;
	}

	public void setDatabaseTrace(DatabaseTrace databaseTrace) {
		this.databaseTrace = databaseTrace;
	}

}
