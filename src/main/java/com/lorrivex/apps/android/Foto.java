package com.lorrivex.apps.android;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * Photo attached to a measurement line, stored in the FOTO table; the image itself is the file
 * "<id>.jpg" in external storage.
 */
public class Foto implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;
	private int idTraceGP;
	private int idMedicao;
	/**
	 * File name of the image, e.g. "7.jpg".
	 */
	private String foto;
	private String dateUpdate;
	/**
	 * Decoded image shown in the photo list; not stored.
	 */
	private transient Bitmap bitmap;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getIdTraceGP() {
		return idTraceGP;
	}

	public void setIdTraceGP(int idTraceGP) {
		this.idTraceGP = idTraceGP;
	}

	public int getIdMedicao() {
		return idMedicao;
	}

	public void setIdMedicao(int idMedicao) {
		this.idMedicao = idMedicao;
	}

	public String getFoto() {
		return foto;
	}

	public void setFoto(String foto) {
		this.foto = foto;
	}

	public String getDateUpdate() {
		return dateUpdate;
	}

	public void setDateUpdate(String dateUpdate) {
		this.dateUpdate = dateUpdate;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

}
