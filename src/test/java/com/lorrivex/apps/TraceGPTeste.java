package com.lorrivex.apps;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.lorrivex.apps.entity.TraceConfig;
import com.lorrivex.apps.services.DatabaseTrace;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import tracemobile.ServidorTraceMobile;

/**
 * What the tests share: the app launched as Android launches it, its screens driven through their
 * views and action-bar items, and the server stand-in on a free port of 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class TraceGPTeste {

	protected ServidorTraceMobile servidor;

	@After
	public void pararServidor() {
		if (servidor != null)
			servidor.parar();
	}

	protected static TraceGPActivity iniciarApp() {
		return Robolectric.buildActivity(TraceGPActivity.class).setup().get();
	}

	protected static void esperar() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void digitar(TraceGPActivity a, int id, String texto) {
		((EditText) a.findViewById(id)).setText(texto);
	}

	protected static void clicar(TraceGPActivity a, int id) {
		a.findViewById(id).performClick();
		esperar();
	}

	protected static void menu(TraceGPActivity a, int id) {
		shadowOf(a).clickMenuItem(id);
		esperar();
	}

	protected static String ultimoAlerta() {
		AlertDialog alerta = ShadowAlertDialog.getLatestAlertDialog();
		return alerta == null ? null : shadowOf(alerta).getMessage().toString();
	}

	protected static DatabaseTrace banco(TraceGPActivity a) {
		DatabaseTrace db = new DatabaseTrace();
		db.setActivity(a);
		db.setContext(a);
		db.init();
		return db;
	}

	/** A row of a list, built by the list's own adapter as the list shows it. */
	protected static View linha(TraceGPActivity a, int listaId, int posicao) {
		ListView lista = (ListView) a.findViewById(listaId);
		return lista.getAdapter().getView(posicao, null, lista);
	}

	protected static int linhas(TraceGPActivity a, int listaId) {
		return ((ListView) a.findViewById(listaId)).getAdapter().getCount();
	}

	/** Starts the server stand-in and configures the app from its configuration screen. */
	protected TraceGPActivity configurarApp() throws Exception {
		servidor = ServidorTraceMobile.iniciar(0, "stubs/tracemobile/dados.json");
		TraceGPActivity a = iniciarApp();
		digitar(a, R.id.txtipConfig, "127.0.0.1");
		digitar(a, R.id.txtPort, String.valueOf(servidor.getPorta()));
		clicar(a, R.id.btSalvarConfiguracaoAcesso);
		return a;
	}

	protected static void entrar(TraceGPActivity a, String login, String senha, boolean salvar) {
		digitar(a, R.id.txtLogin, login);
		digitar(a, R.id.txtSenha, senha);
		((CheckBox) a.findViewById(R.id.chkLogin)).setChecked(salvar);
		clicar(a, R.id.btLoginAcessar);
	}

	/** Configured and logged in as the server's first user, on the menu screen. */
	protected TraceGPActivity entrarNoMenu() throws Exception {
		TraceGPActivity a = configurarApp();
		entrar(a, "mrocha", "obra2026", false);
		return a;
	}

	protected static TraceConfig config(TraceGPActivity a) {
		return banco(a).getTraceConfig();
	}
}
