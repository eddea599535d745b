/*
 * Starts the app over different stored configurations and checks which screen it opens. It expects
 * configuration when none is stored, login when the login is not saved or its user is unknown, and
 * the menu otherwise.
 */
package com.lorrivex.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.lorrivex.apps.entity.TraceConfig;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The first screen follows the stored configuration. */
public class InicioTest extends TraceGPTeste {

	@Test
	public void primeiraExecucaoAbreConfiguracao() throws Exception {
		// The activity comes from the manifest's launcher entry, so the test follows whatever the
		// manifest launches; asSubclass throws if that is not a TraceGPActivity.
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.lorrivex.apps");
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launcher, 0);
		Class<? extends TraceGPActivity> classe = Class.forName(info.activityInfo.name).asSubclass(TraceGPActivity.class);
		TraceGPActivity activity = Robolectric.buildActivity(classe, launcher).setup().get();
		assertNotNull(activity.findViewById(R.id.txtipConfig));
		assertEquals("CONFIGURACOES", activity.getUltimaTela());
	}

	/**
	 * Stores the configuration through one started app, then starts another that reads it at
	 * start-up.
	 */
	private static TraceGPActivity iniciarCom(String salvarLogin, String usuario) {
		TraceConfig config = new TraceConfig();
		config.setIp("127.0.0.1");
		config.setPort("8080");
		config.setChave("chave");
		config.setSalvarLogin(salvarLogin);
		config.setUsuarioLogado(usuario);
		banco(iniciarApp()).salvarConfiguracaoTraceGP(config);
		return iniciarApp();
	}

	@Test
	public void configuracaoSemLoginSalvoAbreLogin() {
		TraceGPActivity a = iniciarCom("N", "traceadmin");
		assertEquals("LOGIN", a.getUltimaTela());
		assertNotNull(a.findViewById(R.id.txtLogin));
	}

	@Test
	public void loginSalvoDeUsuarioConhecidoAbreMenu() {
		TraceGPActivity a = iniciarCom("Y", "traceadmin");
		assertEquals("MENU", a.getUltimaTela());
		assertNotNull(a.findViewById(R.id.btMenuNotas));
		// "Trace Admin" is the stored name of user traceadmin.
		assertEquals("Trace Admin", a.getUsuarioLogado().getNome());
	}

	@Test
	public void loginSalvoDeUsuarioDesconhecidoAlertaEAbreLogin() {
		TraceGPActivity a = iniciarCom("Y", "ninguem");
		// An unknown saved user gives a "(-3)" alert and falls back to login.
		assertTrue(ultimoAlerta().startsWith("(-3)"));
		assertEquals("LOGIN", a.getUltimaTela());
		assertNotNull(a.findViewById(R.id.txtLogin));
	}
}
