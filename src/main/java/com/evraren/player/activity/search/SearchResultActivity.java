/*
 * Runs keyword searches on a screen with two tabs, can show a web search page in a WebView over
 * the results, and keeps a short history of recent keywords. Searches come from the launching or
 * new intent, the search button, a history pick, or text placed in the box by voice input. Each
 * one goes through doServerSearch, which records the word, rewinds the WebView and posts DO_SEARCH
 * at the front of the main-thread handler queue. The handler then hides the WebView, shows the
 * loading overlay and passes the word and type to the pager adapter. History is held in
 * mHistoryWords, newest first, and in shared preferences as one ";;"-joined string, oldest first;
 * saveHistorySearchWords and the two loaders keep these in step. The back key closes the history
 * popup first, then unwinds the WebView, then leaves the screen.
 */
package com.evraren.player.activity.search;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.yunzhisheng.basic.USCRecognizerDialog;
import cn.yunzhisheng.basic.USCRecognizerDialogListener;
import cn.yunzhisheng.common.USCError;

import com.evraren.player.R;
import com.evraren.player.activity.BaseActivity;
import com.evraren.player.activity.search.adapter.SearchResultViewPagerAdapter;
import com.evraren.player.util.FoneUtil;
import com.evraren.player.util.L;
import com.evraren.player.util.ScreenUtil;
import com.evraren.player.view.ColorBallProgressView;
import com.evraren.player.view.HistorySearchPopWindow;
import com.evraren.player.view.PagerSlidingTab;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class SearchResultActivity extends BaseActivity implements View.OnClickListener {
	
    /**
     * Message codes for mHandler: the two waiting codes only switch the loading overlay and
     * progress balls, while DO_SEARCH carries an Object[] holding the keyword and the search type.
     */
    public static final int SHOW_WAITING = 0;
    public static final int CANCLE_WAITING = 1;
    public static final int DO_SEARCH = 2;
    
	private Button btn_search_result_back;
	private EditText et_search_result_content;
	private ImageView iv_search_result_clear;
	private ImageView iv_search_result_voice;
	private PagerSlidingTab tabs;
	private TextView tv_search;
	private TextView tv_loading;
	private View loadingView;
	private View loading_view;
	public ViewPager mViewPager;
	private WebView mWebView;
	private ColorBallProgressView progressView;
	private String key_word;
	private HistorySearchPopWindow popWindow;
	private List<String> mHistoryWords;
	private SharedPreferences sp;
	private String url;
	private int searchType;
	private SearchResultViewPagerAdapter mSearchResultViewPagerAdapter;
	
	private String TAG = "SearchResultActivity";
	private String SP = "search";
	/** 搜索关键词的缓存文件名  */
	private String FILE_NAME = "historyword";
	
	/**
	 * Set in onCreate and cleared in onDestroy, so other code can reach the live instance and its
	 * public mHandler only while the activity exists, and finds null otherwise.
	 */
	public static SearchResultActivity searchResultActivity;
	
	/**
	 * Page indices in the tab order set in initView: 0 is the film tab and 1 the all tab;
	 * onPageSelected keeps mCurrentPageID in step with the pager.
	 */
	public int MEDIAPAGE = 0;
	public int ALLPAGE = 1;
	public int mCurrentPageID = MEDIAPAGE;//记录当前的界面
	/**
	 * Debounces back presses while the WebView is shown (300 ms); the search button uses the
	 * separate field preClicktime declared below (1000 ms).
	 */
	private long preClickTime;//上次点击back键的时间
	
	public static int mSearchType = -1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    searchResultActivity = SearchResultActivity.this;
	    setContentView(R.layout.search_result_view);
	    // Order matters: initData's first doServerSearch posts DO_SEARCH to the handler and writes
	    // to views, so the handler and the views must exist before it runs.
	    initHandler();
	    initView();
	    initData();
	}

	public Handler mHandler = null;
	private long preClicktime;
	private void initHandler() {
        // Bound to the main looper, so posted messages always change views on the UI thread.
        mHandler = new Handler(getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                case SHOW_WAITING:
                    loadingView.setVisibility(View.VISIBLE);
                    progressView.setVisibility(View.VISIBLE);
                    break;
                case CANCLE_WAITING:
                    loadingView.setVisibility(View.GONE);
                    progressView.setVisibility(View.GONE);
                    break;
                case DO_SEARCH:
                    // The network is checked again when the message runs; if it is down, every
                    // overlay is hidden and the adapter is not called.
                    if(FoneUtil.isNetOkWithToast(mContext)){
                        // The two-element array built in doServerSearch: index 0 is the keyword
                        // String and index 1 the boxed int search type.
                        Object[] obj = (Object[]) msg.obj;
                        mWebView.setVisibility(View.GONE);
                        loadingView.setVisibility(View.VISIBLE);
                        progressView.setVisibility(View.VISIBLE);
                        mSearchResultViewPagerAdapter.doSearch((String) obj[0],
                                (Integer) obj[1]);
                    }else{
                        mWebView.setVisibility(View.GONE);
                        loadingView.setVisibility(View.GONE);
                        progressView.setVisibility(View.GONE);
                    }
                    break;
                default:
                    break;
                }
            }
        };
    }
    private void initView() {
		et_search_result_content = (EditText)findViewById(R.id.et_search_content);
		btn_search_result_back = (Button)findViewById(R.id.btn_search_back);
		iv_search_result_clear = (ImageView)findViewById(R.id.iv_search_clear);
		iv_search_result_voice = (ImageView)findViewById(R.id.iv_search_voice);
		tabs = (PagerSlidingTab) findViewById(R.id.search_result_tabs);
		// Each tab gets half the screen width, so the two tabs set below fill the row exactly.
		tabs.setTabWidthPx(getResources().getDisplayMetrics().widthPixels/2);
        tabs.setTypeface(null, Typeface.NORMAL);
        tabs.setTextSize(ScreenUtil.dp2px(15f));
        tabs.setTextColorResource(R.color.tab_unselect_color);
        tabs.setTextSelectedColorResource(R.color.tab_select_color);
        tabs.setIndicatorColorResource(R.color.tab_select_color);
        tabs.setIndicatorHeight(3);
        tabs.setUnderlineColorResource(R.color.tab_select_color);
        tabs.setUnderlineHeight(1);
        tabs.setOnPageChangeListener(new SearchResultPagerChangeListenr());
        tv_search = (TextView)findViewById(R.id.tv_search);
		btn_search_result_back.setOnClickListener(this);
		iv_search_result_voice.setOnClickListener(this);
		iv_search_result_clear.setOnClickListener(this);
		tv_search.setOnClickListener(this);
		mViewPager = (ViewPager) findViewById(R.id.vp_search_result_result);
		// 2 dp converted to pixels for the screen density, e.g. 4 px at density 2.0.
		int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
		        2, this.getResources().getDisplayMetrics());
        mViewPager.setPageMargin(pageMargin);
		mSearchResultViewPagerAdapter = new SearchResultViewPagerAdapter();
        mViewPager.setAdapter(mSearchResultViewPagerAdapter);
		tabs.setViewPager(mViewPager);
		//设置Tab的文字
		tabs.setChildTabText(0, mContext.getResources().getString(R.string.search_film));
		tabs.setChildTabText(1, mContext.getResources().getString(R.string.search_all));
		loadingView = findViewById(R.id.rl_loading_view);
		// The overlay starts visible because initData runs a search straight away.
		loadingView.setVisibility(View.VISIBLE);
		loadingView.setOnClickListener(this);
		progressView = (ColorBallProgressView) findViewById(R.id.pb_search_result);
		progressView.setVisibility(View.VISIBLE);
		//et_search_result_content设置监听
		MyTextWatcher textWatcher = new MyTextWatcher();
		// The watcher shows the voice icon when the box is empty and the search and clear controls
		// when it is not.
		et_search_result_content.addTextChangedListener(textWatcher);
		et_search_result_content.setOnClickListener(this);
		// Gaining focus, like a click handled in onClick, opens the history popup whenever history
		// is stored.
		et_search_result_content.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    showHistorySearchPopWindow();
                }
            }
        });
		mWebView = (WebView) findViewById(R.id.webview_search_result);
		
		loading_view = findViewById(R.id.search_result_loading);
		tv_loading = (TextView) findViewById(R.id.tv_search_result_loading);
	}
	
	/**
	 * Handles a new search request while the activity is reused. The pager goes back to the first
	 * tab, and a search runs only for a non-empty keyword, so an empty extra just fills the box
	 * and shows no toast.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
	    super.onNewIntent(intent);
	    String keyWord = intent.getStringExtra("KeyWord");
        // SEARCH_NORMAL is the searchType used when the intent has none, and it matches the value the search
        // button and history picks pass.
        searchType = intent.getIntExtra("SearchType", SearchActivity.SEARCH_NORMAL);
        L.v(TAG , "onNewIntent" , "keyWord : " + keyWord + ", searchType : " + searchType);
        et_search_result_content.setText(keyWord);
        et_search_result_content.clearFocus();
        if (!TextUtils.isEmpty(keyWord)) {
            mViewPager.setCurrentItem(0);
            doServerSearch(keyWord, searchType);
        }
	}

    private void initData() {
		sp = mContext.getSharedPreferences(SP, Context.MODE_PRIVATE);
		mHistoryWords = new ArrayList<String>();
		// History is loaded before the first search because saveHistorySearchWords rewrites the
		// preference from mHistoryWords; with the list still empty, the stored history would be
		// replaced by the new word alone.
		getHistoryWords();
        Intent intent = getIntent();
        String keyWord = intent.getStringExtra("KeyWord");
        searchType = intent.getIntExtra("SearchType", SearchActivity.SEARCH_NORMAL);
        et_search_result_content.setText(keyWord);
        // Unlike onNewIntent, this always calls doServerSearch, so a missing or empty keyword
        // shows the no-keyword toast.
        et_search_result_content.clearFocus();
        // 搜索
        doServerSearch(keyWord , searchType);
		// The pop window is given mHistoryWords itself; the loaders later clear and refill this
		// same list object rather than replacing it.
		popWindow = new HistorySearchPopWindow(mContext,mHistoryWords,et_search_result_content);
		// showHistorySearchPopWindow replaces this listener with a MyDeleteListener that does the
		// same things each time it finds stored history.
		popWindow.setDeleteListener(new HistorySearchPopWindow.IDeleteListener() {
			
			@Override
			public void deleteAll() {
				mHistoryWords.clear();
				SharedPreferences.Editor editor = sp.edit();
				// An empty string is written rather than removing the key; both loaders treat an
				// empty value as no history.
				editor.putString(FILE_NAME, "");
				editor.commit();
			}
			
			public void delete(int index) {
				mHistoryWords.remove(index);
				// Passing an empty word makes saveHistorySearchWords add nothing and only store
				// the shortened list again.
				saveHistorySearchWords("");
			}

			@Override
			public void selectItem(int position) {
				// position indexes mHistoryWords, which is newest first, so 0 is the latest
				// search; the cursor goes to the end and the pick searches as SEARCH_NORMAL.
				String HistoryWord = mHistoryWords.get(position);
				et_search_result_content.setText(HistoryWord);
				et_search_result_content.setSelection(et_search_result_content.getText().toString().length());
				doServerSearch(HistoryWord, SearchActivity.SEARCH_NORMAL);
			}
		});
    }
    
    /**
     * A null or empty keyword only shows a toast. Otherwise the word is saved to history before
     * the network check, so it is recorded even when offline and no search runs.
     */
    private void doServerSearch(String keyWord , int searchType) {
        if (TextUtils.isEmpty(keyWord)) {
            String no_search_word = mContext.getResources().getString(R.string.no_search_word);
            Toast.makeText(mContext, no_search_word, Toast.LENGTH_SHORT).show();
        } else {
            // 搜索
            saveHistorySearchWords(keyWord);
            if(FoneUtil.isNetOkWithToast(mContext)){
                // If the web page is showing, its loading is stopped and it jumps straight to its
                // first history entry; at index 3, for example, the call is goBackOrForward(-3).
                // The WebView stays visible here until the DO_SEARCH handler hides it.
                if (mWebView != null && mWebView.getVisibility() == View.VISIBLE) {
                    loadingView.setVisibility(View.VISIBLE);
                    progressView.setVisibility(View.VISIBLE);
                    mWebView.stopLoading();
                    if(mWebView.canGoBack()){
                        mWebView.goBackOrForward(-mWebView.copyBackForwardList().getCurrentIndex());
                    }
                    // This second check only logs when the WebView still reports earlier history
                    // after the jump.
                    if (mWebView.canGoBack()) {
                        L.v(TAG , "doServerSearch" , " waitting mWebView back to the first page !!! ");
                    }
                }
                if(mHandler != null){
                    Message msg = mHandler.obtainMessage(DO_SEARCH);
                    Object obj[] = new Object[]{keyWord , searchType};
                    msg.obj = obj;
                    // Sent to the front of the queue, so this search is handled before any
                    // messages already waiting on the handler.
                    mHandler.sendMessageAtFrontOfQueue(msg);
                }
            }
        }
    }

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_search_back:
			finish();
			break;
		case R.id.iv_search_voice:
			if(FoneUtil.isNetOkWithToast(mContext)){
			    doVoiceSearch();
			}
			break;
		case R.id.iv_search_clear:
			et_search_result_content.setText("");
			break;
		case R.id.tv_search:
		    // The search button needs a network connection and a click at least a second after the
		    // last accepted one; the word is trimmed, the type reset to SEARCH_NORMAL and the
		    // keyboard hidden afterwards.
		    if(FoneUtil.isNetOkWithToast(mContext) && isClickValid()){
			    key_word = et_search_result_content.getText().toString().trim();
			    searchType = SearchActivity.SEARCH_NORMAL;
			    doServerSearch(key_word, SearchActivity.SEARCH_NORMAL);
			    closeKeyBoard(et_search_result_content);
		    }
			break;
		// The all-results web button falls through to the single web search case.
		case R.id.rl_web_search_all:
            
		case R.id.rl_web_search:
            if(FoneUtil.isNetOkWithToast(mContext)){
                // The untrimmed text is checked here; doWebSearch trims it and checks again, so
                // input of spaces only reaches it and gets the toast there.
                key_word = et_search_result_content.getText().toString();
                if(!TextUtils.isEmpty(key_word)){
                    doWebSearch();
                }else{
                    FoneUtil.showToast(mContext, R.string.no_search_word);
                }
            }
            break;
		case R.id.et_search_content:
			showHistorySearchPopWindow();
			break;
		default:
			break;
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	public void doWebSearch() {
	    // The progress overlay and the WebView are made visible before the keyword is checked.
	    loading_view.setVisibility(View.VISIBLE);
	    if(mWebView == null){
	        mWebView = (WebView) findViewById(R.id.webview_search_result);
	    }
	    mWebView.setVisibility(View.VISIBLE);
        key_word = et_search_result_content.getText().toString().trim();
        if (TextUtils.isEmpty(key_word)) {
            FoneUtil.showToast(mContext, R.string.no_search_word);
        } else {
            try {
                // The keyword is URL-encoded as UTF-8, an encoding the platform always supports,
                // so the catch branch only logs.
                url = "http://m.v.360.cn/android/search/index.php?kw=" + URLEncoder.encode(key_word.trim(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                L.i(TAG, "web url 出错了！" +  key_word);
            }
            // Screens 480 px wide or less start at 50 percent scale, and wider screens at 75
            // percent.
            if(ScreenUtil.getScreenWidthPix(mContext) <= 480){
                mWebView.setInitialScale(50);
            }else{
                mWebView.setInitialScale(75);
            }
            // The settings and clients below are set after loadUrl is called, and they stay in
            // force for later loads in this view.
            mWebView.loadUrl(url);
            WebSettings setting = mWebView.getSettings();
            setting.setAllowFileAccess(true);
            setting.setJavaScriptEnabled(true);
            setting.setDefaultZoom(WebSettings.ZoomDensity.FAR);
            setting.setSupportZoom(true);
            setting.setBuiltInZoomControls(false);
            setting.setPluginState(WebSettings.PluginState.ON);
            WebViewClient mWebClient = new WebViewClient() {
                // Every navigation is consumed by returning true. With a network, http and https
                // links load again in this same view after the current load stops; other schemes,
                // and taps while offline, go nowhere.
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    L.v(TAG, "shouldOverrideUrlLoading beg url:", url);
                    if (!FoneUtil.isNetOkWithToast(mContext)) {
                        L.v(TAG, "shouldOverrideUrlLoading", "no net");
                    } else {
                        if (url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
                            view.stopLoading();
                            view.invalidate();
                            view.loadUrl(url);
                        }
                    }
                    return true;
                }
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    //页面加载完成前不加载网络图片
                    mWebView.getSettings().setBlockNetworkImage(true);
                    super.onPageStarted(view, url, favicon);
                }
                @Override
                public void onLoadResource(WebView view, String url) {
                    L.v(TAG, "onLoadResource url:", url);
                    super.onLoadResource(view, url);
                }
                @Override
                public void onPageFinished(WebView view, String url) {
                    L.v(TAG, "onPageFinished end url:", url);
                    if(mWebView!=null){
                        mWebView.getSettings().setBlockNetworkImage(false);
                    }
                    super.onPageFinished(view, url);
                }
                @Override
                public void onReceivedError(WebView view, int errorCode,String description, String failingUrl) {
                    L.v(TAG, "onReceivedError description:", description);
                    L.v(TAG, "onReceivedError errorCode:", errorCode + "");
                    L.v(TAG, "onReceivedError end url:", failingUrl);
                }
            };
            mWebView.setWebViewClient(mWebClient);
            mWebView.setWebChromeClient(new WebChromeClient() {
                //屏蔽js alert 消息框
                @Override
                public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                    return true;
                }
                //屏蔽js confirm 消息框
                @Override
                public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                    return true;
                }
                @Override
                public boolean onJsTimeout() {
                    L.v(TAG, "onJsTimeout", "onJsTimeout");
                    return super.onJsTimeout();
                }
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    // The overlay hides once progress passes 95, e.g. at 96, while the label keeps
                    // showing the latest percentage.
                    if(newProgress > 95){
                        loading_view.setVisibility(View.INVISIBLE);
                    }
                    tv_loading.setText(newProgress + "%");
                }
            });
            
            mWebView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Down and up events give the WebView focus so fields in the page can take
                    // typed input; returning false leaves each event to the WebView's normal
                    // handling.
                    switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_UP:
                        if (!v.hasFocus()) {
                            v.requestFocus();
                        }
                        break;
                     }
                    return false;
                }
            });
        }
    }
	
	@SuppressLint("HandlerLeak")
    private void doVoiceSearch() {
	    et_search_result_content.setText("");
		String key = "YOUR_USC_APP_KEY";
		final USCRecognizerDialog recognizer = new USCRecognizerDialog(SearchResultActivity.this, key);
	    final Handler handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                // The text is trimmed, results of one character or less are ignored, and the text
                // is cut at the first ideographic full stop, so "电影。" becomes "电影". The box is
                // only filled; no search starts from here.
                if (FoneUtil.isNetOkWithToast(mContext)) {
                    String key_word = (String) msg.obj;
                    key_word = key_word.trim();
                    if (key_word != null && key_word.length() > 1) {
                        if (key_word.contains("。")) {
                            key_word = key_word.substring(0,
                                    key_word.indexOf("。"));
                        }
                        et_search_result_content.setText(key_word);
                        et_search_result_content.setSelection(key_word.length());
                    }
                }
            }
	    };
	    recognizer.setListener(new USCRecognizerDialogListener(){
	        StringBuffer sb = new StringBuffer();
	        @Override
	        public void onEnd(USCError error) {
	        }
	        @Override
	        public void onResult(String result, boolean isLast) {
	            sb.append(result);
	            if(isLast){
	                Message msg = new Message();
	                msg.obj = sb.toString();
	                handler.sendMessage(msg);
	            }
	        }
	    });
	    recognizer.show();
    }
	
	/**
	 * Moves the word to the front, removing an older copy, trims the list to ten and stores it
	 * oldest first, joined by ";;". For example, [b, a] plus c gives [c, b, a], which is saved as
	 * "a;;b;;c" once the leading separator is removed; empty entries are skipped.
	 */
	private void saveHistorySearchWords (String key_word) {
	    //最近搜索的关键词以;;进行分隔, 需要删除重复的关键词， 不能直接添加， 最多保存10条历史记录
	    if (!TextUtils.isEmpty(key_word)) {
	        if (mHistoryWords.contains(key_word)) {
                mHistoryWords.remove(key_word);
            }
            mHistoryWords.add(0, key_word);
	    }
        // Removing index 10 again and again drops the oldest words until ten remain.
        while (mHistoryWords.size() > 10) {
            mHistoryWords.remove(10);
        }
        String joinedWords ="";
        for(int i = mHistoryWords.size()-1; i >= 0 ; i--){
            String historyword = mHistoryWords.get(i);
            if(!TextUtils.isEmpty(historyword)){
                L.i(TAG, "save history word:" + mHistoryWords.get(i));
                joinedWords += ";;" + mHistoryWords.get(i);
            }
        }
        L.i(TAG, "all history words :" + joinedWords);
        // Removes only the separator added before the first word; ";;" is read as a regex here but
        // contains no special characters.
        joinedWords = joinedWords.replaceFirst(";;", "");
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(FILE_NAME, joinedWords);
        editor.commit();
	}
	/**
	 * Rebuilds mHistoryWords from preferences on each call and reverses the stored oldest-first
	 * order, so "a;;b;;c" becomes [c, b, a]. With nothing stored, the popup is not shown and the
	 * list is left unchanged.
	 */
	private void showHistorySearchPopWindow () {
		String words = sp.getString(FILE_NAME, null);
		L.i(TAG, "历史记录 words:"+words);
		if (!TextUtils.isEmpty(words)) {
			//不为空才弹出提示框
			String[] historyWords = words.split(";;");
			mHistoryWords.clear();
			if(historyWords != null){
                for (int i = historyWords.length; i > 0; i--) {
                    mHistoryWords.add(historyWords[i-1]);
                }
                popWindow.showPop();
			}
			MyDeleteListener deleteListener = new MyDeleteListener();
			popWindow.setDeleteListener(deleteListener);
		}
	}
	
	/**
	 * Behaves the same as the anonymous listener in initData; a new one is installed each time the
	 * popup is shown.
	 */
	private class MyDeleteListener implements HistorySearchPopWindow.IDeleteListener {
		
		@Override
		public void deleteAll() {
			mHistoryWords.clear();
			SharedPreferences.Editor editor = sp.edit();
			editor.putString(FILE_NAME, "");
			editor.commit();
		}
		
		public void delete(int index) {
			mHistoryWords.remove(index);
			saveHistorySearchWords("");
		}

		@Override
		public void selectItem(int position) {
			String HistoryWord = mHistoryWords.get(position);
			et_search_result_content.setText(HistoryWord);
			et_search_result_content.setSelection(et_search_result_content.getText().toString().length());
			doServerSearch(HistoryWord, SearchActivity.SEARCH_NORMAL);
		}
	}

	/**
	 * Parses the history the same way as showHistorySearchPopWindow but opens no popup; initData
	 * calls it once.
	 */
	private void getHistoryWords () {
		String words = sp.getString(FILE_NAME, null);
		L.i(TAG, "历史记录 words:"+words);
		if (!TextUtils.isEmpty(words)) {
			String[] historyWords = words.split(";;");
			mHistoryWords.clear();
			if(historyWords != null){
                for (int i = historyWords.length; i > 0; i--) {
                    mHistoryWords.add(historyWords[i-1]);
                }
			}
		}
	}

	/**
	 * Back closes the history popup first, then moves the WebView, and only after that falls to
	 * the default handling. popWindow is created in initData, so it is set by the time a key
	 * arrives.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    if (keyCode == KeyEvent.KEYCODE_BACK && popWindow.searchPopWindowisShowing()) {
            // 返回键关闭历史记录弹窗
	        popWindow.dismissSearchPopWindow();//popWindow不为null
            return true;
        }else if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.getVisibility() == View.VISIBLE) {
            // A press less than 300 ms after the last accepted one is consumed and ignored;
            // presses at 0 and 200 ms give one step, and a third at 350 ms gives another.
            if(System.currentTimeMillis() - preClickTime < 300){
                L.v(TAG , "onKeyDown" , " too fast to goback the webview !!!");
            } else {
                preClickTime = System.currentTimeMillis();
                if (mWebView != null) {
                    mWebView.stopLoading();
                    // With earlier history, the WebView is resumed by reflection and jumps to its
                    // first entry, not one page back. With no history, the page is cleared and
                    // hidden so the pager shows again.
                    if (mWebView.canGoBack()) {
                        try {
                            L.v(TAG, "onKeyDown", "mWebView.onResume()");
                            mWebView.getClass().getMethod("onResume").invoke(mWebView, (Object[]) null);
                        } catch (Exception e) {
                            L.e(TAG, "onKeyDown", e.getMessage());
                        }
                        mWebView.goBackOrForward(-mWebView.copyBackForwardList().getCurrentIndex());
                    } else {
                        mWebView.clearView();
                        mWebView.setVisibility(View.GONE);
                        mViewPager.setVisibility(View.VISIBLE);
                    }
                }
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
    
    @Override
    protected void onResume() {
        // WebView.onResume and onPause are called by name through reflection, and any failure,
        // including a missing method, is only logged; both run only while the WebView is shown.
        if (mWebView != null && mWebView.getVisibility() == View.VISIBLE) {
            try {
                L.v(TAG, "onResume", "mWebView.onResume()");
                mWebView.getClass().getMethod("onResume").invoke(mWebView, (Object[]) null);
            } catch (Exception e) {
                L.e(TAG, "onResume", e.getMessage());
            }
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        if (mWebView != null && mWebView.getVisibility() == View.VISIBLE) {
            try {
                L.v(TAG, "onPause", "mWebView.onPause()");
                mWebView.getClass().getMethod("onPause").invoke(mWebView, (Object[]) null);
            } catch (Exception e) {
                L.e(TAG, "onPause", e.getMessage());
            }
        }
        super.onPause();
    }
	
	private void closeKeyBoard(View v) {
        InputMethodManager manager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }
	
	private class SearchResultPagerChangeListenr implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Keeps mCurrentPageID equal to the tab shown, 0 or 1, as in MEDIAPAGE and ALLPAGE.
            mCurrentPageID = position;
        }
        
    }
	
	/**
	 * Accepts a click only if it comes at least 1000 ms after the last accepted one, and rejected
	 * clicks do not reset the timer. Of clicks at 0, 600 and 1200 ms, the first and the third
	 * pass.
	 */
	private boolean isClickValid() {
        boolean flag;
        long currentTime = System.currentTimeMillis();
        if (currentTime - preClicktime < 1000) {
            L.v(TAG, " isClickValid ", " false ");
            flag = false;
        } else {
            preClicktime = currentTime;
            L.v(TAG, " isClickValid ", " true ");
            flag = true;
        }
        return flag;
    }
	
	private class MyTextWatcher implements TextWatcher{

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // When the box is empty, clear becomes INVISIBLE rather than GONE, so it keeps its
            // layout space next to the voice icon.
            if(s.length() > 0){
                iv_search_result_voice.setVisibility(View.GONE);
                tv_search.setVisibility(View.VISIBLE);
                iv_search_result_clear.setVisibility(View.VISIBLE);
            } else{
                iv_search_result_voice.setVisibility(View.VISIBLE);
                tv_search.setVisibility(View.GONE);
                iv_search_result_clear.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Drops the static reference, then stops, clears and destroys the WebView and releases the
        // pager and adapter; the fields are set to null so later null checks find them gone.
        // System.gc only requests a collection.
        super.onDestroy();
        searchResultActivity = null;
        if(mWebView != null){
            mWebView.stopLoading();
            mWebView.clearCache(true);
            mWebView.clearView();
            mWebView.destroy();
            mWebView = null;
        }
        if(mViewPager != null){
            mViewPager.removeAllViews();
            mViewPager.removeAllViewsInLayout();
            mViewPager = null;
        }
        if(mSearchResultViewPagerAdapter != null){
            mSearchResultViewPagerAdapter.removeData();
            mSearchResultViewPagerAdapter = null;
        }
        System.gc();
    }
}
