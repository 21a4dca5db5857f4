/*
 * Positions and sizes children from a comma-separated tag with four fields: x, y, width and
 * height. onMeasure takes whatever size the parent offers and measures each child from fields
 * three and four. onLayout then places each child from fields one and two, using those measured
 * sizes. Relative fields read the previous child's edges, so the order of the children matters.
 */
package com.evraren.player.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.evraren.player.util.L;
import com.evraren.player.util.UIUtil;

public class FLRLayout extends ViewGroup {

	public FLRLayout(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	/**
	 * Children are visited in order, so last is always the previous child, and it was already laid
	 * out in this pass if it had a tag; a child without a tag is not moved but still becomes last.
	 */
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		View last = null;
		int vl, vt;
		for (int i = 0; i < getChildCount(); i++) {
			View view = getChildAt(i);
			if (view.getTag() != null) {
				String[] xywh = view.getTag().toString().split(",");
				vl = getXPos(view, xywh[0], r - l, last);
				vt = getYPos(view, xywh[1], b - t, last);
				view.layout(vl, vt, vl + view.getMeasuredWidth(), vt
						+ view.getMeasuredHeight());
			}
			last = view;
		}

	}

	/**
	 * Resolves an x field: w-N puts the left edge N scaled units in from the right (parent width
	 * 1920 and a scaled 100 gives 1820), c centers by measured width, -N and +N offset from the
	 * previous child's left edge, and a plain number is an absolute scaled offset; the relative
	 * forms need a previous child.
	 */
	private int getXPos(View view, String pos, int w, View last) {
		int x;
		switch (pos.charAt(0)) {
		case 'w':
			x = w - UIUtil.getDesignWidth(Integer.parseInt(pos.substring(2)));
			break;
		case 'c':
			x = (w - view.getMeasuredWidth()) / 2;
			break;
		case '-':
			x = last.getLeft()- UIUtil.getDesignWidth(Integer.parseInt(pos.substring(1)));
			break;
		case '+':
			x = last.getLeft()+ UIUtil.getDesignWidth(Integer.parseInt(pos.substring(1)));
			break;
		default:
			x = UIUtil.getDesignWidth(Integer.parseInt(pos));
		}
		return x;
	}

	/**
	 * Same rules as getXPos on the vertical axis, with h in place of w and the previous child's
	 * top edge for the relative forms.
	 */
	private int getYPos(View view, String pos, int h, View last) {
		int x;
		switch (pos.charAt(0)) {
			case 'h':
				x = h - UIUtil.getDesignHeight(Integer.parseInt(pos.substring(2)));
				break;
			case 'c':
				L.i(view+"-> h:"+h+"  measureheight:"+view.getMeasuredHeight());
				x = (h - view.getMeasuredHeight()) / 2;
				break;
			case '-':
				x = last.getTop()- UIUtil.getDesignHeight(Integer.parseInt(pos.substring(1)));
				break;
			case '+':
				x = last.getTop()+ UIUtil.getDesignHeight(Integer.parseInt(pos.substring(1)));
				break;
			default:
				x = UIUtil.getDesignHeight(Integer.parseInt(pos));
		}
		return x;
	}

	/**
	 * Turns a width field into a child spec: w-N gives an EXACTLY spec of parent width minus N
	 * scaled units (parent 1920 and a scaled 40 gives EXACTLY 1880), any other character after w
	 * adds N instead, and a plain number gives an exact scaled width.
	 */
	private int getW(View view, String ws, int w, int widthMeasureSpec) {
		int v;
		switch (ws.charAt(0)) {
			case 'w':
				if(ws.length() != 1) {
					if(ws.charAt(1)=='-') {
						v = w
								- UIUtil.getDesignWidth(Integer.parseInt(ws.substring(2)));
						v = MeasureSpec.makeMeasureSpec(v,
								MeasureSpec.EXACTLY);
					}else{
						v = w
								+ UIUtil.getDesignWidth(Integer.parseInt(ws.substring(2)));
						v = MeasureSpec.makeMeasureSpec(v,
								MeasureSpec.EXACTLY);
					}
				} else {
					// a bare "w" keeps the parent's spec
					v = widthMeasureSpec;
				}
				break;
		default:
			v = UIUtil.getDesignWidth(Integer.parseInt(ws));
			v = MeasureSpec.makeMeasureSpec(v,
					MeasureSpec.EXACTLY);
		}
		return v;
	}
	/**
	 * Mirror of getW for heights.
	 */
	private int getH(View view, String hs, int h, int heightMeasureSpec) {
		int v;
		switch (hs.charAt(0)) {
			case 'h':
				if(hs.length() != 1) {
					if(hs.charAt(1)=='-') {
						v = h
								- UIUtil.getDesignHeight(Integer.parseInt(hs.substring(2)));
						v = MeasureSpec.makeMeasureSpec(v,
								MeasureSpec.EXACTLY);
					}else{
						v = h
								+ UIUtil.getDesignHeight(Integer.parseInt(hs.substring(2)));
						v = MeasureSpec.makeMeasureSpec(v,
								MeasureSpec.EXACTLY);
					}
				} else {
					// a bare "h" keeps the parent's spec
					v = heightMeasureSpec;
				}
				break;
			default:
				v = UIUtil.getDesignHeight(Integer.parseInt(hs));
				v = MeasureSpec.makeMeasureSpec(v,
						MeasureSpec.EXACTLY);
		}
		return v;
	}
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The layout takes the sizes in the parent's specs whatever their mode, and every child
		// must carry a tag with at least four fields.
		int w = MeasureSpec.getSize(widthMeasureSpec);
		int h = MeasureSpec.getSize(heightMeasureSpec);

		setMeasuredDimension(w, h);

		for (int i = 0; i < getChildCount(); i++) {
			View view = getChildAt(i);
			String[] xywh = view.getTag().toString().split(",");
			int vw = getW(view, xywh[2], w,widthMeasureSpec);
			int vh = getH(view, xywh[3], h,heightMeasureSpec);
			view.measure(vw, vh);
		}
	}
}
