/*
 * Lists pending measurements, and opens and saves their measurements. setupListViewAdapter
 * attaches a new adapter, passes it to TraceGPActivity, fills it through the static filter and
 * shows or hides the empty-list text. realizarMedicaoOnClickHandler swaps the activity layout to
 * the measurement screen and gives its list to a new MedicaoTraceGP, filtered by the pending
 * item's id. salvarMedicaoAtual reads that static filter and adapter back from MedicaoTraceGP, so
 * it only works after the handler has run. setActivity and setDatabaseTrace must be called first.
 */
package com.lorrivex.apps.android;

import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.lorrivex.apps.R;
import com.lorrivex.apps.TraceGPActivity;
import com.lorrivex.apps.services.DatabaseTrace;
import com.lorrivex.apps.util.TraceUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PendenciaMedicaoTraceGP {
	
	private ActionBarActivity activity;
	private DatabaseTrace databaseTrace;
	private PendenciaMedicaoListAdapter adapter;
	/**
	 * Static, so every instance and the next rebuild share the same filter.
	 */
	private static PendenciaMedicao filtro = new PendenciaMedicao();
	
	public void setupListViewAdapter() {
		// A new adapter each time, so rebuilding does not append duplicate rows.
		adapter = new PendenciaMedicaoListAdapter(activity, R.layout.linhaminhaspendencias, new ArrayList<PendenciaMedicao>());
		
        ListView listView = (ListView) activity.findViewById(R.id.listaRegistrosPendenciasMedicoes);   
        listView.setAdapter(adapter);
        
        ((TraceGPActivity) activity).setAdapterPendenciaMedicao(adapter);
        listarPendenciaMedicao();
        
	}
	
	private void listarPendenciaMedicao() {
		
		List<PendenciaMedicao> pendencias = databaseTrace.listarPendenciasMedicao(filtro);
		
        // A null result leaves the list empty and does not change the empty-text visibility.
        if (pendencias != null) {
        	
        	TextView textoNenhumRegistro = (TextView) activity.findViewById(R.id.textoNenhumRegistroPendencia);
        	if (pendencias.size() == 0) {
        		textoNenhumRegistro.setVisibility(View.VISIBLE);
        	}
        	else {
        		textoNenhumRegistro.setVisibility(View.INVISIBLE);
        	}        	
        	
        	// Inserting at index i keeps the database order.
        	for (int i = 0; i < pendencias.size(); i++) {
	        	adapter.insert(pendencias.get(i), i);
        	}
        }
    }
	
	// handler para abrir a medição da pendência
	public void realizarMedicaoOnClickHandler(View v, PendenciaMedicaoListAdapter adapter) {
		// The layout must be swapped first, because every findViewById below searches the new
		// measurement layout.
		activity.setContentView(R.layout.itensmedicao);
		((TraceGPActivity) activity).setTelaAtual("MEDICAO");
		
	    PendenciaMedicao pendencia = (PendenciaMedicao) v.getTag();

	    CheckBox chk = (CheckBox) activity.findViewById(R.id.chkConcluirAoSincronizar);	    
	    // The box is only checked for "S" (any case); otherwise it keeps its layout default.
	    if (chk != null && "S".equalsIgnoreCase(pendencia.getConcluirAoSincronizar())) {
	    	chk.setChecked(true);
	    }	    	

        MedicaoTraceGP medicaoTraceGP = new MedicaoTraceGP();
        medicaoTraceGP.setDatabaseTrace(databaseTrace);
        medicaoTraceGP.setActivity(activity);			
        Medicao filtro = new Medicao();
        
        filtro.setIdPendencia(pendencia.getId());
        // The static filter must be set before setupListViewAdapter, which reads it;
        // salvarMedicaoAtual also reads it later.
        MedicaoTraceGP.setFiltro(filtro);
        
        medicaoTraceGP.setupListViewAdapter();
        
        TextView alteradoAnteriormente = (TextView) activity.findViewById(R.id.textoDataMedicaoAnterior); 
        // Appends the earlier date to the label's existing text; with no date the label is hidden
        // if it exists.
        if (pendencia.getDataAlteracaoAgendamentoAnterior() != null) {
			alteradoAnteriormente.setText(alteradoAnteriormente.getText() + " " + pendencia.getDataAlteracaoAgendamentoAnterior());
        } else {
        	if(alteradoAnteriormente != null)
        		alteradoAnteriormente.setVisibility(View.INVISIBLE);
        }
        
		((TraceGPActivity)activity).organizaMenus();
		((TraceGPActivity)activity).getMenu().getItem(8).setVisible(true);
	}
	
	public void salvarMedicaoAtual() {

		MedicaoListAdapter adapter = MedicaoTraceGP.getAdapter();
		Medicao filtro = MedicaoTraceGP.getFiltro();
		
		// Only a filter with a pending id above 0 updates the pending item. Its flag is taken from
		// the checkbox ("S" or "N"), and the saved object becomes the tag of the activity's last
		// pending view, so a later click there sees the new flag.
		if (filtro != null && filtro.getIdPendencia() > 0) {

			PendenciaMedicao pend = databaseTrace.getPendenciaMedicaoById(filtro.getIdPendencia());
			if(pend != null) {

			    CheckBox chk = (CheckBox) activity.findViewById(R.id.chkConcluirAoSincronizar);
			    if (chk != null && chk.isChecked()) { 
			    	pend.setConcluirAoSincronizar("S");
			    } else {
			    	pend.setConcluirAoSincronizar("N");
			    }

				databaseTrace.salvarPendenciaMedicao(pend);
				View ultimaPendencia = ((TraceGPActivity)activity).getUltimaPendenciaMedicao();
				ultimaPendencia.setTag(pend);					
			}
		}

		// Saves only measurements whose measured value differs from the original: both null is
		// skipped, null against a value is saved, and unequal values are saved.
		for (int i = 0; i < adapter.getCount(); i++) {
			Medicao medicao = adapter.getItem(i);
			boolean atualizar = false;

			if(medicao.getMedido() == null ) {
				if (medicao.getMedidoOriginal() != null) {
					atualizar = true;
				}					
			}
			else if(!medicao.getMedido().equals(medicao.getMedidoOriginal())) { 
				atualizar = true;
			}
	
			if(atualizar) {
				// Stamps the update time just before each save.
				medicao.setDateUpdate(TraceUtil.getDataString(new Date()));
				databaseTrace.salvarMedicao(medicao);
			}
		}
	}


	public void setActivity(ActionBarActivity activity) {
		this.activity = activity;
	}

	public void setDatabaseTrace(DatabaseTrace databaseTrace) {
		this.databaseTrace = databaseTrace;
	}

	/**
	 * Replaces the filter for every instance; the next setupListViewAdapter uses it.
	 */
	public static void setFiltro(PendenciaMedicao filtro) {
		PendenciaMedicaoTraceGP.filtro = filtro;
	}


	public static PendenciaMedicao getFiltro() {
		return filtro;
	}
}
