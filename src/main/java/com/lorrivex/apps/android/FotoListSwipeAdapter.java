/*
 * Swipe wrapper whose insert forwards to the wrapped FotoListAdapter. The constructor's cast means
 * any other BaseAdapter throws ClassCastException.
 */
package com.lorrivex.apps.android;

import android.widget.BaseAdapter;

import com.wdullaer.swipeactionadapter.SwipeActionAdapter;

public class FotoListSwipeAdapter extends SwipeActionAdapter {

	private FotoListAdapter fotoListAdapter;
	public FotoListSwipeAdapter(BaseAdapter baseAdapter) {
		super(baseAdapter);
		fotoListAdapter = (FotoListAdapter) baseAdapter;
	}
	
	public void insert(Foto object, int index){
		fotoListAdapter.insert(object, index);
	}

}
