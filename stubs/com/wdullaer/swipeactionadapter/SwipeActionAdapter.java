/*
 * Stand-in for the swipe-action adapter library (com.wdullaer.swipeactionadapter), which no
 * registry serves: written here from the app's callers, with only the members they use.
 */
package com.wdullaer.swipeactionadapter;

import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import java.util.EnumMap;
import java.util.Map;

/**
 * Wraps a BaseAdapter and watches horizontal swipes on the rows of a ListView. A swipe past a
 * quarter of the list's width is a NORMAL one, past half a FAR one; on release the listener is
 * told, when it has actions for that row and direction. While a row is swiped, the background
 * layout added for its direction shows behind it.
 */
public class SwipeActionAdapter extends BaseAdapter implements View.OnTouchListener {

	public interface SwipeActionListener {
		boolean hasActions(int position, SwipeDirection direction);

		void onSwipe(int[] positionList, SwipeDirection[] directionList);

		boolean shouldDismiss(int position, SwipeDirection direction);
	}

	private final BaseAdapter adapter;
	private final Map<SwipeDirection, Integer> backgrounds = new EnumMap<SwipeDirection, Integer>(SwipeDirection.class);
	private ListView listView;
	private SwipeActionListener listener;

	// swipe in progress
	private float downX;
	private int position = ListView.INVALID_POSITION;
	private FrameLayout linha;
	private SwipeDirection direcao;

	public SwipeActionAdapter(BaseAdapter baseAdapter) {
		this.adapter = baseAdapter;
	}

	@Override
	public int getCount() {
		return adapter.getCount();
	}

	@Override
	public Object getItem(int position) {
		return adapter.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return adapter.getItemId(position);
	}

	/**
	 * Each row of the wrapped adapter sits in a frame, so that a background can show under it.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FrameLayout frame = new FrameLayout(parent.getContext());
		frame.addView(adapter.getView(position, null, frame));
		return frame;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		adapter.registerDataSetObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		adapter.unregisterDataSetObserver(observer);
	}

	@Override
	public void notifyDataSetChanged() {
		adapter.notifyDataSetChanged();
	}

	public void setListView(ListView listView) {
		this.listView = listView;
		listView.setOnTouchListener(this);
	}

	public SwipeActionAdapter addBackground(SwipeDirection direction, int layoutId) {
		backgrounds.put(direction, layoutId);
		return this;
	}

	public void setSwipeActionListener(SwipeActionListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			position = listView.pointToPosition((int) event.getX(), (int) event.getY());
			View filho = position == ListView.INVALID_POSITION ? null : listView.getChildAt(position - listView.getFirstVisiblePosition());
			linha = filho instanceof FrameLayout ? (FrameLayout) filho : null;
			direcao = null;
			return false;
		case MotionEvent.ACTION_MOVE:
			if (linha == null)
				return false;
			float dx = event.getX() - downX;
			SwipeDirection nova = direcao(dx);
			if (nova != direcao) {
				direcao = nova;
				mostrarFundo(direcao);
			}
			frente().setTranslationX(dx);
			return direcao != null;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (linha == null)
				return false;
			SwipeDirection fim = event.getActionMasked() == MotionEvent.ACTION_UP ? direcao(event.getX() - downX) : null;
			mostrarFundo(null);
			frente().setTranslationX(0);
			FrameLayout solta = linha;
			linha = null;
			if (fim != null && listener != null && listener.hasActions(position, fim)) {
				if (listener.shouldDismiss(position, fim))
					solta.setVisibility(View.INVISIBLE);
				listener.onSwipe(new int[] { position }, new SwipeDirection[] { fim });
			}
			return fim != null;
		}
		return false;
	}

	private SwipeDirection direcao(float dx) {
		float largura = listView.getWidth();
		if (Math.abs(dx) > largura / 2)
			return dx < 0 ? SwipeDirection.DIRECTION_FAR_LEFT : SwipeDirection.DIRECTION_FAR_RIGHT;
		if (Math.abs(dx) > largura / 4)
			return dx < 0 ? SwipeDirection.DIRECTION_NORMAL_LEFT : SwipeDirection.DIRECTION_NORMAL_RIGHT;
		return null;
	}

	/** The row's own view is the frame's last child; a background, when shown, is the first. */
	private View frente() {
		return linha.getChildAt(linha.getChildCount() - 1);
	}

	private void mostrarFundo(SwipeDirection direction) {
		if (linha.getChildCount() > 1)
			linha.removeViewAt(0);
		Integer layoutId = direction == null ? null : backgrounds.get(direction);
		if (layoutId != null)
			linha.addView(LayoutInflater.from(linha.getContext()).inflate(layoutId, linha, false), 0);
	}

}
