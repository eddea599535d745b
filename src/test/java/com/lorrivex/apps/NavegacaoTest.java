/*
 * Checks which action-bar items each screen shows and where the bar's items and the device back
 * key lead. After each step it reads item visibility from the activity's menu.
 */
package com.lorrivex.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.Menu;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;

/** Action-bar items and the back key. */
public class NavegacaoTest extends TraceGPTeste {

	/** Positions of the visible action-bar items, e.g. "34". */
	private static String visiveis(TraceGPActivity a) {
		Menu menu = a.getMenu();
		String s = "";
		// Indexes are appended without a separator, so the string is unambiguous only while the
		// menu has at most ten items.
		for (int i = 0; i < menu.size(); i++)
			if (menu.getItem(i).isVisible())
				s += i;
		return s;
	}

	@Test
	public void inicioNaoMostraItensEConfiguracaoSoMostraConfiguracoes() throws Exception {
		assertEquals("", visiveis(iniciarApp()));
		// Before configuration no item shows; afterwards only item 3 does.
		assertEquals("3", visiveis(configurarApp()));
	}

	@Test
	public void itensDaBarraLevamATelaEMostramSeusItens() throws Exception {
		TraceGPActivity a = entrarNoMenu();
		assertEquals("34", visiveis(a));

		menu(a, R.id.btAppConfiguracoes);
		assertEquals("CONFIGURACOES", a.getTelaAtual());
		// The configuration screen opened from the menu is filled from the stored configuration.
		assertEquals("04", visiveis(a));
		assertEquals("127.0.0.1", ((EditText) a.findViewById(R.id.txtipConfig)).getText().toString());
		assertEquals(String.valueOf(servidor.getPorta()), ((EditText) a.findViewById(R.id.txtPort)).getText().toString());
		assertEquals(a.getTraceConfig().getChave(), ((TextView) a.findViewById(R.id.textChave)).getText().toString());

		menu(a, R.id.btAppLogin);
		assertEquals("LOGIN", a.getTelaAtual());
		assertEquals("3", visiveis(a));
		menu(a, R.id.btAppConfiguracoes);
		// Opened from login, the configuration screen shows item 5 instead of 0 and 4, and that
		// item leads back to login.
		assertEquals("5", visiveis(a));
		menu(a, R.id.btVoltarLogin);
		assertEquals("LOGIN", a.getTelaAtual());
		assertNotNull(a.findViewById(R.id.txtLogin));

		// Once logged in, the back item on the login screen returns to the menu.
		menu(a, R.id.btVoltar);
		assertEquals("MENU", a.getTelaAtual());
		assertEquals("34", visiveis(a));
		clicar(a, R.id.btMenuNotas);
		// Each screen has its own item set: notes show 0126, pendencies 027, and the pendency
		// filter only 8.
		assertEquals("0126", visiveis(a));
		menu(a, R.id.btVoltar);
		clicar(a, R.id.btMenuPendencias);
		assertEquals("027", visiveis(a));
		menu(a, R.id.btBuscarPendencias);
		assertEquals("8", visiveis(a));
		menu(a, R.id.btVoltarPendencias);
		assertEquals("PENDENCIAS", a.getTelaAtual());
		assertNotNull(a.findViewById(R.id.listaRegistrosPendenciasMedicoes));
		assertEquals("027", visiveis(a));
	}

	@Test
	public void voltarPeloBotaoDoAparelho() throws Exception {
		TraceGPActivity a = entrarNoMenu();
		clicar(a, R.id.btMenuNotas);
		menu(a, R.id.btBuscarNotas);
		a.onBackPressed();
		assertEquals("NOTAS", a.getTelaAtual());
		assertNotNull(a.findViewById(R.id.listaNotasTraceGP));
		a.onBackPressed();
		assertEquals("MENU", a.getTelaAtual());

		clicar(a, R.id.btMenuPendencias);
		menu(a, R.id.btBuscarPendencias);
		a.onBackPressed();
		assertEquals("PENDENCIAS", a.getTelaAtual());
		a.onBackPressed();
		assertEquals("MENU", a.getTelaAtual());
		// Back from the menu ends on the login screen.
		a.onBackPressed();
		assertEquals("LOGIN", a.getUltimaTela());
		assertNotNull(a.findViewById(R.id.txtLogin));
	}
}
