/*
 * A collapsible filter panel holding four FilmSingleSearch strips: category, country, year and a
 * column strip. initSearch fills the first three lists from label groups, and initColumn fills the
 * column list, mapping each name to a URL. Each of these also sets flags that decide which strips
 * showView may reveal. Tapping the title or toggling the checkbox expands or collapses the panel.
 * Picking a label in one of the first three strips reports all three current choices to the
 * listener with an empty column. Picking a column reports only its URL and collapses the panel.
 */
package com.evraren.player.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.evraren.player.R;
import com.evraren.player.client.Reporter;
import com.evraren.player.client.SpecllistRst;
import com.evraren.player.util.L;
import com.evraren.player.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FilmSetSearch extends FrameLayout{
	private static final String TAG = "FilmSetSearch";
	private View mView;
	/**
	 * These three start as "全部" and keep the last label picked in their strip. Every report
	 * therefore combines the newest pick with the earlier two.
	 */
	private String category = "全部";
	private String country = "全部";
	private String year = "全部";
	/**
	 * Last column name picked; used as the key into mapColumn.
	 */
	private String attention;
	private static final int CATEGORYNUM = 0;
	private static final int COUNTRYNUM = 1;
	private static final int YEARNUM = 2;
	
	private List<String> arrayCategory = new ArrayList<String>();
	private List<String> arrayCountry = new ArrayList<String>();
	private List<String> arrayYear = new ArrayList<String>();
	private List<String> arrayAttention = new ArrayList<String>();
	
	/**
	 * Set by initSearch and initColumn and read only by showView, so collapsing does not reset
	 * them.
	 */
	private boolean showCategory = false;
	private boolean showCountry = false;
	private boolean showYear = false;
	private boolean showAttention = false;
	
	/**
	 * Column name to URL. If two type-1 columns share a name, the later URL wins while the name
	 * appears twice in the strip.
	 */
	private HashMap<String, String> mapColumn = new HashMap<String, String>();
	
	private FilmSingleSearch attentionStrip;
	private FilmSingleSearch categoryStrip;
	private FilmSingleSearch countryStrip;
	private FilmSingleSearch yearStrip;
	private CheckBox hideType;
	private OnSearcherListener onSearcherListener;
	private ImageView categoryLine;
	private ImageView countryLine;
	private ImageView yearLine;
	private ImageView titleLine;
	
	public FilmSetSearch(Context context) {
		this(context, null);
	}

	public FilmSetSearch(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Inflating with this as root and attaching returns the root, so mView is this view.
		// findViewById on either gives the same result.
		mView = LayoutInflater.from(context).inflate(R.layout.view_film_search, this, true);
		initView();
	}

	/**
	 * The number of groups chooses the branch. One group fills only category. Two fill category
	 * and country. Three or more fill category, country and year from the first three groups,
	 * ignoring any further groups. Lists not rebuilt in a branch keep their earlier contents, but
	 * their flags are set false, so showView leaves them hidden.
	 */
	public void initSearch(List<SpecllistRst.Lbs> lbsList) {
		if (lbsList.size() == 1) {
			arrayCategory.clear();
			for (SpecllistRst.Lb lb : lbsList.get(0).lb) {
				arrayCategory.add(lb.name);
			}
			// In the one- and two-group branches, a strip is shown when its group has more than
			// one label. These counts include empty names and "全部".
			if (lbsList.get(0).lb.size() > 1) {
				showCategory = true;
			} else {
				showCategory = false;
			}
			showCountry = false;
			showYear = false;
		} else if (lbsList.size() == 2) {
			arrayCategory.clear();
			for (SpecllistRst.Lb lb : lbsList.get(0).lb) {
				arrayCategory.add(lb.name);
			}
			if (lbsList.get(0).lb.size() > 1) {
				showCategory = true;
			} else {
				showCategory = false;
			}
			
			arrayCountry.clear();
			for (SpecllistRst.Lb lb : lbsList.get(1).lb) {
				arrayCountry.add(lb.name);
			}
			if (lbsList.get(1).lb.size() > 1) {
				showCountry = true;
			} else {
				showCountry = false;
			}
			showYear = false;
		} else {
			arrayCategory.clear();
			int count = 0;
			for (SpecllistRst.Lb lb : lbsList.get(0).lb) {
				// Here empty names are dropped, and a strip is shown only if it has at least one
				// label other than "全部". For example, ["全部", "A"] gives a count of 1 and is shown,
				// while ["全部"] gives 0 and is hidden.
				if (!StringUtil.isEmpty(lb.name)) {
					arrayCategory.add(lb.name);
					if (!lb.name.equals("全部")) {
						count ++;
					} 
				}
			}
			if (count>0) {
				showCategory = true;
			} else {
				showCategory = false;
			}
			
			count = 0;
			arrayCountry.clear();
			for (SpecllistRst.Lb lb : lbsList.get(1).lb) {
				if (!StringUtil.isEmpty(lb.name)) {
					arrayCountry.add(lb.name);
					if (!lb.name.equals("全部")) {
						count ++;
					} 
				}
			}
			if (count>0) {
				showCountry = true;
			} else {
				showCountry = false;
			}
			
			count = 0;
			arrayYear.clear();
			for (SpecllistRst.Lb lb : lbsList.get(2).lb) {
				if (!StringUtil.isEmpty(lb.name)) {
					arrayYear.add(lb.name);
					if (!lb.name.equals("全部")) {
						count ++;
					} 
				}
			}
			if (count>0) {
				showYear = true;
			} else {
				showYear = false;
			}
		}
		
		// Pushes the rebuilt lists into the strips. Visibility is not touched until the panel is
		// next expanded.
		frashSearch();
	}
	
	/**
	 * Only columns of type 1 are kept. The strip may be shown only when at least two remain.
	 */
	public void initColumn(List<SpecllistRst.Col> attentionList) {
		mapColumn.clear();
		arrayAttention.clear();
		for (SpecllistRst.Col col : attentionList) {
			if (col.type == 1) {
				arrayAttention.add(col.name);
				mapColumn.put(col.name, col.url);
			}
		}
		if (arrayAttention.size()>1) {
			showAttention = true;
		} else {
			showAttention = false;
		}
		frashColumn();
	}
	
	private void frashSearch() {
		categoryStrip.setViewPager(arrayCategory);		
		countryStrip.setViewPager(arrayCountry);
		yearStrip.setViewPager(arrayYear);
	}
	
	private void frashColumn() {
		attentionStrip.setViewPager(arrayAttention);
	}
	
	private void initView() {
		// Flips the checkbox. Because the checked state always changes, ShowListener also fires,
		// so showView or hideView runs twice; repeating it only re-sets the same visibility.
		TextView tv = (TextView) mView.findViewById(R.film.title);
		tv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				L.v("debug","tv.setOnClickListener " + hideType.isChecked() );
				if(hideType.isChecked()){
					hideType.setChecked(false);
					hideView();
				}else{
					hideType.setChecked(true);
					showView();
				}
			}
		});
		hideType = (CheckBox)mView.findViewById(R.film.hideType);
		categoryLine = (ImageView)mView.findViewById(R.film.line_category);
		countryLine = (ImageView)mView.findViewById(R.film.line_country);
		yearLine = (ImageView)mView.findViewById(R.film.line_year);
		titleLine = (ImageView)mView.findViewById(R.film.line_title);
		hideType.setOnCheckedChangeListener(new ShowListener());
		
		// Each of the three strips updates only its own field, then reports all three with an
		// empty column value.
		categoryStrip = (FilmSingleSearch)mView.findViewById(R.film.category);
		categoryStrip.setViewPager(arrayCategory);
		categoryStrip.OnTextClickListener(new FilmSingleSearch.OnTextClickListener() {
			
			@Override
			public void onClick(String str) {
				category = str;
				L.v(TAG,"frashView()",str);	
				onSearcherListener.onClick(category, country, year, "");
			}
		});
		
		countryStrip = (FilmSingleSearch)findViewById(R.film.country);
		countryStrip.setViewPager(arrayCountry);
		countryStrip.OnTextClickListener(new FilmSingleSearch.OnTextClickListener() {
			
			@Override
			public void onClick(String str) {
				country = str;
				L.v(TAG,"frashView()",str);	
				onSearcherListener.onClick(category, country, year, "");
			}
		});
		
		yearStrip = (FilmSingleSearch)findViewById(R.film.year);
		yearStrip.setViewPager(arrayYear);
		yearStrip.OnTextClickListener(new FilmSingleSearch.OnTextClickListener() {
			
			@Override
			public void onClick(String str) {
				year = str;
				L.v(TAG,"frashView()",str);	
				onSearcherListener.onClick(category, country, year, "");
			}
		});
		
		attentionStrip = (FilmSingleSearch)findViewById(R.film.attention);	
		attentionStrip.setViewPager(arrayAttention);
		attentionStrip.OnTextClickListener(new FilmSingleSearch.OnTextClickListener() {
			
			@Override
			public void onClick(String str) {
				attention = str;
				L.v(TAG,"frashView()",str);
				// Sends only the URL mapped to the picked name, which is null if the name is not
				// in mapColumn. Unchecking then collapses the panel through ShowListener.
				onSearcherListener.onClick("", "", "", mapColumn.get(attention));
				hideType.setChecked(false);
			}
		});
	}
	
	/**
	 * Reveals only strips whose flags are set, plus their divider lines; the column strip has no
	 * line. The title line is hidden while expanded.
	 */
	private void showView() {
		if (showCategory) {
			categoryStrip.setVisibility(View.VISIBLE);
			categoryLine.setVisibility(View.VISIBLE);
		}
		if (showCountry) {
			countryStrip.setVisibility(View.VISIBLE);
			countryLine.setVisibility(View.VISIBLE);
		}
		if (showYear) {
			yearStrip.setVisibility(View.VISIBLE);
			yearLine.setVisibility(View.VISIBLE);
		}
		if (showAttention) {
			attentionStrip.setVisibility(View.VISIBLE);
		}
		
		titleLine.setVisibility(View.GONE);
	}
	
	private void hideView() {
		categoryStrip.setVisibility(View.GONE);
		countryStrip.setVisibility(View.GONE);
		yearStrip.setVisibility(View.GONE);
		attentionStrip.setVisibility(View.GONE);

		categoryLine.setVisibility(View.GONE);
		countryLine.setVisibility(View.GONE);
		yearLine.setVisibility(View.GONE);
		titleLine.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Public way to collapse the panel. If the box was checked, unchecking also runs hideView
	 * through ShowListener; the explicit calls below cover the already-unchecked case.
	 */
	public void hide(){
		L.v("debug","hide " + hideType.isChecked() );
		hideType.setChecked(false);
		categoryStrip.setVisibility(View.GONE);
		countryStrip.setVisibility(View.GONE);
		yearStrip.setVisibility(View.GONE);
		attentionStrip.setVisibility(View.GONE);
		
		categoryLine.setVisibility(View.GONE);
		countryLine.setVisibility(View.GONE);
		yearLine.setVisibility(View.GONE);
		titleLine.setVisibility(View.VISIBLE);		
	}
	
	/**
	 * Logs an event on every change of the checkbox, whether from the user, the title tap, hide()
	 * or a column pick. It then expands or collapses to match the checked state.
	 */
	private class ShowListener implements CompoundButton.OnCheckedChangeListener{
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			Reporter.logEvent(-1610612687);
			if(isChecked){
				showView();
			}else{
				hideView();
			}
		}
	}

	public void setOnSearcherListener(OnSearcherListener onSearcherListener) {
		this.onSearcherListener = onSearcherListener;
	}

	/**
	 * Receives the filter after each pick. Either the three label fields are set with an empty
	 * column, or only the column URL is set with empty labels.
	 */
	public interface OnSearcherListener{
		public void onClick(String category, String country, String year, String attention);
	}
}
