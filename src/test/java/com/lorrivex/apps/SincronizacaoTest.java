/*
 * Drives the app end to end under Robolectric against the local test server: syncs started by hand
 * from the notes and pendencies screens, alerts for a rejected key or an unreachable server, the
 * background sync service, and how screen changes pause, restart or stop that service. Each test
 * except one begins configured and logged in, through entrarNoMenu. Results are read back through
 * a fresh database handle (banco) and the latest alert dialog. SincronizarTraceGP.ativo is a
 * static flag shared with the service's worker thread, so the tests clear it and join the worker
 * before asserting.
 */
package com.lorrivex.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.lorrivex.apps.android.Nota;
import com.lorrivex.apps.services.DatabaseTrace;
import com.lorrivex.apps.services.SincronizarTraceGP;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Synchronising by hand and by the service. */
public class SincronizacaoTest extends TraceGPTeste {

	/** The stored notes of every situation whose text is this one. */
	private static List<Nota> notasComTexto(TraceGPActivity a, String texto) {
		// Text is matched here rather than in the filter, so a leftover device row and the
		// server's copy with the same text would both be counted.
		Nota filtro = new Nota();
		filtro.setSituacao("T");
		List<Nota> notas = new ArrayList<Nota>();
		for (Nota n : banco(a).listarNotas(filtro))
			if (texto.equals(n.getNota()))
				notas.add(n);
		return notas;
	}

	/**
	 * A new note has no server id (0 or less), so the server stores its own copy and lists the
	 * device row in notasExcluirDispositivo. One copy should be left, carrying the server's id.
	 */
	@Test
	public void notaNovaVoltaComIdDoServidorSemDuplicar() throws Exception {
		TraceGPActivity a = entrarNoMenu();
		clicar(a, R.id.btMenuNotas);
		digitar(a, R.id.txtAreaNota, "Nota do campo");
		clicar(a, R.id.novaNota);
		menu(a, R.id.btSincronizarAplicativo);
		assertEquals("(2)Sincronização realizada com sucesso", ultimoAlerta());

		List<Nota> copias = notasComTexto(a, "Nota do campo");
		assertEquals(1, copias.size());
		// Server ids start one past the highest seeded idTraceGP, so a value above 1005 means the
		// server's copy came back rather than the unsent row.
		assertTrue(copias.get(0).getIdTraceGP() > 1005);
		assertEquals(4, linhas(a, R.id.listaNotasTraceGP));
	}

	@Test
	public void listasQueOsFiltrosDevolvemSincronizam() throws Exception {
		TraceGPActivity a = entrarNoMenu();
		clicar(a, R.id.btMenuNotas);
		// Opening the search and applying the filter first checks that sync still uploads notes
		// created while a filtered list is on screen.
		menu(a, R.id.btBuscarNotas);
		clicar(a, R.id.btConsultarNotas);
		digitar(a, R.id.txtAreaNota, "Depois do filtro");
		clicar(a, R.id.novaNota);
		menu(a, R.id.btSincronizarAplicativo);
		List<Nota> enviadas = notasComTexto(a, "Depois do filtro");
		assertEquals(1, enviadas.size());
		assertTrue(enviadas.get(0).getIdTraceGP() > 1005);

		menu(a, R.id.btVoltar);
		clicar(a, R.id.btMenuPendencias);
		menu(a, R.id.btBuscarPendencias);
		clicar(a, R.id.btFiltrarPendencias);
		menu(a, R.id.btSincronizarAplicativo);
		// Pendency 2001 must arrive even though the pendency list on screen is a filtered one.
		assertNotNull(banco(a).getPendenciaMedicaoByIdTraceGP(2001));
	}

	@Test
	public void valorMedidoEnviadoVoltaDoServidor() throws Exception {
		TraceGPActivity a = entrarNoMenu();
		clicar(a, R.id.btMenuPendencias);
		menu(a, R.id.btSincronizarAplicativo);
		// Row 2's button opens a new measurement. Its value is typed with a decimal comma, and the
		// same text must come back.
		linha(a, R.id.listaRegistrosPendenciasMedicoes, 2).findViewById(R.id.btTrenaMedicaoNovo).performClick();
		((EditText) linha(a, R.id.listaMedicoes, 0).findViewById(R.id.medido)).setText("12,5");
		menu(a, R.id.btVoltarPendencias);
		menu(a, R.id.btSincronizarAplicativo);

		DatabaseTrace db = banco(a);
		// Deleting the local measurement forces the next sync to restore it from the server, which
		// proves the server kept the value sent.
		db.excluirMedicao(db.getMedicaoByIdTraceGP(3001, "S"));
		menu(a, R.id.btSincronizarAplicativo);
		assertEquals("12,5", banco(a).getMedicaoByIdTraceGP(3001, "S").getMedido());
		assertEquals(3, linhas(a, R.id.listaRegistrosPendenciasMedicoes));
	}

