/*
 * Shows a vertical list of text buttons built from a string array, with one row marked as checked
 * like a radio group. setFuns installs a fresh adapter that captures the array and the checked
 * index. getView builds or reuses one FunButton per row, sized from FunButton.D_WIDTH and
 * PlayerButton.D_HEIGHT, and onMeasure pins the list to that same button width.
 */
package com.evraren.player.playerform;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.evraren.player.util.UIUtil;

/**
 * 底部功能按钮上部分的列表
 * 
 */
public class FunList extends ListView {

	public FunList(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 屏蔽一下上边的分割线,不需要
		setDividerHeight(0);
		// listview就禁止背景
		setSelector(android.R.color.transparent);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Replaces whatever width the parent offers with an EXACTLY spec of the scaled button
		// width, so the list and its rows share one width; the height spec passes through
		// unchanged.
		super.onMeasure(MeasureSpec.makeMeasureSpec(
				UIUtil.getDesignWidth(FunButton.D_WIDTH),
				MeasureSpec.EXACTLY), heightMeasureSpec);
	}

	/**
	 * 设置要展示的按钮文字和index指示.
	 * 按钮展示的文本从结构中获取.
	 * 
	 * @param funs 数据源
	 */
	public void setFuns(final String[] funs){
		// Index 0 checks the first row; an empty array simply shows no rows.
		setFuns(funs,0);
	}

	/**
	 * 设置要展示的按钮文字和index指示.
	 * 按钮展示的文本从结构中获取.
	 * 由于功能按钮是假RadioGroup所以有index指示,
	 * funs是数据源,位于index索引指向的位置的数据要处于选中状态.
	 * 
	 * @param funs 数据源
	 * @param index 被选中的函数项的索引值
	 */
	public void setFuns(final String[] funs, final int index) {
		// A new adapter is made on each call, so moving the checked row means calling setFuns
		// again with the new index; an index outside 0..length-1 leaves every row unchecked.
		setAdapter(new BaseAdapter() {
			public View getView(int position, View convertView, ViewGroup parent) {
				FunButton view = null;
				// Reuse happens only when the recycled view's tag is the very same String object
				// as this row's entry, since == compares references; otherwise a new button is
				// built and tagged.
				if (convertView != null && convertView.getTag() == funs[position]) {
					view = (FunButton) convertView;
				} else {
					view = new FunButton(getContext(), funs[position]);
					view.setTag(funs[position]);
					// The height is PlayerButton.D_HEIGHT as it stands (300), not passed through
					// UIUtil like the width.
					view.setLayoutParams(new AbsListView.LayoutParams(
							UIUtil.getDesignWidth(FunButton.D_WIDTH),
							//注意使用的是PlayerButton.D_HEIGHT值
							PlayerButton.D_HEIGHT));
				}
				//只需看要显示的行的索引和设置的index是否相同,就知道是否该行要选中了
				view.setChecked(index == position);
				return view;
			}

			public long getItemId(int position) {
				return position;
			}

			public Object getItem(int position) {
				return funs[position];
			}

			public int getCount() {
				return funs.length;
			}
		});
	}

}
