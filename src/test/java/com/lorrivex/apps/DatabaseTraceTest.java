/*
 * Calls DatabaseTrace directly on a database opened before each test. It covers pendency filters
 * built from PendenciaMedicao, note filters built from Nota, photo ids and lookups, and
 * TraceUtil.formataDouble. Expected results are written as the concatenated ids or texts of the
 * listed rows, in list order.
 */
package com.lorrivex.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lorrivex.apps.android.Foto;
import com.lorrivex.apps.android.Medicao;
import com.lorrivex.apps.android.Nota;
import com.lorrivex.apps.android.PendenciaMedicao;
import com.lorrivex.apps.entity.TraceConfig;
import com.lorrivex.apps.services.DatabaseTrace;
import com.lorrivex.apps.util.TraceUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

/** The queries and rules that the notes, pendency and attachment screens rest on. */
public class DatabaseTraceTest extends TraceGPTeste {

	private DatabaseTrace db;

	@Before
	public void abrirBanco() {
		db = banco(iniciarApp());
	}

	private void pendencia(int idTraceGP, String data, String situacao, String usuario, String projeto) {
		PendenciaMedicao p = new PendenciaMedicao();
		p.setIdTraceGP(idTraceGP);
		p.setData(data);
		p.setSituacao(situacao);
		p.setUsuario(usuario);
		p.setProjeto(projeto);
		db.salvarPendenciaMedicao(p);
	}

	/** The idTraceGP of each listed pendency, in the list's order. */
	private String pendencias(PendenciaMedicao filtro) {
		String s = "";
		for (PendenciaMedicao p : db.listarPendenciasMedicao(filtro))
			s += p.getIdTraceGP();
		return s;
	}

	private static PendenciaMedicao datas(String inicio, String fim, String menor) {
		PendenciaMedicao filtro = new PendenciaMedicao();
		filtro.setDataInicio(inicio);
		filtro.setDataFim(fim);
		filtro.setDataMenor(menor);
		return filtro;
	}

	private void quatroPendencias() {
		pendencia(1, "31/01/2026", "1", "1", "Edifício Aurora");
		pendencia(2, "01/12/2025", "2", "1", "Residencial Jardim");
		pendencia(3, "15/06/2026", "3", "1", "Residencial Jardim");
		pendencia(4, "20/12/2026", "1", "2", "Aurora Sul");
	}

	@Test
	public void limitesDeDataComparamDiaMesEAnoInclusive() {
		quatroPendencias();
		assertEquals("1432", pendencias(datas(null, null, null)));
		// The bound is inclusive: pendency 1, dated exactly 31/01/2026, stays, and 2 (01/12/2025)
		// goes.
		assertEquals("143", pendencias(datas("31/01/2026", null, null)));
		// One day later drops pendency 1 even though its day 31 is larger than 01, so the bound is
		// compared as a whole date.
		assertEquals("43", pendencias(datas("01/02/2026", null, null)));
		assertEquals("132", pendencias(datas(null, "15/06/2026", null)));
		// dataMenor is an upper bound too: 31/01/2026 keeps pendency 1 and the one dated
		// 01/12/2025.
		assertEquals("12", pendencias(datas(null, null, "31/01/2026")));
		// With both upper bounds set, each applies, so only 01/12/2025 passes.
		assertEquals("2", pendencias(datas(null, "01/12/2025", "31/01/2026")));
		assertEquals("13", pendencias(datas("01/01/2026", "30/06/2026", null)));
		// A single-digit day or month and an empty dataMenor are not used, so all four rows come
		// back.
		assertEquals("1432", pendencias(datas("1/02/2026", "15/6/2026", "")));
	}

	@Test
	public void situacaoComoClausulaOuCodigoProjetoEUsuario() {
		quatroPendencias();
		PendenciaMedicao filtro = new PendenciaMedicao();
		// situacao may be a whole condition; here it keeps codes 1 and 2 and drops pendency 3.
		filtro.setSituacao("situacao in('1', '2')");
		assertEquals("142", pendencias(filtro));
		filtro.setUsuario("1");
		assertEquals("12", pendencias(filtro));
		filtro.setSituacao("3");
		assertEquals("3", pendencias(filtro));
		// A blank situacao applies no situation filter, and the project matches part of the name
		// regardless of case, for user 1 only.
		filtro.setSituacao(" ");
		filtro.setProjeto("jardim");
		assertEquals("32", pendencias(filtro));
		filtro.setUsuario(null);
		filtro.setProjeto("Aurora");
		assertEquals("14", pendencias(filtro));
	}

