/*
 * Shows a looping banner of posters in a ViewPager, with a row of indicator dots and automatic
 * advance every five seconds. initData turns the server items into RedirectInfo entries, caps
 * their number, builds one dot per real poster and pads the list with a copy at each end so
 * swiping can wrap around. The Handler advances one page, and onPageSelected schedules the next
 * tick. When a padding page is reached, the page-change listener jumps without animation to its
 * real twin and keeps the lit dot in step. Dot clicks and page changes both go through setCurDot,
 * which keeps currentIndex as the one lit dot.
 */
package com.evraren.player.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evraren.player.R;
import com.evraren.player.client.HotspotRst;
import com.evraren.player.client.SpecllistRst;
import com.evraren.player.entity.RedirectInfo;
import com.evraren.player.online.adapter.PostersAdapter;
import com.evraren.player.util.FoneUtil;
import com.evraren.player.util.L;
import com.evraren.player.util.ScreenUtil;
import com.evraren.player.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class PostersView extends FrameLayout {

	private Context context;
	/**
	 * After initData, holds the real posters plus, when there are two or more, one padding copy at
	 * each end.
	 */
	private List<RedirectInfo> posterList = new ArrayList<RedirectInfo>();

	private ViewPager viewPager;
	private PostersAdapter adapter;

	private LinearLayout container;
	private ImageView[] points; // 用于存放所有的点
	private ImageView imageview;// 声明一个ImageView，用于加载要显示的点的图片
	/**
	 * Index of the lit dot, from 0 to pageNum - 1; setCurDot is the only place that changes it
	 * after initPoint.
	 */
	private int currentIndex;// 用于标示当前页面索引
	private final static int POSTER_MAX = 9;

	/**
	 * Number of real posters, which is also the number of dots; it excludes the two padding pages.
	 */
	private int pageNum = 1;

	public PostersView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.view_posters, this, true);
		initView();
	}

	public PostersView(Context context) {
		this(context, null);
	}

	/**
	 * 
	 * @param isHotSpot
	 *            是否是热点
	 * @param host
	 *            域名
	 * @param cntList
	 *            请求资源
	 * @param comefrom 数据来源
	 */
	public void initData(boolean isHotSpot, String shost, String host, List<?> cntList, int comefrom) {
		// Every element of cntList must be a HotspotRst.Cnt when isHotSpot is true and a
		// SpecllistRst.Cnt otherwise, or the casts below throw ClassCastException.
		L.v("PostersView", "host == " + host);

		posterList = new ArrayList<RedirectInfo>();
		posterList.clear();
		if (isHotSpot) {
			for (Object object : cntList) {
				HotspotRst.Cnt cnt = (HotspotRst.Cnt) object;
				RedirectInfo info = new RedirectInfo();
				info.utp = cnt.utp;
				info.weibourl = cnt.weibourl;
				info.url = cnt.url;
				// The same url is copied into url, vgurl and xyzplayurl.
				info.vgurl = cnt.url;
				info.xyzplayurl = cnt.url;
				info.dnfs = cnt.dfnt;
				info.name = cnt.name;
				info.ourl = cnt.ourl;
				info.btnply = cnt.btnply;
				info.pic = cnt.pic2;
				info.deurl = cnt.deurl;
				info.host = host;
				info.furl = cnt.furl;
				info.isad = false;
					// deurl is first copied raw and is replaced with the handleUrl result only
					// when it is non-empty.
					if (!StringUtil.isEmpty(cnt.deurl)) {
						info.deurl = FoneUtil.handleUrl(cnt.deurl);
					}
				posterList.add(info);
			}
		} else {
			// Unlike the hotspot branch, this branch sets no host, and it sets deurl only when the
			// source value is non-empty.
			for (Object object : cntList) {
				SpecllistRst.Cnt cnt = (SpecllistRst.Cnt) object;
				RedirectInfo info = new RedirectInfo();
				info.utp = cnt.utp;
				info.weibourl = cnt.weibourl;
				info.url = cnt.url;
				info.vgurl = cnt.url;
				info.xyzplayurl = cnt.url;
				info.dnfs = cnt.dfnt;
				info.name = cnt.name;
				info.ourl = cnt.ourl;
				info.btnply = cnt.btnply;
				info.pic = cnt.pic2;
				info.furl = cnt.furl;
				info.isad = false;
					if (!StringUtil.isEmpty(cnt.deurl)) {
						info.deurl = FoneUtil.handleUrl(cnt.deurl);
					}
				posterList.add(info);
			}
		}
		// banner数量小于9时，按实际个数展示，否则只取前7个
		if (posterList.size() < POSTER_MAX) {
			initPoint(posterList.size());
		} else {
			// With 9 or more items, only the first 7 are kept; e.g. 12 items give 7 pages and 7
			// dots, while 8 items keep all 8.
			posterList = posterList.subList(0, POSTER_MAX - 2);
			initPoint(POSTER_MAX - 2);
		}

		if (posterList.size() > 1) {
			// Puts a copy of the last poster in front and appends a copy of the first; after the
			// insert, index 1 holds the original first. For example, [A,B,C] becomes [C,A,B,C,A]
			// and page 1 shows A.
			posterList.add(0, posterList.get(posterList.size() - 1));
			posterList.add(posterList.get(1));
		}
		adapter = new PostersAdapter(context, isHotSpot, shost, posterList, comefrom);
		viewPager.setAdapter(adapter);
		viewPager.setCurrentItem(1);// 设置默认当前页面
		// 滚动banner
		handler.removeMessages(0);
		// Any pending tick is removed first so that calling initData again does not leave two
		// auto-scroll timers running.
		handler.sendEmptyMessageDelayed(0, 5000);
	}

	private void initView() {
		viewPager = (ViewPager) findViewById(R.posters.viewpager);
		viewPager.setOnPageChangeListener(new viewpagerListener());

	}

	/**
	 * @param num
	 *            点的个数
	 */
	private void initPoint(int num) {
		Log.i("PostersView", "initPoint");
		// Clears the old dots before building new ones, so repeated initData calls do not pile up
		// indicators.
		pageNum = num;
		container = (LinearLayout) findViewById(R.posters.container);
		container.removeAllViews();
		points = new ImageView[num]; // 根据viewpager的页面数量创建点的数量
		for (int i = 0; i < num; i++) {
			imageview = new ImageView(context);
			imageview.setBackgroundResource(R.drawable.home_banner_point_selector);
			LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(ScreenUtil.dp2px(6.0F),
					ScreenUtil.dp2px(6.0F));
			mLayoutParams.rightMargin = ScreenUtil.dp2px(4.0F);
			mLayoutParams.leftMargin = ScreenUtil.dp2px(4.0F);
			mLayoutParams.topMargin = ScreenUtil.dp2px(12.0F);
			mLayoutParams.bottomMargin = ScreenUtil.dp2px(14.0F);

			points[i] = imageview;// 存入到数组
			// Each dot's tag is its index among the real posters, which pointListener reads back
			// to choose the page.
			points[i].setTag(i);
			points[i].setEnabled(true);// 设置点的模式,true是点灭
			points[i].setOnClickListener(new pointListener());// 设置点击监听
			points[i].setTag(i);
			container.addView(points[i], mLayoutParams);
		}

		currentIndex = 0;
		// With zero posters, points is an empty array, so the first dot is lit only when one
		// exists.
		if (num > 0) {
			points[currentIndex].setEnabled(false);// 设置为点亮模式;false是点亮
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		Log.i("PostersView", "onDetachedFromWindow");
		// 离开窗口时取消自动滚动任务
		handler.removeMessages(0);
		super.onDetachedFromWindow();
	}

	private int nextIndex;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Moves to the next page without posting another tick itself; the next tick comes from
			// onPageSelected, so the loop goes on only while the page actually changes.
			if (null != points && points.length > 0) {
				nextIndex = (currentIndex + 1) % points.length;
				viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
			}
		}
	};

	private class pointListener implements View.OnClickListener {// 点击指示小点处理的监听类

		@Override
		public void onClick(View v) {
			int position = (Integer) v.getTag();
			// Because of the padding page in front, dot i maps to page i + 1 when there are two or
			// more posters; e.g. dot 0 opens page 1.
			viewPager.setCurrentItem(posterList.size() > 1 ? position + 1 : position);
			setCurDot(position);
		}
	}

	private class viewpagerListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
			L.v("onPageScrollStateChanged", "state=" + state);
			int position = viewPager.getCurrentItem();
			// With the padded list, page 0 is a copy of the last real page (size - 2) and the
			// final page is a copy of page 1. For [C,A,B,C,A], size 5, page 4 maps to 1 and page 0
			// maps to 3.
			if (posterList.size() > 1) {
				// banner长度大于1时，实现循坏滚动
				int pos = -1;
				int size = posterList.size();
				if (position == 0)
					pos = size - 2;
				else if (position == size - 1)
					pos = 1;
				// The jump waits for the idle state and is made without animation, so the swap to
				// the real twin is not visible.
				if (state == ViewPager.SCROLL_STATE_IDLE) {
					if (pos != -1) {
						viewPager.setCurrentItem(pos, false);
					}
				} else if (state == ViewPager.SCROLL_STATE_SETTLING) {
					// While settling, the dot is the page minus the front padding; e.g. page 4
					// maps through pos 1 to dot 0, and page 2 gives dot 1.
					if (pos != -1) {
						setCurDot(pos - 1);
					} else {
						setCurDot(position - 1);
					}
				}
			} else {
				if (state == ViewPager.SCROLL_STATE_SETTLING) {
					setCurDot(position);
				}
			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			L.v("onPageScrolled", "position=" + position + " positionOffset=" + positionOffset + " positionOffsetPixels=" + positionOffsetPixels);
		}

		@Override
		public void onPageSelected(int position) {
			L.v("onPageSelected", "position=" + position);
			// Every page change, manual or automatic, restarts the five-second countdown, so a
			// swipe delays the next automatic advance.
			handler.removeMessages(0);
			handler.sendEmptyMessageDelayed(0, 5000);
		}

	}

	/**
	 * 设置当前的页面索引
	 */
	private void setCurDot(int position) {
		// Ignores indices outside 0 to pageNum - 1 and repeats of the current dot, so a stray -1
		// or an unchanged page changes nothing.
		if (position < 0 || position > pageNum - 1 || currentIndex == position) {
			return;
		}
		// Lights the new dot and dims the old one, then records the new index for the next call.
		points[position].setEnabled(false);
		points[currentIndex].setEnabled(true);
		currentIndex = position;

	}

}
