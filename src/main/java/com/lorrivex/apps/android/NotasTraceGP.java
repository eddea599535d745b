/*
 * Runs the notes screen of a TraceGPActivity. setupListViewAdapter puts a new adapter on the list
 * view, passes it to the activity and fills it from the database through the static filter. The
 * add button either saves the text into the note picked for editing or creates a new note, then
 * rebuilds the list. The two handlers toggle a note's priority or load its text for editing.
 * setActivity and setDatabaseTrace must be called before anything else, and filtro and
 * idNotaSelecionada are static, so all instances share them.
 */
package com.lorrivex.apps.android;

import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.lorrivex.apps.R;
import com.lorrivex.apps.TraceGPActivity;
import com.lorrivex.apps.services.DatabaseTrace;
import com.lorrivex.apps.util.TraceUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class NotasTraceGP {
	
	private ActionBarActivity activity;
	private DatabaseTrace databaseTrace;
	private NotasListAdapter adapter;
	private static Nota filtro = new Nota();
	/**
	 * -1 means no note is being edited; alteraNotaOnClickHandler sets it, and saving or a priority
	 * toggle resets it.
	 */
	private static int idNotaSelecionada = -1;
	
	public void setupListViewAdapter() {
		// A new empty adapter on every call, so rebuilding replaces the rows instead of adding
		// duplicates; listarNotas below needs it assigned first.
		adapter = new NotasListAdapter(activity, R.layout.linhanotas, new ArrayList<Nota>());
		
        ListView listView = (ListView) activity.findViewById(R.id.listaNotasTraceGP);   
        listView.setAdapter(adapter);
        
        ((TraceGPActivity) activity).setAdapter(adapter);
        listarNotas();
        
        EditText areaNota = (EditText)activity.findViewById(R.id.txtAreaNota);
        // The text area may not exist in the current layout, hence the null check.
        if (areaNota != null) {
        	areaNota.setText("");
        }
        
	}
	
	private void listarNotas() {
		
		List<Nota> notas = databaseTrace.listarNotas(filtro);
		
        if (notas != null) {
        	// Inserting at index i keeps the order the database returned.
        	for (int i = 0; i < notas.size(); i++) {
        		Nota nota = notas.get(i);
        		
                // Only the logged-in user's notes get the user id replaced by that user's name and
                // the date string shortened; getUsuario must not be null here.
                if (nota.getUsuario().equalsIgnoreCase(((TraceGPActivity) activity).getIdUsuarioLogado())) {
            		nota.setUsuario(((TraceGPActivity) activity).getUsuarioLogado().getNome());
            		String data = nota.getData();
            		// Drops the characters at indexes 6 and 7 and keeps the rest, so a
            		// 16-character date becomes 14 characters; a date shorter than 10 characters
            		// throws StringIndexOutOfBoundsException.
            		data = data.substring(0, 6) + data.substring(8, 10) + data.substring(10);
            		nota.setData(data);
                }
	        	adapter.insert(nota, i);
        	}
        }
    }

	
	public void setupAddNotaButton() {
		View botaoAddNota = activity.findViewById(R.id.novaNota);
	    botaoAddNota.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick (View v) {
		    	
		    	EditText areaNota = (EditText)activity.findViewById(R.id.txtAreaNota);
	    		// Empty or whitespace-only text shows an alert and saves nothing.
	    		if (areaNota.getText() == null || areaNota.getText().toString().trim().length() == 0) {
					TraceUtil.alert(activity, TraceUtil.ERRO6, "O campo texto é obrigatório.");
	    		} else {
	    			// Edit path: reloads the selected note by id and replaces only its text. If
	    			// the note is gone nothing is saved, and the selection is cleared either way.
	    			if (idNotaSelecionada != -1) {
	    				Nota n = databaseTrace.getNotaById(idNotaSelecionada);
	    				if (n != null) {
		    				n.setNota(areaNota.getText().toString());
		    				databaseTrace.salvarNota(n);
	    				}
	    				idNotaSelecionada = -1;
	    			} else {
		    			Date date = new Date();
		    			// New notes get id -1 and idTraceGP -1, priority "N" and status "N" (drawn
		    			// blue and bold), the same creation and update date, and a null project
		    			// id, so they are not grayed out.
		    			Nota nota = new Nota(-1, -1, areaNota.getText().toString(), TraceUtil.getDataString(date), "N", "N", ((TraceGPActivity) activity).getIdUsuarioLogado(), "M", "M", TraceUtil.getDataString(date), null, null, null);
		    			databaseTrace.salvarNota(nota);
	    			}
	    			// Rebuilds the list so the saved note appears.
	    			setupListViewAdapter();
	    			areaNota.setText("");
	    		}
				
		    }
		});
	}
	
	// handler para alterar a prioridade
	public void alteraPrioridadeNotaOnClickHandler(View v, NotasListAdapter adapter) {
	    // The view's tag must be the Nota that NotasListAdapter set. "Y" becomes "N"; any other
	    // value, null included, becomes "Y".
	    Nota nota = (Nota) v.getTag();
	    nota.setPrioridade("Y".equalsIgnoreCase(nota.getPrioridade()) ? "N" : "Y");
	    nota.setDataUpdate(TraceUtil.getDataString(new Date()));
	    databaseTrace.salvarNota(nota);
	    
		// Drops any pending edit so the next add creates a new note.
		idNotaSelecionada = -1;
	    setupListViewAdapter();	    
	}


	// handler para alterar o texto da nota
	public void alteraNotaOnClickHandler(View v, NotasListAdapter adapter) {
	    Nota nota = (Nota) v.getTag();
	    EditText areaNota = (EditText)activity.findViewById(R.id.txtAreaNota);
		areaNota.setText(nota.getNota());
	    // Remembers the id for the add button, and marks the note "L" and saves it at once, before
	    // its text has changed.
	    idNotaSelecionada = nota.getId();
	    nota.setSituacao("L");
	    nota.setDataUpdate(TraceUtil.getDataString(new Date()));
	    databaseTrace.salvarNota(nota);

	    // Notes linked to a project disable the add button so their text cannot be saved; other
	    // notes enable it again.
	    if(nota.getProjetoId() != null)
	    	((Button)activity.findViewById(R.id.novaNota)).setEnabled(false);
	    else
	    	((Button)activity.findViewById(R.id.novaNota)).setEnabled(true);
	}


	public void setActivity(ActionBarActivity activity) {
		this.activity = activity;
	}

	public void setDatabaseTrace(DatabaseTrace databaseTrace) {
		this.databaseTrace = databaseTrace;
	}

	/**
	 * Replaces the filter for every instance; it takes effect on the next setupListViewAdapter.
	 */
	public static void setFiltro(Nota filtro) {
		NotasTraceGP.filtro = filtro;
	}


	public static Nota getFiltro() {
		return filtro;
	}
}
