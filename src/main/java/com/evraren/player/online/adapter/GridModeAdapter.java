/*
 * Feeds a list with up to two header rows, a carousel poster and a web page, followed by rows of
 * HorizontalInfo entries three per row, or two when showtype is 11. initData takes the poster and
 * the first web column of type 2 from the SpecllistRst and counts them in plusPosition. It also
 * copies the hosts into static fields that the nested delegates read. getItemViewType returns 0
 * for the poster, 1 for the web row and 2 for grid rows, the same item types tagged on the three
 * delegates. getItem gives every delegate the same snapshot of this state, and the grid delegate
 * subtracts plusPosition to find its slice of the list.
 */
package com.evraren.player.online.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evraren.player.ApplicationManage;
import com.evraren.player.R;
import com.evraren.player.cache.ImageDownloadModule;
import com.evraren.player.client.Request;
import com.evraren.player.client.SpecllistRst;
import com.evraren.player.entity.HorizontalInfo;
import com.evraren.player.entity.RedirectInfo;
import com.evraren.player.online.activity.SubjectActivity;
import com.evraren.player.util.Activity2poster;
import com.evraren.player.util.FoneUtil;
import com.evraren.player.util.FoneWebViewClient;
import com.evraren.player.util.ScreenUtil;
import com.evraren.player.util.WebViewAction;
import com.evraren.player.view.PostersView;
import com.evraren.player.view.ReGridView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Iterator;
import java.util.List;

@DelegateAdaptersAnnotation(delegateAdapters = { GridModeAdapter.PosterViewAdapter.class, GridModeAdapter.WebViewAdapter.class, GridModeAdapter.GridViewAdapter.class })
public class GridModeAdapter extends DispatcherAdapter {
	private List<HorizontalInfo> horizontalList;

	private HorizontalAdapterItem adapterItem;
	// Number of header rows ahead of the grid, from 0 to 2: one for a web column, one for the
	// poster. The grid delegate subtracts it from the list position to get a row index.
	private int plusPosition = 0;

	private SpecllistRst specllistRst;

	private SpecllistRst.Poster poster;			// 轮播图
	private SpecllistRst.Col	webcol;			// webview
	public int showtype;
	// Static, so shared by every instance and read by the static nested delegates. initData
	// overwrites them only when the result is non-null; otherwise they keep earlier values.
	private static String shost;
	private static String host;

	public GridModeAdapter(Context context, SpecllistRst rst , List<HorizontalInfo> hlist ,int showtype) {
		super(context);
		mContext = context;
		this.specllistRst = rst;
		this.horizontalList = hlist;
		this.showtype = showtype;
		initData();
	}

	// Must run after specllistRst is assigned and before the list asks for counts or types,
	// because getCount and getItemViewType read only the poster and webcol fields it sets.
	private void initData() {
		if (specllistRst != null) {
			shost = specllistRst.shost;
			host = specllistRst.host;
			// 初始化plusPosition数量，根据col信息初始化出占用item的数量
			plusPosition = 0;

			// 显示web
			if (specllistRst.cols != null && specllistRst.cols.colList != null) {
				webcol = null;
				// Only the first column of type 2 is kept and later ones are ignored, so this loop
				// adds at most one to plusPosition.
				for (SpecllistRst.Col col : specllistRst.cols.colList) {
					if (col.type == 2) {
						webcol = col;
						++plusPosition;
						break;
					}
				}
			} else {
				webcol = null;
			}

			// 显示海报
			if (!TextUtils.isEmpty(specllistRst.showposter) && specllistRst.showposter.trim().equals("1") && specllistRst.poster != null && specllistRst.poster.cnts != null) {
				// Kept only when showposter is "1" after trimming and the poster has a content
				// list. Otherwise it is cleared below, so no poster row from an earlier setData
				// survives.
				poster = specllistRst.poster;
				++plusPosition;
			} else {
				poster = null;
			}
		} else {
			poster		= null;
			webcol		= null;
			plusPosition = 0;
		}
	}

