/*
 * Runs the search screen: it fetches hot words into a grid, keeps up to ten past keywords in the
 * search SharedPreferences under the historyword key, and starts SearchResultActivity with a
 * keyword and a search type. onCreate must call initView before initData, since initData uses the
 * hot-word list, loading view, preferences and edit box that initView sets up. mHistoryWords is
 * passed to HistorySearchPopWindow and refilled in place rather than replaced. Keywords reach
 * doSearch from the search button, a hot-word tap or a history pick; voice input only fills the
 * edit box.
 */
package com.evraren.player.activity.search;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.yunzhisheng.basic.USCRecognizerDialog;
import cn.yunzhisheng.basic.USCRecognizerDialogListener;
import cn.yunzhisheng.common.USCError;

import com.evraren.player.R;
import com.evraren.player.activity.BaseActivity;
import com.evraren.player.activity.search.adapter.SearchGridAdapter;
import com.evraren.player.client.HotwordRst;
import com.evraren.player.client.Request;
import com.evraren.player.util.FoneUtil;
import com.evraren.player.util.L;
import com.evraren.player.view.HistorySearchPopWindow;
import com.evraren.player.view.LegalNoticeDialog;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Intent extra keys doSearch uses for the keyword and the search type.
	 */
	public static final String KeyWord = "KeyWord";
	public static final String SearchType = "SearchType";
	private String TAG = "SearchActivity";
	/**
	 * Preferences file name, and below it the key under which the joined history string is stored.
	 */
	private String SP = "search";
	private String FILE_NAME = "historyword";
	/**
	 * Result code a hot-word response must carry for its words to be shown.
	 */
	private int SUCCESS = 0;
	private Button btn_search_back;
	private EditText et_search_content;
	private ImageView iv_search_voice;
	private ImageView iv_search_clear;
	private TextView tv_search;
	private GridView gv_search_recommond;
	private View loading_view;
	private Button btn_legal_declaration;

	/**
	 * Search type values sent with the SearchType extra: hot-word taps use SEARCH_HOT_WORD, typed
	 * and history searches SEARCH_NORMAL.
	 */
	public static final int SEARCH_HOT_WORD = 2;
	public static final int SEARCH_NORMAL = 3;
	/**
	 * Newest first; refilled from preferences by showHistorySearchPopWindow.
	 */
	private List<String> mHistoryWords;

	private SearchGridAdapter mSearchAdapter;

	private List<HotwordRst.Sk> mHotWords;

	private HistorySearchPopWindow popWindow;
	private SharedPreferences sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_view);
		initView();
		initData();
	}

	private void initData() {
		if (FoneUtil.isNetOkWithToast(mContext)) {

			HotWordCallBack callBack = new HotWordCallBack();
			// Empties the hot-word list before requesting, so the success callback's addAll leaves
			// only this response's entries.
			mHotWords.clear();
			loading_view.setVisibility(View.VISIBLE);

			Request.getInstance().hotword(callBack);
		}
		// Created once and passed to the pop window below, so later updates change this same list
		// instead of assigning a new one.
		mHistoryWords = new ArrayList<String>();
		
		popWindow = new HistorySearchPopWindow(mContext, mHistoryWords, et_search_content);
		popWindow.setDeleteListener(new HistorySearchPopWindow.IDeleteListener() {
			
			@Override
			public void deleteAll() {
				// Clears the list and stores an empty string, which showHistorySearchPopWindow
				// treats as no history.
				mHistoryWords.clear();
				SharedPreferences.Editor editor = sp.edit();
				editor.putString(FILE_NAME, "");
				editor.commit();
			}
			
			@Override
			public void delete(int index) {
				// Removes the entry, then re-saves the remaining list; the empty keyword makes
				// saveHistorySearchWords skip the insert and only rewrite the stored string.
				mHistoryWords.remove(index);
				saveHistorySearchWords("");
			}
			
			@Override
			public void selectItem(int position) {
				String HistoryWord = mHistoryWords.get(position);
				et_search_content.setText(HistoryWord);
				// Moves the cursor to the end of the filled text before searching.
				et_search_content.setSelection(et_search_content.getText().toString().length());
				doSearch(HistoryWord, SEARCH_NORMAL);
				
			}
		});
		
	}

	private void initView() {
		btn_search_back = (Button) findViewById(R.id.btn_search_back);
		iv_search_voice = (ImageView) findViewById(R.id.iv_search_voice);
		iv_search_clear = (ImageView) findViewById(R.id.iv_search_clear);
		tv_search = (TextView) findViewById(R.id.tv_search);
		et_search_content = (EditText) findViewById(R.id.et_search_content);
		btn_legal_declaration = (Button)findViewById(R.id.btn_legal_declaration);
		btn_legal_declaration.setOnClickListener(this);
		et_search_content.setOnClickListener(this);
		loading_view = findViewById(R.id.loading);
		
		sp = mContext.getSharedPreferences(SP, Context.MODE_PRIVATE);
		
		// Gaining focus opens the history pop-up, just as clicking the box does.
		et_search_content.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					showHistorySearchPopWindow();
				}
			}

		});
		gv_search_recommond = (GridView) findViewById(R.id.gv_search_recommond);

		btn_search_back.setOnClickListener(this);
		iv_search_voice.setOnClickListener(this);
		iv_search_clear.setOnClickListener(this);
		tv_search.setOnClickListener(this);
		et_search_content.addTextChangedListener(new MyTextWatcher());

		
		mHotWords = new ArrayList<HotwordRst.Sk>();
		mSearchAdapter = new SearchGridAdapter(mContext, mHotWords);
		gv_search_recommond.setAdapter(mSearchAdapter);

		gv_search_recommond.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				if (FoneUtil.isNetOkWithToast(mContext)) {
					String keyWord = mHotWords.get(position).name;
					doSearch(keyWord, SEARCH_HOT_WORD);
				}

			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_search_back:
			finish();/* 返回上个界面 */
			break;
		case R.id.et_search_content:// 显示历史搜索记录
			showHistorySearchPopWindow();
			break;
		case R.id.iv_search_voice:
			if (FoneUtil.isNetOkWithToast(mContext)) {
				doVoiceSearch();
			}

			break;
		case R.id.iv_search_clear:
			et_search_content.setText("");
			break;

		case R.id.tv_search:
			if (FoneUtil.isNetOkWithToast(mContext)) {
				// Trimmed, so an all-space entry counts as empty and doSearch shows the no-keyword
				// toast.
				String key_word = et_search_content.getText().toString().trim();
				doSearch(key_word, SEARCH_NORMAL);
			}

			break;
		case R.id.btn_legal_declaration://法律声明内容对话框
				String Content = FoneUtil.getDeclaration(mContext, "search_legal_notice");
				new LegalNoticeDialog(SearchActivity.this,Content);
			break;

		default:
			break;
		}

	}

	/**
	 * 保存历史搜索关键字
	 * 
	 * @param key_word
	 */
	private void saveHistorySearchWords(String key_word) {
		// A repeated keyword is moved to the front instead of being listed twice; e.g. saving b
		// with [c, b, a] gives [b, c, a], and an eleventh entry is then cut from the end.
		if (!TextUtils.isEmpty(key_word)) {
			if (mHistoryWords.contains(key_word)) {
				mHistoryWords.remove(key_word);

			}
			// 将最近搜索的关键数加到队列前面
			mHistoryWords.add(0, key_word);
		}
		// 只保存10个关键词
		while (mHistoryWords.size() > 10) {
			// 删除最后一个
			mHistoryWords.remove(10);
		}

		// Words are stored oldest first and joined by ";;", as the readers split them, so [c, b, a]
		// (newest first) is saved as "a;;b;;c". Empty entries are skipped, and replaceFirst drops
		// the leading ";;".
		String joinedWords = "";
		// 保存到文件
		/**
		 * 0 1 2 3 4 5 6 7 8 9 第一次搜索 al1 第二次搜索 al2 al1 第三次搜索 al3 al2 al1
		 * 
		 * 存到SP为(al1;;al2;;al3) 
		 */
		for (int i = mHistoryWords.size() - 1; i >= 0; i--) {
			String historyword = mHistoryWords.get(i);
			if (!TextUtils.isEmpty(historyword)) {
				L.i(TAG, "save history word:" + mHistoryWords.get(i));
				joinedWords = joinedWords + ";;" + mHistoryWords.get(i);
			}

		}
		joinedWords = joinedWords.replaceFirst(";;", "");
		L.i(TAG, "all history words :" + joinedWords);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(FILE_NAME, joinedWords);
		editor.commit();
	}

	/**
	 * 处理查询请求
	 * 
	 * @param key_word
	 * @param Search_Type
	 */
	private void doSearch(String key_word, int Search_Type) {
		// An empty keyword only shows a toast; otherwise the search goes ahead only when
		// FoneUtil.isNetOkWithToast returns true.
		if (TextUtils.isEmpty(key_word)) {
			String no_search_word = mContext.getResources().getString(R.string.no_search_word);
			Toast.makeText(mContext, no_search_word, Toast.LENGTH_SHORT).show();
		} else if (FoneUtil.isNetOkWithToast(mContext)) {
			L.i(TAG, "key_word:" + key_word + "   Search_Type:" + Search_Type);
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), SearchResultActivity.class);
			intent.putExtra(KeyWord, key_word);
			intent.putExtra(SearchType, Search_Type);
			// Clearing the box makes MyTextWatcher restore the voice icon before the result screen
			// opens.
			et_search_content.setText("");
			closeKeyBoard(et_search_content);
			startActivity(intent);

		}
	}

	@SuppressLint("HandlerLeak")
	private void doVoiceSearch() {
		et_search_content.setText("");
		// 创建USCRecognizerDialog识别对象
		// 替换为在云知声开发者平台上申请的应用程序密钥
		String key = "YOUR_USC_APP_KEY";

		final USCRecognizerDialog recognizer = new USCRecognizerDialog(SearchActivity.this, key);

		// Built on the thread that runs onClick, so handleMessage runs there and may update the
		// edit box; the recognizer listener only posts to it.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (FoneUtil.isNetOkWithToast(mContext)) {
					String key_word = (String) msg.obj;
					key_word = key_word.trim();

					// Results of one character or less are dropped; longer ones are cut at the
					// first 。, e.g. 电影。 becomes 电影, then shown with the cursor at the end.
					if (key_word != null && key_word.length() > 1) {
						if (key_word.contains("。")) {
							key_word = key_word.substring(0, key_word.indexOf("。"));
						}
						et_search_content.setText(key_word);
						et_search_content.setSelection(key_word.length());
					}
				}

			};
		};

		recognizer.setListener(new USCRecognizerDialogListener() {

			// Collects partial results; each doVoiceSearch call builds a new listener, so the
			// buffer starts empty for every dialog.
			StringBuffer sb = new StringBuffer();

			@Override
			public void onResult(String result, boolean isLast) {
				sb.append(result);
				// Only the final part posts the whole collected text to the handler.
				if (isLast) {
					Message msg = new Message();

					msg.obj = sb.toString();
					handler.sendMessage(msg);

				}
			}

			@Override
			public void onEnd(USCError error) {

			}

		});

		recognizer.show();
	}

	/**
	 * 关闭软键盘
	 * 
	 * @param v
	 */
	private void closeKeyBoard(View v) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * 显示历史搜索关键字的popWindow
	 */
	private void showHistorySearchPopWindow() {
		// Skips reloading while the pop-up is already showing.
		if (!popWindow.searchPopWindowisShowing()) {
			String words = sp.getString(FILE_NAME, null);
			L.i(TAG, "历史记录 words:" + words);
			if (!TextUtils.isEmpty(words)) {
				// Split on ;; and read back to front, since the string is stored oldest first:
				// a;;b;;c becomes [c, b, a]. With nothing stored the pop-up is not shown.
				String[] historyWords = words.split(";;");
				mHistoryWords.clear();
				if (historyWords != null) {
					for (int i = historyWords.length; i > 0; i--) {
						mHistoryWords.add(historyWords[i - 1]);
					}
					popWindow.showPop();
				}
			}
		}
	}

	@Override
	protected void onPause() {
		// Drops focus and hides the keyboard whenever the screen pauses.
		if (et_search_content != null) {
			et_search_content.clearFocus();
			closeKeyBoard(et_search_content);
		}
		super.onPause();
	}

	
	private class MyTextWatcher implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Any text swaps the voice icon for the search and clear buttons; empty text brings
			// the voice icon back.
			if (s.length() > 0) {
				iv_search_voice.setVisibility(View.GONE);
				tv_search.setVisibility(View.VISIBLE);
				iv_search_clear.setVisibility(View.VISIBLE);
			} else {
				iv_search_voice.setVisibility(View.VISIBLE);
				tv_search.setVisibility(View.GONE);
				iv_search_clear.setVisibility(View.GONE);
			}

		}
		
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean alreadyDealWith = false;
		// Back first closes an open history pop-up and consumes the key; only otherwise does the
		// activity handle it.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(popWindow.searchPopWindowisShowing()){
				popWindow.dismissSearchPopWindow();
				alreadyDealWith = true;
			}
		}
		if(!alreadyDealWith){
			alreadyDealWith = super.onKeyDown(keyCode, event);
		}
		return alreadyDealWith;
	}

	private class HotWordCallBack implements com.evraren.player.client.Callback<HotwordRst> {

		@Override
		public void onSuccess(HotwordRst t) {
			L.i(TAG, "SearchCallBack:  success");
			loading_view.setVisibility(View.GONE);
			// Only a result equal to SUCCESS with a non-null skList is appended to mHotWords and
			// pushed to the grid; other result codes show a failure toast.
			if (t.result == SUCCESS) {
				if (t != null && t.sks != null && t.sks.skList != null) {
					List<HotwordRst.Sk> skList = t.sks.skList;
					if (skList == null) {
						L.i(TAG, "SearchCallBack: skList is null!");

					} else {
						L.i(TAG, "SearchCallBack:  skList size:" + skList.size());
						mHotWords.addAll(skList);
						mSearchAdapter.notifyDataSetChanged();
					}
				}
			} else {
				FoneUtil.showToast(mContext, "数据获取失败");
			}

		}

		@Override
		public void onFailure(com.evraren.player.client.Error error) {
			// The loading view is hidden on both paths; network errors get a timeout toast, other
			// errors a generic one.
			loading_view.setVisibility(View.GONE);
			L.i(TAG, "SearchCallBack:  error.status:" + error.getStatus());
			L.i(TAG, "SearchCallBack:  error.reason:" + error.getReason());
			if (error.isNetworkError()) {
				FoneUtil.showToast(mContext, "网络超时,请稍后重试");
			} else {
				FoneUtil.showToast(mContext, "数据获取失败");
			}
		}

	}

}
