package com.evraren.player.view;

import java.util.List;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One row of the film filter: its words side by side, scrolling sideways; the tapped word is
 * marked and handed to the listener. The first word is marked when the row is filled.
 */
public class FilmSingleSearch extends HorizontalScrollView {

	private static final int TEXT_COLOR = 0xFF666666;
	private static final int SELECTED_COLOR = 0xFFFF7200;

	private LinearLayout container;
	private OnTextClickListener listener;
	private int selected = 0;

	public FilmSingleSearch(Context context) {
		this(context, null);
	}

	public FilmSingleSearch(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		container = new LinearLayout(context);
		container.setOrientation(LinearLayout.HORIZONTAL);
		addView(container, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	/** Fills the row with these words. */
	public void setViewPager(List<String> words) {
		container.removeAllViews();
		selected = 0;
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
		for (int i = 0; i < words.size(); i++) {
			final int position = i;
			final TextView word = new TextView(getContext());
			word.setText(words.get(i));
			word.setGravity(Gravity.CENTER);
			word.setPadding(padding, padding / 2, padding, padding / 2);
			word.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					select(position);
					if (listener != null) {
						listener.onClick(word.getText().toString());
					}
				}
			});
			container.addView(word);
		}
		select(0);
	}

	private void select(int position) {
		selected = position;
		for (int i = 0; i < container.getChildCount(); i++) {
			((TextView) container.getChildAt(i)).setTextColor(i == selected ? SELECTED_COLOR : TEXT_COLOR);
		}
	}

	public void OnTextClickListener(OnTextClickListener listener) {
		this.listener = listener;
	}

	public interface OnTextClickListener {
		void onClick(String str);
	}
}
