/*
 * Turns each Nota into a list row. getView inflates a new row, collects its widgets into a
 * NotaHolder and tags the checkbox, text and both priority buttons with the Nota, so click
 * handlers such as those in NotasTraceGP get the record back from the clicked view's tag.
 * setupItem then sets text, colour, clickability and which priority button shows, from the note's
 * status, project id and priority.
 */
package com.lorrivex.apps.android;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lorrivex.apps.R;

import java.util.List;

public class NotasListAdapter extends ArrayAdapter<Nota> {

	protected static final String	LOG_TAG				= NotasListAdapter.class.getSimpleName();

	private int						layoutResourceId;
	private Context					context;
	/**
	 * Same list passed to super, so inserts made through the adapter also show up here when
	 * getView reads by position.
	 */
	private List<Nota>				items;
	
	public static class NotaHolder {
		CheckBox checkBoxSituacao;
		TextView texto;
		TextView usuario;
		TextView data;
		ImageButton destaqueNotaButton;
		ImageButton destaqueOnNotaButton;
		Nota nota;
	}
	
	public NotasListAdapter(Context context, int layoutResourceId, List<Nota> items) {
		super(context, layoutResourceId, items);
		
		this.layoutResourceId = layoutResourceId;
		this.context = context;
		this.items = items;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// The context must be an Activity or this cast throws ClassCastException; convertView is
		// not reused, so every call inflates a new row.
		LayoutInflater inflater = ((Activity) context).getLayoutInflater();
		
		// attachToRoot is false because the ListView adds the row itself; passing parent still
		// gives the row its layout params.
		View row = inflater.inflate(layoutResourceId, parent, false);

		NotaHolder holder = new NotaHolder();
		holder.nota = items.get(position);
		holder.destaqueNotaButton = (ImageButton) row.findViewById(R.id.bt_destaque);
		holder.destaqueNotaButton.setTag(holder.nota);
		holder.destaqueOnNotaButton = (ImageButton) row.findViewById(R.id.bt_destaqueOn);
		holder.destaqueOnNotaButton.setTag(holder.nota);
		
		holder.checkBoxSituacao = (CheckBox) row.findViewById(R.id.colunaCheckbox);
		holder.checkBoxSituacao.setTag(holder.nota);
		holder.texto = (TextView) row.findViewById(R.id.colunaNota);
		holder.texto.setTag(holder.nota);
		holder.usuario = (TextView) row.findViewById(R.id.colunaUsuario);
		holder.data = (TextView) row.findViewById(R.id.colunaData);
		
		row.setTag(holder);
		
		setupItem(holder);

		return row;

	}

	private void setupItem(NotaHolder holder) {
		
		holder.texto.setText(holder.nota.getNota());
		// Status "N" (any case) makes the text blue and bold.
		if("N".equalsIgnoreCase(holder.nota.getSituacao())) {
			holder.texto.setTextColor(Color.BLUE);
			holder.texto.setTypeface(holder.texto.getTypeface(), Typeface.BOLD);
		}
		
		// Any non-null project id, including an empty string, turns the text gray and makes the
		// checkbox unclickable; a note with status "N" and a project id ends up gray but still
		// bold.
		if(holder.nota.getProjetoId() != null) {
			holder.texto.setTextColor(Color.GRAY);
			holder.checkBoxSituacao.setClickable(false);
		}
			
		
		holder.usuario.setText(holder.nota.getUsuario());
		holder.data.setText(String.valueOf(holder.nota.getData()));
		
		// Priority "Y" shows the "on" button; any other value, null included, shows the plain one,
		// and INVISIBLE keeps the hidden button's space in the row.
		if("Y".equalsIgnoreCase(holder.nota.getPrioridade())) {
			holder.destaqueOnNotaButton.setVisibility(View.VISIBLE);
			holder.destaqueNotaButton.setVisibility(View.INVISIBLE);
		} else  { 
			holder.destaqueNotaButton.setVisibility(View.VISIBLE);
			holder.destaqueOnNotaButton.setVisibility(View.INVISIBLE);
		}

	}
	
}
