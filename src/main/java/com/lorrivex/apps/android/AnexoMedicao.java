/*
 * Drives the attachments screen for one Medicao: a notes field and a swipeable list of its photos.
 * setActivity and setDatabaseTrace must be called before init, which loads the layout, fills the
 * photo list and wires the camera and notes listeners. A picture from the camera is expected to be
 * stored with setFotoSelecionada on the TraceGPActivity before salvarFotoTirada is called. That
 * method writes the image to external storage and reloads the list. Photo files are named after
 * the Foto id, and both saving and loading rely on that name.
 */
package com.lorrivex.apps.android;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.lorrivex.apps.R;
import com.lorrivex.apps.TraceGPActivity;
import com.lorrivex.apps.services.DatabaseTrace;
import com.lorrivex.apps.util.TraceUtil;
import com.wdullaer.swipeactionadapter.SwipeActionAdapter;
import com.wdullaer.swipeactionadapter.SwipeDirection;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AnexoMedicao{
	private ActionBarActivity activity;	
	private DatabaseTrace databaseTrace;
	private Button btPicture;
	private Button btSalvarFoto;
	private Medicao medicao;
	static final int REQUEST_TAKE_PHOTO = 1;
    /**
     * Static and replaced on every reload. The swipe listener reads this field, so it always acts
     * on the adapter that is showing now.
     */
    private static FotoListSwipeAdapter adapter;

	public AnexoMedicao(Medicao medicao) {
		this.medicao = medicao;
	}
	
	public void init(){
		activity.setContentView(R.layout.telaanexos);
		buscarImagensCadastradas(medicao.getId());
		ImageView imv = (ImageView) activity.findViewById(R.id.imagemFotoTela);
		if (imv != null){
			imv.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					// The result comes back to the activity under REQUEST_TAKE_PHOTO; this class
					// does not receive it directly.
					activity.startActivityForResult(cameraIntent, REQUEST_TAKE_PHOTO);
				}			
			});
		}
		EditText txtObs = (EditText) activity.findViewById(R.id.txtObservacoes);
		if (txtObs != null){
			if (medicao != null){
				txtObs.setText(medicao.getObservacoes());				
			}
			txtObs.setOnFocusChangeListener(new View.OnFocusChangeListener() {				
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					// Notes are saved when the field loses focus, not on each keystroke.
					if (!hasFocus){
						EditText txtObs = (EditText) v.findViewById(R.id.txtObservacoes);
						if (txtObs != null){
							tratarEdicaoObservacao(txtObs);
						}
					}
				}
			});						
		}
	}
	
	/**
	 * Saves the notes field on demand, for example when leaving the screen while the field still
	 * has focus.
	 */
	public void tratarEdicaoObservacao(){
		EditText txtObs = (EditText) activity.findViewById(R.id.txtObservacoes);
		if (txtObs != null){
			tratarEdicaoObservacao(txtObs);
		}
	}
	
	public void tratarEdicaoObservacao(EditText txtObservacao){	
		 String textoModificado = txtObservacao.getText().toString();
		 String textoOriginal = medicao.getObservacoes();
		 // Saves only when the text differs from the stored notes. A null original never equals
		 // the text, so even an empty field is saved the first time.
		 if (textoModificado != null && !textoModificado.equals(textoOriginal)){
			 medicao.setObservacoes(textoModificado);
			 medicao.setDateUpdate(TraceUtil.getDataString(new Date()));
			 databaseTrace.salvarMedicao(medicao);
		 }
	}
	
	/**
	 * Persists the photo picked from the camera, saves its file, publishes it to the gallery and
	 * refreshes the list. File errors are printed and the method stops, so the database rows may
	 * already exist without the file.
	 */
	public void salvarFotoTirada(){
		try {
			Bitmap fotoSelecionada = ((TraceGPActivity)activity).getFotoSelecionada();
			if (fotoSelecionada != null){
				Foto foto = new Foto();
				foto.setIdMedicao(medicao.getId());
				foto.setDateUpdate(TraceUtil.getDataString(new Date()));
				// The first save happens before the file name is built, and the name is read from
				// the id afterwards.
				databaseTrace.salvarFoto(foto);
				// For example, id 7 gives 7.jpg. The second save stores that name on the record.
				String filename = foto.getId()+".jpg";
				foto.setFoto(filename);
				databaseTrace.salvarFoto(foto);
				if (medicao != null){
					medicao.setDateUpdate(TraceUtil.getDataString(new Date()));
					databaseTrace.salvarMedicao(medicao);
				}
				// The root of external storage, the same folder that buscarImagensCadastradas
				// reads from.
				String path = Environment.getExternalStorageDirectory().toString();
	     		OutputStream fOut = null;
	     		File file = new File(path, filename);
	     		fOut = new FileOutputStream(file);
	     		try {
	     			// JPEG at quality 85. The stream is closed in finally even if compression or
	     			// flush fails.
	     			fotoSelecionada.compress(Bitmap.CompressFormat.JPEG, 85, fOut);
	     			fOut.flush();
	     		} finally {
	     			fOut.close();
	     		}
	     		// Also copies the image into the system media store so it shows in the gallery.
	     		MediaStore.Images.Media.insertImage(activity.getContentResolver(), file.getAbsolutePath(), file.getName() , file.getName() );
	     		((TraceGPActivity)activity).setFotoSelecionada(null);
	     		buscarImagensCadastradas(medicao.getId());
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}	
	}
	
	/**
	 * Builds a new adapter, decodes each photo from the file named after its id, inserts the
	 * photos in order, then resizes the list to fit them. A missing file gives a null bitmap and
	 * the row keeps its default image.
	 */
	private void buscarImagensCadastradas(int idMedicao){
		Foto filtro = new Foto();
		filtro.setIdMedicao(idMedicao);
		List<Foto> fotos = databaseTrace.listarFotos(filtro);
		if (fotos != null){
			ListView fotoListView = (ListView) activity.findViewById(R.id.listaFotosDevice);			
			adapter = instanciarFotoListAdapter(fotoListView);
			fotoListView.setAdapter(adapter);
			for (int i = 0; i < fotos.size(); i++) {
				Foto foto = fotos.get(i);		
				String photoPath = Environment.getExternalStorageDirectory()+"/"+foto.getId()+".jpg";
				Bitmap bitmap = BitmapFactory.decodeFile(photoPath);
				 foto.setBitmap(bitmap);
				adapter.insert(foto, i);
			}
			 justifyListViewHeightBasedOnChildren(fotoListView);
		}
		
	}

	
	private FotoListSwipeAdapter instanciarFotoListAdapter(ListView fotoListView) {
		FotoListSwipeAdapter adapter = new FotoListSwipeAdapter(
				new FotoListAdapter(
				activity, R.layout.linhafotos, new ArrayList<Foto>()));
		adapter.setListView(fotoListView);
		adapter.addBackground(SwipeDirection.DIRECTION_FAR_LEFT, R.layout.lixeira)
		.addBackground(SwipeDirection.DIRECTION_NORMAL_LEFT, R.layout.lixeira)
		.addBackground(SwipeDirection.DIRECTION_FAR_RIGHT, R.layout.lixeira)
		.addBackground(SwipeDirection.DIRECTION_NORMAL_RIGHT, R.layout.lixeira);	
		 adapter.setSwipeActionListener(new SwipeActionAdapter.SwipeActionListener() {
				@Override
				public boolean hasActions(int position, SwipeDirection direction) {
					// Any left or right swipe has actions, so every swipe direction is offered.
					if(direction.isLeft()) return true; // Change this to false to disable dismiss actions
					if(direction.isRight()) return true;
					return false;
				}
				@Override
				public void onSwipe(int[] positionList, SwipeDirection[] directionList) {
					// Only the far swipes delete a photo; normal swipes just redraw the list.
					for (int i=0;i<positionList.length;i++) {
						SwipeDirection direction = directionList[i];
						int position = positionList[i];
						switch (direction) {
						case DIRECTION_FAR_LEFT:
						case DIRECTION_FAR_RIGHT:
							Foto ft = (Foto) adapter.getItem(position);
							// excluirFoto rebuilds the whole list, which replaces the static
							// adapter.
							excluirFoto(ft);
							break;
						}
						adapter.notifyDataSetChanged();
					}
				}
				@Override
				public boolean shouldDismiss(int position, SwipeDirection direction) {
					// Dismissal matches the deleting directions, so a row only animates away when
					// it is being deleted.
					return direction == SwipeDirection.DIRECTION_FAR_LEFT || direction == SwipeDirection.DIRECTION_FAR_RIGHT;
				}
			});
		return adapter;
	}

	
	public void excluirFoto(final Foto foto){
		 if (foto != null){
			 databaseTrace.excluirFoto(foto);
			buscarImagensCadastradas(foto.getIdMedicao());
		}
	}
	
	/**
	 * Reads the Foto stored as the tag of the row's delete button in FotoListAdapter.
	 */
	public void excluirFoto(View v){
		Foto foto = (Foto) v.getTag();
		excluirFoto(foto);
	}
	

	/**
	 * Sizes a ListView to show all of its rows by measuring each row and adding the dividers
	 * between them. For example, three 100px rows with a 2px divider give 300 + 2×2 = 304. An
	 * empty adapter gives height 0.
	 */
	public static void justifyListViewHeightBasedOnChildren (ListView listView) {

	    ListAdapter adapter = listView.getAdapter(); 

	    if (adapter != null) {

	        int totalHeight = 0;
	        ViewGroup vg = listView;
	        for (int i = 0; i < adapter.getCount(); i++) {
	            View listItem = adapter.getView(i, null, vg);
	            // Measuring with zero specs measures the row without size limits, so each row
	            // reports its natural height.
	            listItem.measure(0, 0); 
	            totalHeight += listItem.getMeasuredHeight(); 
	        }

	        ViewGroup.LayoutParams par = listView.getLayoutParams();
	        par.height = totalHeight + (listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1));
	        listView.setLayoutParams(par);
	        listView.requestLayout();
	    }
	}
	
	public DatabaseTrace getDatabaseTrace() {
		return databaseTrace;
	}
	public void setActivity(ActionBarActivity activity) {
		this.activity = activity;
	}
	public void setDatabaseTrace(DatabaseTrace databaseTrace) {
		this.databaseTrace = databaseTrace;
	}

	
	
}