	@Test
	public void chaveRecusadaOuServidorForaAlertam() throws Exception {
		TraceGPActivity a = entrarNoMenu();
		clicar(a, R.id.btMenuNotas);
		// An unknown key fails the server's key check before login and password are looked at.
		a.getTraceConfig().setChave("chave-desconhecida");
		menu(a, R.id.btSincronizarAplicativo);
		assertTrue(ultimoAlerta().startsWith("(-4)Erro:Chave de acesso inválida"));

		servidor.parar();
		// Setting the field to null keeps the @After method from stopping the server a second
		// time.
		servidor = null;
		menu(a, R.id.btSincronizarAplicativo);
		assertTrue(ultimoAlerta().startsWith("(-4)Erro: "));
	}

	@Test
	public void servicoSincronizaSozinhoENotificaPendenciasNovas() throws Exception {
		TraceGPActivity a = entrarNoMenu();
		menu(a, R.id.btAppConfiguracoes);
		clicar(a, R.id.btIniciarSincronia);
		Intent pedido = shadowOf(a).getNextStartedService();
		assertEquals("INICIAR_SERVICO", pedido.getAction());
		assertEquals(SincronizacaoServico.class.getName(), RuntimeEnvironment.getApplication().getPackageManager().resolveService(pedido, 0).serviceInfo.name);
		assertEquals("Y", config(a).getSincronizar());

		Robolectric.buildService(SincronizacaoServico.class, pedido).create().startCommand(0, 1);
		Thread worker = SincronizacaoServico.getWorker();
		// A second start command must reuse the running worker thread, not start another one.
		Robolectric.buildService(SincronizacaoServico.class, pedido).create().startCommand(0, 2);
		assertSame(worker, SincronizacaoServico.getWorker());
		// Polls for at most 300 × 100 ms, about 30 seconds, for the worker to store pendency 2001.
		for (int i = 0; i < 300 && banco(a).getPendenciaMedicaoByIdTraceGP(2001) == null; i++) {
			Thread.sleep(100);
		}
		// Clearing the flag ends the worker's loop, and the join waits up to 5 seconds so the
		// asserts see its final writes.
		SincronizarTraceGP.ativo = false;
		SincronizacaoServico.getWorker().join(5000);
		assertNotNull(banco(a).getPendenciaMedicaoByIdTraceGP(2001));
		NotificationManager nm = (NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification aviso = shadowOf(nm).getAllNotifications().get(0);
		assertEquals(R.drawable.ic_email, aviso.icon);
		assertEquals(TraceGPActivity.class.getName(), shadowOf(aviso.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void sincroniaAntesDaConfiguracaoNaoDerrubaOApp() {
		// No configuration or server here, so starting and then finishing sync must only show the
		// alert, not crash.
		TraceGPActivity a = iniciarApp();
		clicar(a, R.id.btIniciarSincronia);
		clicar(a, R.id.btFinalizarSincronia);
		assertEquals("(1)Sincronização finalizada com sucesso", ultimoAlerta());
	}

	@Test
	public void notasParamEVoltarReiniciaEFinalizarDesliga() throws Exception {
		TraceGPActivity a = entrarNoMenu();
		menu(a, R.id.btAppConfiguracoes);
		clicar(a, R.id.btIniciarSincronia);
		Robolectric.buildService(SincronizacaoServico.class, shadowOf(a).getNextStartedService()).create().startCommand(0, 1);
		menu(a, R.id.btVoltar);
		// Opening the notes screen must pause sync: flag cleared, worker ended, service stopped.
		clicar(a, R.id.btMenuNotas);
		assertFalse(SincronizarTraceGP.ativo);
		SincronizacaoServico.getWorker().join(5000);
		assertFalse(SincronizacaoServico.getWorker().isAlive());
		assertEquals("INICIAR_SERVICO", shadowOf(a).getNextStoppedService().getAction());

		shadowOf(a).clearStartedServices();
		// Leaving notes restarts the service, so the old start records are cleared first.
		menu(a, R.id.btVoltar);
		assertTrue(SincronizarTraceGP.ativo);
		assertEquals("INICIAR_SERVICO", shadowOf(a).getNextStartedService().getAction());

		menu(a, R.id.btAppConfiguracoes);
		clicar(a, R.id.btFinalizarSincronia);
		assertFalse(SincronizarTraceGP.ativo);
		assertEquals("N", config(a).getSincronizar());
	}
}
