/*
 * Fills the measurement list screen from the database. setActivity and setDatabaseTrace must be
 * called before setupListViewAdapter. The query uses the static filtro, and the adapter is kept in
 * a static field so other code can reach the edited Medicao objects through getAdapter.
 */
package com.lorrivex.apps.android;

import android.support.v7.app.ActionBarActivity;
import android.widget.ListView;

import com.lorrivex.apps.R;
import com.lorrivex.apps.services.DatabaseTrace;

import java.util.ArrayList;
import java.util.List;

public class MedicaoTraceGP {
	/**
	 * Shared by every instance; setFiltro must be called before setupListViewAdapter for the
	 * filter to apply.
	 */
	private static Medicao filtro = new Medicao();
	private static MedicaoListAdapter adapter;
	private DatabaseTrace databaseTrace;
	private ActionBarActivity activity;
	
	public void setupListViewAdapter() {
		adapter = new MedicaoListAdapter(activity, R.layout.linhamedicao, new ArrayList<Medicao>());
		ListView medicaoListView = (ListView) activity.findViewById(R.id.listaMedicoes);
		medicaoListView.setAdapter(adapter);
		// Rows must be inserted before the height is computed, or the list would be sized for zero
		// rows.
		listarMedicoes();	
		AnexoMedicao.justifyListViewHeightBasedOnChildren(medicaoListView);
	}

	private void listarMedicoes() {
		List<Medicao> medicoes = databaseTrace.listarMedicoes(filtro);
		if (medicoes != null){
			for (int i = 0; i < medicoes.size(); i++) {
				adapter.insert(medicoes.get(i), i);
			}
			// Photo ids are fetched only for the loaded measurements and are handed to the
			// adapter, which reads them when it draws each row.
			listarMedicoesComFoto(medicoes);
		}
	}

	private void listarMedicoesComFoto(List<Medicao> medicoes) {
		List<Long> ids = databaseTrace.buscarIdsMedicoesComFoto(medicoes);
		adapter.setIdsMedicoesComFoto(ids);
	}

	public void setActivity(ActionBarActivity activity) {
		this.activity = activity;
	}

	public void setDatabaseTrace(DatabaseTrace databaseTrace) {
		this.databaseTrace = databaseTrace;
	}

	public static void setFiltro(Medicao filtro) {
		MedicaoTraceGP.filtro = filtro;
	}

	public static Medicao getFiltro() {
		return filtro;
	}
	
	public static MedicaoListAdapter getAdapter() {
		return adapter;
	}
 

}