	// Replaces the data, recomputes the header rows and refreshes the list. The static hosts
	// change for every instance too.
	public void setData(SpecllistRst rst , List<HorizontalInfo> hlist) {
		this.horizontalList = hlist;
		this.specllistRst = rst;
		initData();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		int size = 0;
		// 海报和webview单独占用头部
		if (poster != null) {
			++size;
		}
		if (webcol != null) {
			++size;
		}
		// 内容部分
		int columns = 3 ;  //竖屏
		if(showtype == 11)
			columns = 2 ;  //横屏
		if (horizontalList != null && horizontalList.size() > 0) {
			// Rounds the row count up: 7 items in 3 columns give (7-1)/3+1 = 3 rows, and in 2
			// columns (7-1)/2+1 = 4 rows. An empty or null list adds no rows.
			size += (horizontalList.size() - 1) / columns + 1;
		}
		return size;
	}

	@Override
	public Object getItem(int position) {
		if (adapterItem != null) {
			adapterItem = null;
		}
		// Ignores position. Every call builds a fresh item holding the whole list and the header
		// state, and each delegate works out from position what it shows.
		adapterItem = new HorizontalAdapterItem(poster , webcol , shost , plusPosition , showtype ,horizontalList);
		return adapterItem;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public int getItemViewType(int position) {
		int itemType = 1;
		// Headers always come first and the poster comes before the web row. With both headers the
		// types run 0,1,2,...; poster alone gives 0,2,...; web alone gives 1,2,...; with neither,
		// every row is 2.
		switch (position) {
		case 0:    //poster 和 web 显示之一
			if (poster != null) {
				itemType = 0;
			} else {
				itemType = (webcol == null) ? 2 : 1;
			}
			break;
			
		case 1: //poster && web
			// Position 1 is the web row only when both headers exist. If only one header exists,
			// it already took position 0, so this is the first grid row.
			itemType = (poster == null) ? 2 : ((webcol == null) ? 2 : 1);
			break;

		default:
			itemType = 2;
			break;
		}
		
		return itemType;
	}

	// Snapshot handed to the delegates through getItem. It stores the same list reference the
	// adapter holds.
	public static class HorizontalAdapterItem {
		public SpecllistRst.Poster poster;			// 轮播图
		public SpecllistRst.Col	webCol;			// webview
		public String shost;
		public int plusPosition;
		public int showtype;
		public List<HorizontalInfo> infos;

		public HorizontalAdapterItem(SpecllistRst.Poster poster , SpecllistRst.Col webCol , String shost , int plusPosition , int showtyp , List<HorizontalInfo> infos) {
			this.poster = poster;
			this.webCol = webCol;
			this.shost = shost;
			this.plusPosition = plusPosition;
			this.showtype = showtyp;
			this.infos = infos;
		}
	}

	// Base for the three delegates. Its getView just returns convertView, and it offers shared
	// helpers for images, recommendation labels, a VIP badge and a click handler that opens
	// SubjectActivity.
	public static class HorizontalDelegateAdapter implements DelegateAdapter {

		/**
		 * Shows default_image_bg while loading, for an empty URL and on failure, and caches images
		 * in memory and on disk.
		 */
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_image_bg).showImageForEmptyUri(R.drawable.default_image_bg).showImageOnFail(R.drawable.default_image_bg).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true).build();
		@Override
		public View getView(int position, View convertView, ViewGroup parent, LayoutInflater inflater, Object item) {
			return convertView;
		}
		
