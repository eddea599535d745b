/*
 * Adapter that renders each Medicao as a row with an editable measured value and an attachment
 * button. Every getView call inflates a new row and attaches a TextWatcher that writes non-blank
 * edits straight into that row's Medicao. The attachment icon changes when the measurement has
 * notes or its id is in idsMedicoesComFoto. MedicaoTraceGP sets that list after filling the
 * adapter.
 */
package com.lorrivex.apps.android;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lorrivex.apps.R;
import com.lorrivex.apps.util.TraceUtil;

import java.util.List;

public class MedicaoListAdapter extends ArrayAdapter<Medicao> {
	private Context context;
	private List<Medicao> items;
	private int layoutResourceId;
	protected static final String LOG_TAG = MedicaoListAdapter.class.getSimpleName();
	/**
	 * Ids of measurements that have photos. When it is null, no row is marked as having a photo.
	 */
	private List<Long> idsMedicoesComFoto;

	public MedicaoListAdapter(Context context, int layoutResourceId,
			List<Medicao> items) {
		super(context, layoutResourceId, items);
		this.layoutResourceId = layoutResourceId;
		this.context = context;
		this.items = items;
	}

	/**
	 * Inflates a new row for the measurement at the given position.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The context must be an Activity, or this cast fails.
		LayoutInflater inflater = ((Activity) context).getLayoutInflater();
		View row = inflater.inflate(layoutResourceId, parent, false);

		MedicaoHolder holder = new MedicaoHolder();
		holder.medicao= items.get(position);
		holder.insumoItem = (TextView) row.findViewById(R.id.itemInsumo);
		holder.unidade = (TextView) row.findViewById(R.id.unidade);
		holder.meta = (TextView) row.findViewById(R.id.meta);
		holder.medido = (EditText) row.findViewById(R.id.medido);
		holder.medidoAcumulado = (TextView) row.findViewById(R.id.medidoAcumulado);
		holder.anexoButton = (ImageButton) row.findViewById(R.id.btAnexo);
	
		// The button's tag holds the Medicao, so a click handler can tell which measurement was
		// chosen.
		holder.anexoButton.setTag(holder.medicao);
	    
		
		// Marks the attachment button when the measurement has notes or photos
		boolean temObservacao = holder.medicao.getObservacoes() != null && !holder.medicao.getObservacoes().isEmpty();
		// The int id is boxed as a Long because the list holds Longs; an Integer would never equal
		// a Long in contains. For example, id 5 matches only Long 5.
		boolean temFoto = idsMedicoesComFoto != null && idsMedicoesComFoto.contains(new Long(holder.medicao.getId()));
		if (temObservacao || temFoto){
			holder.anexoButton.setImageResource(R.drawable.ic_anexo_salvo);		
		}
	    
	    // The watcher is attached before setupItem fills the field, so that setText also runs
	    // through it and writes the same value back.
	    setMedidoTextChangeListener(holder);
	    row.setTag(holder);

		setupItem(holder);

		return row;
	}

	/**
	 *  Fills the row views with the measurement data.
	 */
	private void setupItem(MedicaoHolder holder) {
		// Shows the line type in brackets before the input name, for example "(A) Cimento".
		holder.insumoItem.setText(String.valueOf("(" + holder.medicao.getTipoLinha() + ") " + holder.medicao.getInsumo()));
		holder.unidade.setText(String.valueOf( holder.medicao.getUnidade()));
		String meta = String.valueOf(holder.medicao.getMeta());
		if (meta != null){
			// The target is shown formatted by TraceUtil.formataDouble rather than as raw text.
			holder.meta.setText(TraceUtil.formataDouble(meta));
		}
		holder.medido.setText(String.valueOf( holder.medicao.getMedido()));
		holder.medidoAcumulado.setText(String.valueOf( holder.medicao.getMedidoAcumulado()));
	}

	public List<Long> getIdsMedicoesComFoto() {
		return idsMedicoesComFoto;
	}

	public void setIdsMedicoesComFoto(List<Long> idsMedicoesComFoto) {
		this.idsMedicoesComFoto = idsMedicoesComFoto;
	}

	public static class MedicaoHolder
	{
		Medicao medicao;
		TextView insumoItem;
		TextView unidade;
		TextView meta;
		EditText medido;
		TextView medidoAcumulado;
		ImageButton anexoButton;
	}
	
	/**
	 * Blank or whitespace-only text is ignored, so clearing the field keeps the last value that
	 * was not blank. For example, typing "12" and then deleting both digits leaves medido as "1".
	 */
	private void setMedidoTextChangeListener(final MedicaoHolder holder){		
		holder.medido.addTextChangedListener(new TextWatcher() {			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.toString() != null && s.toString().trim().length() > 0){
					holder.medicao.setMedido(s.toString());				
				}				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {				
			}
			
			@Override
			public void afterTextChanged(Editable s) {			
			}
		});
	}
}
