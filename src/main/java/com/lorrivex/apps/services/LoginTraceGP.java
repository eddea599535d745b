/*
 * Handles the login screen: init swaps in the login layout and attaches a handler to its access
 * button. The handler needs a saved TraceConfig, checks the entered login and password, and first
 * looks the user up in the local database; a stored user is accepted only when its password
 * matches. An unknown login is sent with the saved key to the server's login page, and a CONFIG_OK
 * reply is passed to SincronizarTraceGP to register its data. Either success builds MenuTela and
 * updates the top menu through montaMenusSuperiores.
 */
package com.lorrivex.apps.services;

import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.lorrivex.apps.R;
import com.lorrivex.apps.TraceGPActivity;
import com.lorrivex.apps.entity.TraceConfig;
import com.lorrivex.apps.entity.Usuario;
import com.lorrivex.apps.util.TraceUtil;
import com.lorrivex.apps.view.MenuTela;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class LoginTraceGP {

	private ActionBarActivity activity;
	Button btAcesso;
	private DatabaseTrace databaseTrace;

	public void init() {
		// setContentView replaces the current screen, so the views looked up below come from the
		// login layout.
		activity.setContentView(R.layout.login);
		btAcesso = (Button) activity.findViewById(R.id.btLoginAcessar);
		btAcesso.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {

					TraceConfig traceConfig = databaseTrace
							.getTraceConfig();
					// Without a saved configuration there is no server address or key, so the
					// handler only reports a local database error.
					if (traceConfig != null) {
						EditText loginField = (EditText) activity
								.findViewById(R.id.txtLogin);
						EditText senhaField = (EditText) activity
								.findViewById(R.id.txtSenha);
						CheckBox checkBox = (CheckBox) activity
								.findViewById(R.id.chkLogin);
						String login = loginField.getText().toString();
						String senha = senhaField.getText().toString();
						String salvarUsuarioSenha = "N";
						// The checkbox state is sent as Y or N, both to the local config and to
						// the server.
						if (checkBox.isChecked()) {
							salvarUsuarioSenha = "Y";
						}
						boolean camposPreenchidos = true;
						// As on the configuration screen, only the first blank field is reported.
						if (login == null || login.trim().length() == 0) {
							TraceUtil.alert(activity, TraceUtil.ERRO4,
									"O campo login é obrigatório");
							camposPreenchidos = false;
						} else if (senha == null || senha.trim().length() == 0) {
							TraceUtil.alert(activity, TraceUtil.ERRO4,
									"O campo senha é obrigatório");
							camposPreenchidos = false;
						}

						if (camposPreenchidos) {
							Usuario usuario = new Usuario();
							usuario.setLogin(login);
							usuario = databaseTrace.buscarUsuario(usuario);
							if (usuario != null) {
								// The entered password is compared to the stored one as plain
								// strings. A mismatch shows an alert and stays on the login
								// screen.
								if (usuario.getSenha().equals(senha)) {
									((TraceGPActivity) activity)
											.setUsuarioLogado(usuario);
									// Only a checked box changes the config, saving salvarLogin Y
									// and the user's id. An unchecked box leaves any earlier saved
									// values as they were.
									if ("Y"
											.equalsIgnoreCase(salvarUsuarioSenha)) {
										traceConfig
												.setSalvarLogin(salvarUsuarioSenha);
										traceConfig.setUsuarioLogado(usuario.getUsuarioId());
										databaseTrace
												.salvarConfiguracaoTraceGP(traceConfig);
									}

									MenuTela menuView = new MenuTela();
									menuView.setDatabaseTrace(databaseTrace);
									menuView.setActivity(activity);
									menuView.init();
									montaMenusSuperiores();
								} else {
									TraceUtil
											.alert(activity, TraceUtil.ERRO4,
													"Erro: Usuário encontrado, mas senha não confere.");
								}
							} else {// não tem usuário...

								String url = "http://"
										+ traceConfig.getIp()
										+ ":"
										+ traceConfig.getPort()
										+ "/trace-mobile/loginUsuario.htm";
								ArrayList<NameValuePair> paramsArrayList = new ArrayList<NameValuePair>();
								paramsArrayList.add(new BasicNameValuePair(
										"login", login));
								paramsArrayList.add(new BasicNameValuePair(
										"senha", senha));
								paramsArrayList
										.add(new BasicNameValuePair(
												"salvarSenha",
												salvarUsuarioSenha));
								paramsArrayList.add(new BasicNameValuePair(
										"chave", traceConfig
												.getChave()));
								ConexaoAssincronaHttpClient conAss = new ConexaoAssincronaHttpClient(
										url, paramsArrayList);
								// Waits for the background POST, then rethrows any captured
								// failure so the outer catch shows its message.
								String ret = conAss.execute().get();
								conAss.lancarExcecaoExistente();
								if (ret != null) {
									JSONObject json = new JSONObject(ret);
									if (json != null) {
										if ("CONFIG_OK"
												.equalsIgnoreCase(json
														.getString("retorno"))) {
											SincronizarTraceGP sincronizarTraceGP = new SincronizarTraceGP();
											sincronizarTraceGP
													.setDatabaseTrace(databaseTrace);
											sincronizarTraceGP
													.setActivity(activity);
											// Here value is read as a JSON object rather than a
											// string, and it is passed on with false as the second
											// argument.
											sincronizarTraceGP
													.registrarSincronizacaoNotas(
															json.getJSONObject("value"),
															false);
											MenuTela menuView = new MenuTela();
											menuView.setDatabaseTrace(databaseTrace);
											menuView.setActivity(activity);
											menuView.init();
											montaMenusSuperiores();
										} else if ("ERRO"
												.equalsIgnoreCase(json
														.getString("retorno"))) {
											String erro = json
													.getString("value");
											TraceUtil.alert(activity,
													TraceUtil.ERRO4, "Erro:"
															+ erro);
										}
									}
								} else {
									TraceUtil
											.alert(activity, TraceUtil.ERRO4,
													"Erro: Não foi possível estabelecer a conexão com o servidor");
								}

							}
						}
					} else {
						TraceUtil
								.alert(activity, TraceUtil.ERRO4,
										"Erro: Não foi possível buscar registros do banco interno do dispositivo.");
					}
				} catch (Exception e) {
					// Any failure, JSON errors included, is printed and then shown as an alert
					// with its message.
					e.printStackTrace();
					TraceUtil.alert(activity, TraceUtil.ERRO4, "Erro:."
							+ e.getMessage());
				}
			}

		});

	}

	/**
	 * Refreshes the activity's menus, shows the items at index 3 and 4 when the menu exists, and
	 * marks the current screen as MENU.
	 */
	private void montaMenusSuperiores() {

		((TraceGPActivity) activity).organizaMenus();

		if (((TraceGPActivity) activity).getMenu() != null) {
			((TraceGPActivity) activity).getMenu().getItem(3)
					.setVisible(true);
			((TraceGPActivity) activity).getMenu().getItem(4)
					.setVisible(true);
		}
		((TraceGPActivity) activity).setTelaAtual("MENU");
	}

	public void setActivity(ActionBarActivity activity) {
		this.activity = activity;
	}

	public void setDatabaseTrace(DatabaseTrace databaseTrace) {
		this.databaseTrace = databaseTrace;
	}

}