	/** The texts of the listed notes, in the list's order. */
	private String notas(String situacao, String prioridade) {
		Nota filtro = new Nota();
		filtro.setSituacao(situacao);
		filtro.setPrioridade(prioridade);
		String s = "";
		for (Nota n : db.listarNotas(filtro))
			s += n.getNota();
		return s;
	}

	@Test
	public void notasExcluidasSoNaSincronizacaoESituacaoEPrioridade() {
		// As the checks below read them, the fifth argument is the priority ("Y"/"N") and the
		// sixth the situation ("N", "L" or "E").
		db.salvarNota(new Nota(-1, 1, "A", "03/01/2026 10:00:00", "Y", "N", "1", "M", "M", null, null, null, null));
		db.salvarNota(new Nota(-1, 2, "B", "02/01/2026 10:00:00", "N", "L", "1", "M", "M", null, null, null, null));
		db.salvarNota(new Nota(-1, 3, "C", "01/01/2026 10:00:00", "Y", "E", "1", "M", "M", null, null, null, null));
		// Without a filter, note C, marked "E", is left out; only "SINC" brings it back.
		assertEquals("AB", notas(null, null));
		assertEquals("AB", notas("T", ""));
		assertEquals("ABC", notas("SINC", null));
		assertEquals("B", notas("L", null));
		assertEquals("A", notas("T", "Y"));
		assertEquals("AC", notas("SINC", "Y"));
	}

	private Foto foto(int idMedicao) {
		Foto f = new Foto();
		f.setIdMedicao(idMedicao);
		f.setFoto("x.jpg");
		db.salvarFoto(f);
		return f;
	}

	private static Medicao medicao(int id) {
		Medicao m = new Medicao();
		m.setId(id);
		return m;
	}

	@Test
	public void fotoNovaRecebeSeuIdEMedicoesComFotoSaoAchadas() {
		Foto primeira = foto(7), segunda = foto(7);
		foto(9);
		assertTrue(primeira.getId() > 0);
		assertEquals(primeira.getId() + 1, segunda.getId());
		primeira.setFoto(primeira.getId() + ".jpg");
		// Saving an object that already has an id updates its row, so three rows remain, not four.
		db.salvarFoto(primeira);
		assertEquals(primeira.getId() + ".jpg", db.getFotoById(primeira.getId()).getFoto());
		assertEquals(3, db.listarFotos(null).size());

		// One id comes back per photo row, so 7 appears twice and 8, with no photo, not at all.
		// The order is not relied on, hence the sort.
		List<Long> ids = new ArrayList<Long>(db.buscarIdsMedicoesComFoto(Arrays.asList(medicao(7), medicao(8), medicao(9))));
		Collections.sort(ids);
		assertEquals(Arrays.asList(7L, 7L, 9L), ids);
		// An empty measurement list gives null, not an empty collection.
		assertNull(db.buscarIdsMedicoesComFoto(new ArrayList<Medicao>()));
	}

	@Test
	public void configuracaoGravadaDepoisDeOutraAtualizacaoFica() {
		// foto(7) inserts a row, and this call then updates that same row before the configuration
		// is saved.
		db.salvarFoto(foto(7)); // an update: the row exists
		TraceConfig config = new TraceConfig();
		config.setIp("127.0.0.1");
		db.salvarConfiguracaoTraceGP(config);
		db.buscarConfiguracaoTraceGP();
		assertTrue(db.isEnabled());
	}

	@Test
	public void formataDoubleTrocaPontoPorVirgulaECortaEmDuasCasas() {
		// The third decimal is cut, not rounded: 12.345 gives 12,34. Shorter numbers keep their
		// digits, and null gives null.
		assertEquals("12,34", TraceUtil.formataDouble("12.345"));
		assertEquals("3,5", TraceUtil.formataDouble("3.5"));
		assertEquals("7", TraceUtil.formataDouble("7"));
		assertNull(TraceUtil.formataDouble(null));
	}
}
