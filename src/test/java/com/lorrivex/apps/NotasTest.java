/*
 * Works the notes screen after a server login. It covers the list of unread notes, adding and
 * editing through the text area, the star and delete actions, and the filter screen. Rows are
 * found by the start of their text, so the checks depend on the notes the test server sends.
 */
package com.lorrivex.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;

/** The menu, the notes list and its filter. */
public class NotasTest extends TraceGPTeste {

	private TraceGPActivity abrirNotas() throws Exception {
		TraceGPActivity a = entrarNoMenu();
		clicar(a, R.id.btMenuNotas);
		return a;
	}

	private static String coluna(View linha, int id) {
		return ((TextView) linha.findViewById(id)).getText().toString();
	}

	private static String texto(View linha) {
		return coluna(linha, R.id.colunaNota);
	}

	/** The row of the note whose text starts so. */
	private static View linhaDe(TraceGPActivity a, String inicio) {
		for (int i = 0; i < linhas(a, R.id.listaNotasTraceGP); i++) {
			View linha = linha(a, R.id.listaNotasTraceGP, i);
			if (texto(linha).startsWith(inicio))
				return linha;
		}
		// Returns null when no row starts so; callers chain findViewById on the result, so a
		// missing note ends the test with a NullPointerException.
		return null;
	}

	@Test
	public void menuAbreNotasEPendencias() throws Exception {
		TraceGPActivity a = entrarNoMenu();
		clicar(a, R.id.btMenuNotas);
		assertEquals("NOTAS", a.getTelaAtual());
		assertNotNull(a.findViewById(R.id.listaNotasTraceGP));
		a.onBackPressed();
		clicar(a, R.id.btMenuPendencias);
		assertEquals("PENDENCIAS", a.getTelaAtual());
		assertNotNull(a.findViewById(R.id.listaRegistrosPendenciasMedicoes));
	}

	@Test
	public void listaNaoLidasAdicionaAbreDestacaEExclui() throws Exception {
		TraceGPActivity a = abrirNotas();
		// unread notes of both users: 1005, 1003, 1001
		assertEquals(3, linhas(a, R.id.listaNotasTraceGP));

		// Text typed with no note selected becomes a new row.
		digitar(a, R.id.txtAreaNota, "Medir o muro de arrimo");
		clicar(a, R.id.novaNota);
		assertEquals(4, linhas(a, R.id.listaNotasTraceGP));

		// Opening note 1003 loads its text into the area and marks it read ("L"). The next save
		// then replaces that note's text instead of adding a row.
		linhaDe(a, "Solicitar").findViewById(R.id.colunaNota).performClick();
		assertEquals(banco(a).getNotaByIdTraceGP(1003).getNota(), ((EditText) a.findViewById(R.id.txtAreaNota)).getText().toString());
		assertEquals("L", banco(a).getNotaByIdTraceGP(1003).getSituacao());
		digitar(a, R.id.txtAreaNota, "Orçamento pedido");
		clicar(a, R.id.novaNota);
		assertEquals("Orçamento pedido", banco(a).getNotaByIdTraceGP(1003).getNota());

		linhaDe(a, "Conferir").findViewById(R.id.colunaCheckbox).performClick(); // 1001, unchecked by the rebuild below
		View estrela = linhaDe(a, "Atenção").findViewById(R.id.bt_destaqueOn); // 1005 is starred
		assertEquals(View.VISIBLE, estrela.getVisibility());
		// Clicking the filled star clears the priority to "N", and the row then shows the empty
		// star.
		estrela.performClick();
		assertEquals("N", banco(a).getNotaByIdTraceGP(1005).getPrioridade());
		assertEquals(View.VISIBLE, linhaDe(a, "Atenção").findViewById(R.id.bt_destaque).getVisibility());

		int antes = linhas(a, R.id.listaNotasTraceGP);
		// Only the checked note 1005 is marked "E". The tick on 1001 was lost when the star click
		// rebuilt the list, so 1001 stays "N".
		linhaDe(a, "Atenção").findViewById(R.id.colunaCheckbox).performClick();
		menu(a, R.id.btExcluirNotas);
		assertEquals("E", banco(a).getNotaByIdTraceGP(1005).getSituacao());
		assertEquals("N", banco(a).getNotaByIdTraceGP(1001).getSituacao());
		// The deleted note leaves the current list at once.
		assertEquals(antes - 1, linhas(a, R.id.listaNotasTraceGP));
	}

	@Test
	public void notaPropriaMostraNomeEDataCurta() throws Exception {
		TraceGPActivity a = abrirNotas();
		View propria = linhaDe(a, "Solicitar"), alheia = linhaDe(a, "Atenção");
		// A note of the logged user shows the name and a two-digit year; another user's note shows
		// the raw user id and the full date.
		assertEquals("Marcos Rocha", coluna(propria, R.id.colunaUsuario));
		assertEquals("10/12/26 09:00:00", coluna(propria, R.id.colunaData));
		assertEquals("2", coluna(alheia, R.id.colunaUsuario));
		assertEquals("11/12/2026 07:20:00", coluna(alheia, R.id.colunaData));
	}

	@Test
	public void notaVaziaAlerta() throws Exception {
		TraceGPActivity a = abrirNotas();
		clicar(a, R.id.novaNota);
		assertEquals("(-6)O campo texto é obrigatório.", ultimoAlerta());
		// The empty note raises the "(-6)" alert and adds nothing.
		assertEquals(3, linhas(a, R.id.listaNotasTraceGP));
	}

	@Test
	public void filtroPorSituacaoEPrioridadeEVoltar() throws Exception {
		TraceGPActivity a = abrirNotas();
		menu(a, R.id.btBuscarNotas);
		assertEquals("FILTRO_NOTAS", a.getTelaAtual());
		((Spinner) a.findViewById(R.id.spinnerSituacaoNotas)).setSelection(1); // Lidos
		((Spinner) a.findViewById(R.id.spinnerPrioridadeNotas)).setSelection(1); // Com Destaque
		clicar(a, R.id.btConsultarNotas);
		// Read and starred together match a single note.
		assertEquals(1, linhas(a, R.id.listaNotasTraceGP));
		assertTrue(texto(linha(a, R.id.listaNotasTraceGP, 0)).startsWith("Vistoria elétrica"));

		menu(a, R.id.btBuscarNotas);
		((Spinner) a.findViewById(R.id.spinnerSituacaoNotas)).setSelection(2); // Todos
		((Spinner) a.findViewById(R.id.spinnerPrioridadeNotas)).setSelection(2); // Sem Destaque
		clicar(a, R.id.btConsultarNotas);
		assertEquals(2, linhas(a, R.id.listaNotasTraceGP));

		menu(a, R.id.btBuscarNotas);
		clicar(a, R.id.btVoltarBotas);
		assertNotNull(a.findViewById(R.id.listaNotasTraceGP));
		digitar(a, R.id.txtAreaNota, "Depois do filtro");
		clicar(a, R.id.novaNota);
		// The three rows are the two from the last filter plus the new note. Going back therefore
		// keeps the filter rather than restoring the unread list of three, which would give four.
		assertEquals(3, linhas(a, R.id.listaNotasTraceGP));
	}
}
