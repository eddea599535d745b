/*
 * Adapter that turns Foto objects into photo list rows, each showing a name, a bitmap and a delete
 * button. Every call inflates a new row and ignores convertView, so each row gets a fresh
 * FotoHolder. That holder is attached as the row tag, and the button's tag holds the Foto.
 */
package com.lorrivex.apps.android;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrivex.apps.R;

import java.util.List;

public class FotoListAdapter extends ArrayAdapter<Foto> {
    private Context context;
    /**
     * The same list that is passed to ArrayAdapter, so items added with insert are seen here by
     * position.
     */
    private List<Foto> items;
	private int layoutResourceId;
    protected static final String LOG_TAG = FotoListAdapter.class.getSimpleName();

    public FotoListAdapter(Context context, int layoutResourceId,
    		List<Foto> items) {
        super(context, layoutResourceId, items);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.items = items;
    }

    /**
     * Inflates a new row for the photo at the given position.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The context must be an Activity, or this cast fails.
        LayoutInflater inflater = ((Activity) context).getLayoutInflater();
        View row = inflater.inflate(layoutResourceId, parent, false);

        FotoHolder holder = new FotoHolder();
        holder.foto= items.get(position);
        holder.nomeFoto = (TextView) row.findViewById(R.id.labelDataInicio);
        holder.imagem = (ImageView) row.findViewById(R.id.imageViewLinha);
        holder.btExcluir = (ImageButton) row.findViewById(R.id.btExcluirFoto);
        // excluirFotoOnClickHandler reads the photo back from this tag.
        holder.btExcluir.setTag(holder.foto);
        row.setTag(holder);

        setupItem(holder);

        return row;
    }

    /**
     *  Fills the row views with the photo name and bitmap.
     */
    private void setupItem(FotoHolder holder) {
    	holder.nomeFoto.setText(String.valueOf( holder.foto.getFoto()));
   	 	// The bitmap is null when the file could not be decoded; in that case the image from the
   	 	// layout stays.
   	 	if (holder.imagem != null && holder.foto.getBitmap() != null){
   	 		holder.imagem.setImageBitmap(holder.foto.getBitmap());		
   	 	}
  	 	
    }

    /**
     * Holds the row's Foto and views; it is kept as the row tag.
     */
    public static class FotoHolder
    {
    	Foto foto;
    	TextView nomeFoto;
    	ImageView imagem;
    	ImageButton btExcluir;
    }
}
