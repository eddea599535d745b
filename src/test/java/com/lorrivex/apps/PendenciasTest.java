/*
 * Works the pendency screens after a server login and a synchronisation that loads three
 * pendencies of the logged user. It covers the list and its filter, the measurement screen reached
 * from a row, and the attachment screen with camera photos. Steps that open a screen or take a
 * photo are followed by esperar before the checks, and banco is read to confirm what each screen
 * stored.
 */
package com.lorrivex.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.lorrivex.apps.android.Foto;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

/** The pendency list and its filter, measuring, and attachments. */
public class PendenciasTest extends TraceGPTeste {

	private TraceGPActivity pendenciasSincronizadas() throws Exception {
		TraceGPActivity a = entrarNoMenu();
		clicar(a, R.id.btMenuPendencias);
		menu(a, R.id.btSincronizarAplicativo);
		return a;
	}

	private static String data(TraceGPActivity a, int posicao) {
		return ((TextView) linha(a, R.id.listaRegistrosPendenciasMedicoes, posicao).findViewById(R.id.dataPendencia)).getText().toString();
	}

	/**
	 * situacao is the spinner position: 0 applies no situation filter, 1 is Agendadas and 2 is Em
	 * Execução, as the calls below mark them.
	 */
	private static void filtrar(TraceGPActivity a, String inicio, String fim, String projeto, int situacao) {
		menu(a, R.id.btBuscarPendencias);
		digitar(a, R.id.dataInicioPendencia, inicio);
		digitar(a, R.id.dataFimPendencia, fim);
		digitar(a, R.id.idProjetoFiltroPendencias, projeto);
		((Spinner) a.findViewById(R.id.spinnerSituacaoPendencias)).setSelection(situacao);
		clicar(a, R.id.btFiltrarPendencias);
	}

	/** Opens the measurement screen of the pendency shown at that position. */
	private static void medir(TraceGPActivity a, int posicao) {
		// Clicks the row's btTrenaMedicaoNovo button, then runs esperar before the measurement
		// screen is checked.
		linha(a, R.id.listaRegistrosPendenciasMedicoes, posicao).findViewById(R.id.btTrenaMedicaoNovo).performClick();
		esperar();
	}

	@Test
	public void listaVaziaMostraAvisoESincronizadaListaAsDoUsuario() throws Exception {
		TraceGPActivity a = entrarNoMenu();
		clicar(a, R.id.btMenuPendencias);
		// Before synchronising, the list is empty and the notice shows.
		assertEquals(0, linhas(a, R.id.listaRegistrosPendenciasMedicoes));
		assertEquals(View.VISIBLE, a.findViewById(R.id.textoNenhumRegistroPendencia).getVisibility());
		menu(a, R.id.btSincronizarAplicativo);
		assertEquals(3, linhas(a, R.id.listaRegistrosPendenciasMedicoes));
		assertEquals("10/12/2026", data(a, 0));
		// The notice becomes INVISIBLE, not GONE.
		assertEquals(View.INVISIBLE, a.findViewById(R.id.textoNenhumRegistroPendencia).getVisibility());
	}

	@Test
	public void filtroListaGuardaEPreencheATelaDepois() throws Exception {
		TraceGPActivity a = pendenciasSincronizadas();
		// From 02/12 to 10/12 with situation 1, only the visit on 10/12/2026 is left.
		filtrar(a, "02/12/2026", "10/12/2026", "", 1); // Agendadas
		assertEquals(1, linhas(a, R.id.listaRegistrosPendenciasMedicoes));
		assertEquals("10/12/2026", data(a, 0));

		menu(a, R.id.btBuscarPendencias);
		// The filter screen reopens with the last values used.
		assertEquals("02/12/2026", ((EditText) a.findViewById(R.id.dataInicioPendencia)).getText().toString());
		assertEquals(1, ((Spinner) a.findViewById(R.id.spinnerSituacaoPendencias)).getSelectedItemPosition());

		filtrar(a, "", "", "Jardim", 2); // Em Execução
		assertEquals(1, linhas(a, R.id.listaRegistrosPendenciasMedicoes));
		assertEquals("05/12/2026", data(a, 0));
	}

	@Test
	public void filtroSemResultadoAvisaEDataIncompletaEIgnorada() throws Exception {
		TraceGPActivity a = pendenciasSincronizadas();
		// A start date after every pendency leaves the list empty and shows the notice.
		filtrar(a, "01/01/2027", "", "", 0);
		assertEquals(0, linhas(a, R.id.listaRegistrosPendenciasMedicoes));
		assertEquals(View.VISIBLE, a.findViewById(R.id.textoNenhumRegistroPendencia).getVisibility());

		// A single-digit day is not a date the filter uses, so all three pendencies come back.
		filtrar(a, "1/01/2027", "", "", 0);
		assertEquals(3, linhas(a, R.id.listaRegistrosPendenciasMedicoes));
	}

