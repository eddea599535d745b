/*
 * Turns each PendenciaMedicao into a list row. getView inflates a new row, puts its text views and
 * measurement button into a holder and tags the button with the record, so
 * realizarMedicaoOnClickHandler in PendenciaMedicaoTraceGP can read it back. setupItem then fills
 * in the date, project, entity and model text.
 */
package com.lorrivex.apps.android;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lorrivex.apps.R;

import java.util.List;

public class PendenciaMedicaoListAdapter extends ArrayAdapter<PendenciaMedicao> {

	protected static final String	LOG_TAG				= PendenciaMedicaoListAdapter.class.getSimpleName();

	private int						layoutResourceId;
	private Context					context;
	private List<PendenciaMedicao>	items;
	
	public static class PendenciaMedicaoHolder {
		TextView data;
		TextView projeto;
		TextView entidade;
		TextView modelo;
		TextView situacao;
		PendenciaMedicao pendenciaMedicao;
		ImageButton medicaoButton;
	}
	
	public PendenciaMedicaoListAdapter(Context context, int layoutResourceId, List<PendenciaMedicao> items) {
		super(context, layoutResourceId, items);
		
		this.layoutResourceId = layoutResourceId;
		this.context = context;
		this.items = items;
	}
	
	/**
	 * convertView is not reused; each call inflates a new row.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// The context must be an Activity or this cast throws ClassCastException.
		LayoutInflater inflater = ((Activity) context).getLayoutInflater();
		
		View row = inflater.inflate(layoutResourceId, parent, false);

		PendenciaMedicaoHolder holder = new PendenciaMedicaoHolder();
		
		// items is the same list given to super, so rows added with insert are read back here by
		// position.
		holder.pendenciaMedicao = items.get(position);		
		holder.data = (TextView) row.findViewById(R.id.dataPendencia);
		holder.projeto = (TextView) row.findViewById(R.id.projetoPendencia);
		holder.entidade = (TextView) row.findViewById(R.id.entidadePendencia);
		holder.modelo = (TextView) row.findViewById(R.id.modeloPendencia);		
		
		holder.medicaoButton = (ImageButton) row.findViewById(R.id.btTrenaMedicaoNovo);
		// Only the button gets the record as its tag; the click handler reads it from there.
		holder.medicaoButton.setTag(holder.pendenciaMedicao);
		
		row.setTag(holder);
		
		setupItem(holder);

		return row;
	}

	private void setupItem(PendenciaMedicaoHolder holder) {
		
		holder.data.setText(String.valueOf(holder.pendenciaMedicao.getData()));
		holder.projeto.setText(String.valueOf(holder.pendenciaMedicao.getProjeto()));
		holder.entidade.setText(String.valueOf(holder.pendenciaMedicao.getEntidade()));	
		holder.modelo.setText(String.valueOf(holder.pendenciaMedicao.getModelo()));
	}
	
}