		/**
		 * Resolves url against the server host from Request, not against the item's shost, then
		 * loads it with options.
		 */
		protected void setImageView(ImageView imageView, int defaultResourceId,
				String url) {
			// 加载图片
			ImageLoader.getInstance().displayImage(
					FoneUtil.getAbsoluteUrl("",Request.getInstance().getSHost(),url),
					imageView, options);
		}	
		/**
		 * rmd selects the label. 1 shows a duration made of the first five characters of rmdval,
		 * so rmdval needs at least five characters or substring throws. 2 appends 分, 3 and 4 show
		 * rmdval as is, and 5 loads rmdval as an image URL and hides the text. rmd must be
		 * non-null, and any other value leaves both views unchanged.
		 */
		protected void getRmd(String rmd,String rmdval,TextView textView ,ImageView imageView) {
			if (rmd.equals("1")) {
				textView.setVisibility(View.VISIBLE);
				imageView.setVisibility(View.INVISIBLE);
				textView.setText("播放时长"+ rmdval.substring(0, 5));
			} else if (rmd.equals("2")) {
				textView.setVisibility(View.VISIBLE);
				imageView.setVisibility(View.INVISIBLE);
				textView.setText(rmdval + "分");
			} else if (rmd.equals("3")) {
				textView.setVisibility(View.VISIBLE);
				imageView.setVisibility(View.INVISIBLE);
				textView.setText(rmdval);
			} else if (rmd.equals("4")) {
				textView.setVisibility(View.VISIBLE);
				imageView.setVisibility(View.INVISIBLE);
				textView.setText(rmdval);
			} else if (rmd.equals("5")) {
				textView.setVisibility(View.INVISIBLE);
				imageView.setVisibility(View.VISIBLE);
				setImageView(imageView,R.drawable.default_image_bg,rmdval);
				imageView.setVisibility(View.VISIBLE);
			}
		}	
		/**
		 * Shows VIP only when both strings are non-empty and ftv is "1". In every other case the
		 * view is left as it was, including a VIP left over from a recycled row.
		 */
		protected void setType(String ftv ,String favtyp,TextView textview){
			
			if(!TextUtils.isEmpty(ftv)&&!TextUtils.isEmpty(favtyp)){
				if(ftv.equals("1")){
					textview.setVisibility(View.VISIBLE);
					textview.setText("VIP");
					return;
				} 
			}
		}
		
		protected class MoreClicker implements View.OnClickListener{
			String url;
			Context mContext;
			public MoreClicker(String url,Context context) {
				this.url = url;
				this.mContext = context;
			}