	@Test
	public void medicaoSalvaValoresEConcluirAoSair() throws Exception {
		TraceGPActivity a = pendenciasSincronizadas();
		medir(a, 2); // 01/12/2026, pendency 2001
		assertEquals("MEDICAO", a.getTelaAtual());
		assertEquals(3, linhas(a, R.id.listaMedicoes));
		View linha = linha(a, R.id.listaMedicoes, 0);
		assertTrue(((TextView) linha.findViewById(R.id.itemInsumo)).getText().toString().startsWith("(S) "));
		((EditText) linha.findViewById(R.id.medido)).setText("12,5");
		((CheckBox) a.findViewById(R.id.chkConcluirAoSincronizar)).setChecked(true);
		// Leaving by the bar's back item stores the value as typed, comma included, and sets the
		// conclude flag to "S".
		menu(a, R.id.btVoltarPendencias);
		assertEquals("PENDENCIAS", a.getTelaAtual());
		assertEquals("12,5", banco(a).getMedicaoByIdTraceGP(3001, "S").getMedido());
		assertEquals("S", banco(a).getPendenciaMedicaoByIdTraceGP(2001).getConcluirAoSincronizar());

		medir(a, 2);
		assertTrue(((CheckBox) a.findViewById(R.id.chkConcluirAoSincronizar)).isChecked());
		((EditText) linha(a, R.id.listaMedicoes, 0).findViewById(R.id.medido)).setText("");
		a.onBackPressed();
		// An emptied field does not clear the stored value.
		assertEquals("12,5", banco(a).getMedicaoByIdTraceGP(3001, "S").getMedido());

		medir(a, 1); // pendency 2002, rescheduled
		// Pendency 2002 shows its previous schedule date.
		assertEquals("Agendamento anterior: 28/11/2026", ((TextView) a.findViewById(R.id.textoDataMedicaoAnterior)).getText().toString());
	}

	private static void tirarFoto(TraceGPActivity a) {
		clicar(a, R.id.imagemFotoTela);
		// The photo button asks for ACTION_IMAGE_CAPTURE with a result, and the reply carries a
		// 40×30 bitmap in the "data" extra, as a camera thumbnail does.
		ShadowActivity.IntentForResult pedido = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, pedido.intent.getAction());
		Bitmap foto = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		shadowOf(a).receiveResult(pedido.intent, Activity.RESULT_OK, new Intent().putExtra("data", foto));
		esperar();
	}

	/** The FOTO rows of measurement line 3001 "S". */
	private static List<Foto> fotos(TraceGPActivity a) {
		Foto filtro = new Foto();
		// Photos are filed under the measurement's row id, not its idTraceGP.
		filtro.setIdMedicao(banco(a).getMedicaoByIdTraceGP(3001, "S").getId());
		return banco(a).listarFotos(filtro);
	}

	/** The attachment screen of line 3001 "S", the first line of pendency 2001. */
	private TraceGPActivity abrirAnexos() throws Exception {
		TraceGPActivity a = pendenciasSincronizadas();
		medir(a, 2);
		linha(a, R.id.listaMedicoes, 0).findViewById(R.id.btAnexo).performClick();
		esperar();
		return a;
	}

	@Test
	public void anexosGuardamObservacaoEFotosEMudamOIcone() throws Exception {
		TraceGPActivity a = abrirAnexos();
		assertEquals("TELA_ANEXOS", a.getTelaAtual());
		digitar(a, R.id.txtObservacoes, "Fissura na viga");
		tirarFoto(a);
		assertEquals(1, fotos(a).size());
		assertEquals(1, linhas(a, R.id.listaFotosDevice));
		Foto foto = fotos(a).get(0);
		// The photo row is renamed after its own id, and that file exists in external storage.
		assertEquals(foto.getId() + ".jpg", foto.getFoto());
		assertTrue(new File(Environment.getExternalStorageDirectory(), foto.getFoto()).isFile());

		menu(a, R.id.btVoltarPendencias);
		assertEquals("MEDICAO", a.getTelaAtual());
		// Leaving the attachment screen stores the observation and swaps the attachment icon for
		// ic_anexo_salvo.
		assertEquals("Fissura na viga", banco(a).getMedicaoByIdTraceGP(3001, "S").getObservacoes());
		ImageButton anexo = (ImageButton) linha(a, R.id.listaMedicoes, 0).findViewById(R.id.btAnexo);
		assertEquals(R.drawable.ic_anexo_salvo, shadowOf(anexo.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void fotoExcluidaPeloBotaoOuPorArrastarLonge() throws Exception {
		TraceGPActivity a = abrirAnexos();
		tirarFoto(a);
		tirarFoto(a);
		assertEquals(2, fotos(a).size());

		ListView lista = (ListView) a.findViewById(R.id.listaFotosDevice);
		View primeira = lista.getChildAt(0);
		float y = primeira.getTop() + primeira.getHeight() / 2f, largura = lista.getWidth();
		long t = SystemClock.uptimeMillis();
		// A drag from 60% to 5% of the list width across the first row, in 50 ms steps, removes
		// that photo and its row.
		lista.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, largura * 0.6f, y, 0));
		lista.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, largura * 0.4f, y, 0));
		lista.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, largura * 0.05f, y, 0));
		lista.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, largura * 0.05f, y, 0));
		esperar();
		assertEquals(1, fotos(a).size());
		assertEquals(1, linhas(a, R.id.listaFotosDevice));

		// The row's delete button removes the last photo.
		linha(a, R.id.listaFotosDevice, 0).findViewById(R.id.btExcluirFoto).performClick();
		esperar();
		assertEquals(0, fotos(a).size());
		assertEquals(0, linhas(a, R.id.listaFotosDevice));
	}
}
