/*
 * Works the configuration and login screens against the test server through TraceGPTeste's
 * helpers. It checks the stored configuration, the local user table, the alert text and the
 * current screen. Alerts carry a prefix per screen: "(-2)" for configuration and "(-4)" for login.
 */
package com.lorrivex.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.lorrivex.apps.entity.TraceConfig;
import com.lorrivex.apps.entity.Usuario;

import java.net.ServerSocket;

import org.junit.Test;

/** Configuring the server and logging in. */
public class ConfiguracaoLoginTest extends TraceGPTeste {

	@Test
	public void configurarGuardaAChaveDoServidorEAbreOLogin() throws Exception {
		TraceGPActivity a = configurarApp();
		TraceConfig config = config(a);
		assertEquals("127.0.0.1", config.getIp());
		assertEquals(String.valueOf(servidor.getPorta()), config.getPort());
		// The confirmation alert quotes the issued key in square brackets, so the stored key must
		// equal the one the server sent.
		assertTrue(ultimoAlerta().contains("[" + config.getChave() + "]"));
		assertNotNull(a.findViewById(R.id.txtLogin));
		assertEquals("LOGIN", a.getTelaAtual());
	}

	@Test
	public void loginDoServidorGuardaUsuarioENotasEAbreOMenu() throws Exception {
		TraceGPActivity a = configurarApp();
		entrar(a, "mrocha", "obra2026", false);
		assertEquals("MENU", a.getTelaAtual());
		assertNotNull(a.findViewById(R.id.btMenuNotas));
		Usuario filtro = new Usuario();
		filtro.setLogin("mrocha");
		// The name comes from the server's login answer and is kept locally, and note 1001 arrives
		// together with the login.
		assertEquals("Marcos Rocha", banco(a).buscarUsuario(filtro).getNome());
		assertNotNull(banco(a).getNotaByIdTraceGP(1001));
	}

	@Test
	public void loginSalvoLogoAposAConfiguracaoAbreOMenuNaProximaExecucao() throws Exception {
		TraceGPActivity a = configurarApp();
		entrar(a, "traceadmin", "CHANGE_ME", true);
		assertEquals("MENU", a.getTelaAtual());

		// A second start reads the stored configuration, and the saved login with its user makes
		// it open on the menu.
		TraceGPActivity depois = iniciarApp();
		assertEquals("MENU", depois.getUltimaTela());
		assertEquals("traceadmin", depois.getIdUsuarioLogado());
	}

	@Test
	public void camposObrigatoriosAlertam() throws Exception {
		TraceGPActivity a = iniciarApp();
		clicar(a, R.id.btSalvarConfiguracaoAcesso);
		assertEquals("(-2)O campo ip é obrigatório", ultimoAlerta());
		digitar(a, R.id.txtipConfig, "127.0.0.1");
		clicar(a, R.id.btSalvarConfiguracaoAcesso);
		assertEquals("(-2)O campo porta é obrigatório", ultimoAlerta());
		assertEquals("CONFIGURACOES", a.getUltimaTela());

		a = configurarApp();
		entrar(a, "", "x", false);
		assertEquals("(-4)O campo login é obrigatório", ultimoAlerta());
		entrar(a, "mrocha", "", false);
		assertEquals("(-4)O campo senha é obrigatório", ultimoAlerta());
		assertEquals("LOGIN", a.getTelaAtual());
	}

	@Test
	public void senhaErradaAlertaNoDispositivoENoServidor() throws Exception {
		TraceGPActivity a = configurarApp();
		// A password that differs only in case is refused with the same message as a wrong one;
		// mrocha's refusal carries a different text.
		entrar(a, "traceadmin", "change_me", false);
		assertEquals("(-4)Erro: Usuário encontrado, mas senha não confere.", ultimoAlerta());
		entrar(a, "traceadmin", "errada", false);
		assertEquals("(-4)Erro: Usuário encontrado, mas senha não confere.", ultimoAlerta());
		entrar(a, "mrocha", "errada", false);
		assertEquals("(-4)Erro:Senha inválida.", ultimoAlerta());
		assertEquals("LOGIN", a.getTelaAtual());
	}

	@Test
	public void semServidorAConfiguracaoAlertaENaoGuarda() throws Exception {
		// Binding port 0 and closing at once gives a port that nothing listens on, so the
		// connection is refused.
		ServerSocket livre = new ServerSocket(0);
		livre.close();
		TraceGPActivity a = iniciarApp();
		digitar(a, R.id.txtipConfig, "127.0.0.1");
		digitar(a, R.id.txtPort, String.valueOf(livre.getLocalPort()));
		clicar(a, R.id.btSalvarConfiguracaoAcesso);
		assertTrue(ultimoAlerta().startsWith("(-2)Erro: Não foi possível estabelecer a conexão com o servidor."));
		// Expected false after the failed attempt, while DatabaseTraceTest expects true once a
		// configuration has been saved.
		assertFalse(banco(a).isEnabled());
	}
}