			@Override
			public void onClick(View v) {			
				// Without a network connection the click does nothing. Otherwise it opens
				// SubjectActivity with the URL under the extra key url.
				if(FoneUtil.isNetOk(mContext)){
					Intent intent = new Intent(mContext,SubjectActivity.class);
					intent.putExtra("url", url);
					mContext.startActivity(intent);
				}
			}
			
		}

	}

	@DelegateAdapterType(itemType = 0)
	public static class PosterViewAdapter extends HorizontalDelegateAdapter {

		/**
		 * One PostersView per delegate instance, created on first use and returned for every
		 * poster row; convertView is not used.
		 */
		private PostersView posterView;

		@Override
		public View getView(int position, View convertView, ViewGroup parent, LayoutInflater inflater, Object item) {
			HorizontalAdapterItem adapterItem = (HorizontalAdapterItem) item;

			// 轮播图
			if(posterView == null)
			{
				posterView = new PostersView(inflater.getContext());
				// Fixed height of 126 dp, converted to pixels for the current screen.
				int height = ScreenUtil.dp2px(126);
				posterView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
			}
			// Reads the static host set by the outer initData. poster is non-null here because
			// type 0 is returned only when a poster exists.
			posterView.initData(false, adapterItem.shost, host, adapterItem.poster.cnts.cntList , 58);

			return posterView;
		}
	}
	
	@DelegateAdapterType(itemType = 1)
	public static class  WebViewAdapter extends HorizontalDelegateAdapter {
		/**
		 * A single WebView kept across calls, like the poster view. It is built on the application
		 * context, while its JavaScript bridge gets the inflater's context.
		 */
		private WebView		mWebView;
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent,
				LayoutInflater inflater, Object item) {
			HorizontalAdapterItem adapterItem = (HorizontalAdapterItem) item;
			if(mWebView == null) {
				mWebView = new WebView(ApplicationManage.getGlobalContext());
				// Starts one pixel tall with a fully transparent background; the real height is
				// applied on every bind below.
				mWebView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
				mWebView.setBackgroundColor(0);
				mWebView.getSettings().setJavaScriptEnabled(true);
				mWebView.setWebViewClient(new FoneWebViewClient());
				// Exposes a WebViewAction to page scripts under the name Fone.
				mWebView.addJavascriptInterface(new WebViewAction(inflater.getContext()), "Fone");
			}
			// Resizes to the column's h in dp and reloads its url every time the row is bound, so
			// scrolling back to the row loads the page again.
			mWebView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtil.dp2px(adapterItem.webCol.h)));
			mWebView.loadUrl(adapterItem.webCol.url);
			
			return mWebView;
		}
	}
	
	@DelegateAdapterType(itemType = 2)
	public static class GridViewAdapter extends HorizontalDelegateAdapter {
		private DisplayImageOptions mOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent,
				final LayoutInflater inflater, Object item) {
			ViewHolder holder = null;
			HorizontalAdapterItem adapterItem = (HorizontalAdapterItem) item;
			// A recycled row is reused only when it carries a ViewHolder tag. Otherwise a fresh
			// row layout matching showtype is inflated.
			if(convertView == null || convertView.getTag() == null) {
				if(adapterItem.showtype == 11) {
					convertView = inflater.inflate(R.layout.view_grid_horizontal, parent, false);
					holder = new ViewHolder((ReGridView)convertView.findViewById(R.horizontal.grid));
				} else {
					convertView = inflater.inflate(R.layout.view_grid_vertical, parent, false);
					holder = new ViewHolder((ReGridView)convertView.findViewById(R.vertical.grid));
				}
			} else {
				holder = (ViewHolder)convertView.getTag();
			}
			// Turns the list position into a grid row index. With poster and web headers
			// plusPosition is 2, so list position 4 is row 2, which with three columns shows
			// entries 6 to 8.
			position = position - adapterItem.plusPosition;
			// A new inner adapter is built on every bind, so a reused row never shows entries from
			// its previous position.
			GridCntAdapter adapter = new GridCntAdapter(mOptions, position, adapterItem.showtype, adapterItem.shost, adapterItem.infos, inflater);
			holder.reGridView.setAdapter(adapter);
			holder.reGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int posi,
						long id) {
					// When offline, shows a toast and ignores the tap. Otherwise it reads the
					// tapped entry back from the inner adapter and opens it through
					// Activity2poster.
					if(FoneUtil.isNetOkWithToast(inflater.getContext())) {
						HorizontalInfo info = (HorizontalInfo) parent.getAdapter()
								.getItem(posi);
						Activity2poster.startActivity(inflater.getContext(), getRedirectInfo(info));
					}	
				}
			});
			return convertView ;
		}
		
		/**
		 * Builds the redirect target from the entry. url is copied into url, vgurl and xyzplayurl,
		 * and pic comes from pic2. host and shost come from the static fields, that is, from the
		 * latest initData of any GridModeAdapter.
		 */
		private RedirectInfo getRedirectInfo(HorizontalInfo info) {
			RedirectInfo redirectInfo = new RedirectInfo();
			redirectInfo.host = host;
			redirectInfo.shost = shost;
			
			redirectInfo.utp = info.utp;
			redirectInfo.weibourl = info.weibourl;
			redirectInfo.url = info.url;
			redirectInfo.vgurl = info.url;
			redirectInfo.xyzplayurl = info.url;
			redirectInfo.dnfs = info.dfnt;
			redirectInfo.name = info.name;
			redirectInfo.ourl = info.ourl;
			redirectInfo.btnply = info.btnply;
			redirectInfo.pic = info.pic2;
			
			return redirectInfo;
		}
		
		public static class ViewHolder{
			public ReGridView reGridView;

			public ViewHolder(ReGridView gridView) {
				super();
				this.reGridView = gridView;
			}
		}
		
		/**
		 * Shows one row's slice of the shared list: the entries from listPosition*numColumns
		 * onward, at most numColumns of them.
		 */
		public static class GridCntAdapter extends BaseAdapter {
			private List<HorizontalInfo> horizontalList;
			int numColumns ;
			private DisplayImageOptions mOptions;
			private LayoutInflater inflater;
			private String shost;
			private int listPosition;
			
			public GridCntAdapter(DisplayImageOptions mOptions, int listPosition, int showtype, String shost, List<HorizontalInfo> horizontalList,LayoutInflater inflater) {
				super();
				this.mOptions = mOptions;
				this.listPosition = listPosition;
				this.horizontalList = horizontalList;
				this.inflater = inflater;
				if(showtype == 11)
					this.numColumns = 2 ;  //横屏
				else
					this.numColumns = 3 ;  //竖屏
				this.shost = shost;
			}

			@Override
			public int getCount() {
				// Counts the items left from this row onward, capped at the column count. With 7
				// entries and 3 columns, row 2 gives 7-6 = 1 and row 0 gives 3.
				return (horizontalList.size() - listPosition * numColumns) >= numColumns ? numColumns : (horizontalList.size() - listPosition * numColumns);
			}

			@Override
			public Object getItem(int position) {
				// The expression reduces to listPosition*numColumns + position. With three
				// columns, row 2, cell 0 reads index 6.
				return horizontalList.get(horizontalList.size() - (horizontalList.size() - listPosition * numColumns - position));
			}

			@Override
			public long getItemId(int position) {
				return 0;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				HorizontalInfo info = (HorizontalInfo) getItem(position);
				ViewHolder vHolder = null;
				// Items are inflated without a parent, so the root layout's own layout params are
				// not applied. The two-column layout fills the progress slot with its progress
				// view; the three-column one puts its type view there.
				if (convertView == null) {
					if (numColumns == 2) {
						convertView = inflater.inflate(
								R.layout.item_horizontal, null);
						vHolder = new ViewHolder(
								(ImageView) convertView
										.findViewById(R.horizontal.pic),
								(TextView) convertView
										.findViewById(R.horizontal.name),
								(TextView) convertView
										.findViewById(R.horizontal.progress),
								(TextView) convertView
										.findViewById(R.horizontal.score)
								);
					} else {
						convertView = inflater.inflate(R.layout.item_vertical,
								null);
						vHolder = new ViewHolder(
								(ImageView) convertView
										.findViewById(R.vertical.pic),
								(TextView) convertView
										.findViewById(R.vertical.name),
								(TextView) convertView
										.findViewById(R.vertical.type),
								(TextView) convertView
										.findViewById(R.vertical.score)
								);
					}
					convertView.setTag(vHolder);
				} else {
					vHolder = (ViewHolder) convertView.getTag();
				}
				// Two-column rows use pic2 and three-column rows use pic1, both resolved against
				// the adapter's shost.
				if (numColumns == 2) {
					ImageDownloadModule.getInstance().download(FoneUtil.getAbsoluteUrl("", shost, info.pic2),
							vHolder.pic, mOptions);
				} else {
					ImageDownloadModule.getInstance().download(FoneUtil.getAbsoluteUrl("", shost, info.pic1),
							vHolder.pic, mOptions);
				}
				vHolder.title.setText(info.name);
				vHolder.score.setText(setQuality(info.quality));
				// Only two-column rows show update detail. An empty value leaves the view's
				// visibility and text as they were.
				if (numColumns == 2) {
					setUpdatedetail(info.updatedetail,vHolder.progress);
				}
				return convertView;
			}
			
			private void setUpdatedetail(String updatedetail,TextView textView){
				if(!TextUtils.isEmpty(updatedetail)){
					textView.setVisibility(View.VISIBLE);
					textView.setText(updatedetail);
				}
			}
			private void setType(String ftv ,TextView textView){
				if(!TextUtils.isEmpty(ftv)){
					if(ftv.equals("1")){
						textView.setVisibility(View.VISIBLE);
						textView.setText("VIP");
						return;
					}
				}
			}
			/**
			 * Doubles the parsed quality, so "4" becomes "8分". An empty or null quality gives the
			 * no-score text instead.
			 */
			private String setQuality(String quality){
				if(TextUtils.isEmpty(quality)){
					return "暂无分数";
				} else {
					return FoneUtil.String2Integer(quality)*2 + "分";
				}
			}
			
			public static class ViewHolder {
				ImageView pic ;
				TextView title;
				TextView progress;
				TextView score;

				public ViewHolder(ImageView pic, TextView title,
						TextView progress,  TextView score) {
					super();
					this.pic = pic;
					this.title = title;
					this.progress = progress;
					this.score = score;
				}
			}
		}
	}
}
