/*
 * Shows the online section as a swipeable pager of channel tabs, with a drag-and-drop editor for
 * choosing and ordering the channels. initTabs merges the server's channel list (kept in
 * ApplicationManage) with the channels saved in StorageModule into channelList, which feeds the
 * editor, and tabsList, which feeds the pager. A fixed head label always sits first and a fixed
 * foot label always sits last in the tabs. When the editor closes, updataTabs reads the drag order
 * and check marks back, saves them locally, sends them to the server if the user is logged in, and
 * rebuilds the pager. A login request made after the activity is created refreshes the server list
 * and rebuilds both lists through UpdateColumnCallback.
 */
package com.evraren.player.online.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.evraren.player.ApplicationManage;
import com.evraren.player.R;
import com.evraren.player.activity.BaseFragment;
import com.evraren.player.activity.search.SearchActivity;
import com.evraren.player.client.Callback;
import com.evraren.player.client.LoginRst;
import com.evraren.player.client.Reporter;
import com.evraren.player.client.Request;
import com.evraren.player.client.Rst;
import com.evraren.player.entity.CustomChannel;
import com.evraren.player.entity.LabelInfo;
import com.evraren.player.entity.LabelListlInfo;
import com.evraren.player.entity.MnsetInfo;
import com.evraren.player.online.activity.EveryoneWatchActivity;
import com.evraren.player.online.adapter.ChannelAdapter;
import com.evraren.player.online.adapter.OnlineAdapter;
import com.evraren.player.sns.UserInfoManager;
import com.evraren.player.storage.StorageModule;
import com.evraren.player.util.L;
import com.evraren.player.util.ScreenUtil;
import com.evraren.player.view.PagerSlidingTabStrip;
import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;
import java.util.List;

public class OnlineFragment extends BaseFragment{
	private TextView titleText;
	private CheckBox moreCheckBox;
	private PagerSlidingTabStrip tabs;
	private ViewPager pager;
	private ImageView mHotIcon;
	private ImageView mCommonTopSearchIcon;
	private OnlineAdapter adapter;
	private DragSortListView dragList;
	private ChannelAdapter channelAdapter;
	private CheckBox hideCheckBox;
	/**
	 * Inflated once and kept across onDestroyView, so later onCreateView calls reuse the same view
	 * tree.
	 */
	private View mView;
	private TextView tabsbg;
	
	private static final String TAG = "OnlineFragment";
	
	/**
	 * The labels shown as pager pages: entries with isshow "1", with headInfo first and footInfo
	 * last.
	 */
	private List<LabelInfo> tabsList = new ArrayList<LabelInfo>();
	/**
	 * Every channel shown in the editor, shown or hidden, with headInfo at index 0 and no
	 * footInfo.
	 */
	private List<LabelInfo> channelList = new ArrayList<LabelInfo>();
	/**
	 * Both fixed labels have custom "0" and isshow "1", so updataTabs never changes their
	 * visibility.
	 */
	LabelInfo headInfo = new LabelInfo("", "全网热点", "100", "", "0", "1", "0");
	LabelInfo footInfo = new LabelInfo("", "软件推荐", "200", "", "0", "1", "0");
	
	public static OnlineFragment newInstance() {// 静态工厂方法
		OnlineFragment f = new OnlineFragment();
		return f;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A View can have only one parent, so the cached view is detached from the container it
		// was in before it is returned again.
		if(mView == null){
			mView = inflater.inflate(R.layout.fragment_online, container, false);
		}
		ViewGroup parent = (ViewGroup)mView.getParent();
		if(parent != null){
			parent.removeView(mView);
		}
		// Built while mView is off the window, so the pager adds its pages (in the activity's
		// FragmentManager) on its first layout, not inside the transaction showing this fragment.
		initView();
		return mView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.i("onActivityCreated", "onActivityCreated login");
		// The reply replaces the app-wide channel list and rebuilds the tabs if this fragment is
		// still alive.
		Request.getInstance().login(2, new UpdateColumnCallback());
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// support-v4 r7 has no child FragmentManager: the pages sit in the activity's one, so they
		// leave with this tab. saveState names each live page; the removal runs right after the
		// transaction under way. When the activity ends, its FragmentManager ends them itself.
		Bundle pages = isRemoving() ? (Bundle) adapter.saveState() : null;
		// Only keys beginning with "f" are looked up as fragments through getFragment; any other
		// key in the bundle is left alone.
		if (pages != null) {
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			for (String key : pages.keySet()) {
				if (key.startsWith("f")) {
					ft.remove(getFragmentManager().getFragment(pages, key));
				}
			}
			ft.commitAllowingStateLoss();
		}
	}
	
	private void initView() {
		// Must run before the views below are set up, because titleText reads tabsList.get(0),
		// which initTabs always fills with headInfo.
		initTabs(ApplicationManage.getAplicationManageInstance().labelList, StorageModule.getInstance().getCustomChannelList());
		initChannel();
		TextView tv = (TextView) mView.findViewById(R.id.appText);
		tv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// setChecked also fires CheckListener for hideTab, and it applies the same
				// visibility change again.
				if(hideCheckBox.isChecked()){
					hideCheckBox.setChecked(false);
					tabs.setVisibility(View.VISIBLE);
					moreCheckBox.setVisibility(View.VISIBLE);
				}else{
					hideCheckBox.setChecked(true);
					tabs.setVisibility(View.GONE);
					moreCheckBox.setVisibility(View.GONE);
				}
			}
		});
		titleText = (TextView) mView.findViewById(R.id.titleText);
		titleText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (hideCheckBox.isChecked()) {
					hideCheckBox.setChecked(false);
					tabs.setVisibility(View.VISIBLE);
					moreCheckBox.setVisibility(View.VISIBLE);
				} else {
					hideCheckBox.setChecked(true);
					tabs.setVisibility(View.GONE);
					moreCheckBox.setVisibility(View.GONE);
				}
			}
		});
		hideCheckBox = (CheckBox) mView.findViewById(R.id.hideTab);
		mHotIcon = (ImageView) mView.findViewById(R.id.common_top_hot_icon_iv);
		mCommonTopSearchIcon = (ImageView) mView
				.findViewById(R.id.common_top_search_icon_iv);
		tabsbg = (TextView) mView.findViewById(R.id.tabs_bg);
		mCommonTopSearchIcon.setOnClickListener(new ClickListener());;
		mHotIcon.setOnClickListener(new ClickListener());
		// Index 0 always holds headInfo, because every branch of initTabs puts it there.
		titleText.setText(tabsList.get(0).name);
		moreCheckBox = (CheckBox) mView.findViewById(R.id.moreCheckBox);
		tabs = (PagerSlidingTabStrip) mView.findViewById(R.id.tabs);
		pager = (ViewPager) mView.findViewById(R.id.pager);
		// Keeps two pages on each side of the current one alive, so nearby tabs are not rebuilt on
		// every swipe.
		pager.setOffscreenPageLimit(2);
		adapter = new OnlineAdapter(getFragmentManager(),tabsList);
		pager.setAdapter(adapter);
		// Converts 4 dip to pixels for the gap between pages, for example 12 px at a density of 3.
		int pageMargin = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
						.getDisplayMetrics());
		pager.setPageMargin(pageMargin);
		// 设置滚动条颜色资源id
		tabs.setTextColorResource(R.color.tab_unselect_color);
		tabs.setTextSelectedColorResource(R.color.tab_select_color);
		tabs.setIndicatorColorResource(R.color.tab_select_color);
		tabs.setIndicatorHeight(3);
		tabs.setUnderlineColorResource(R.color.tab_select_color);
		tabs.setUnderlineHeight(1);
		tabs.setDividerColor(Color.TRANSPARENT);
		tabs.setViewPager(pager, titleText);// 联动viewPager
		tabs.setTextSize(ScreenUtil.dp2px(15));
		// Spreads the space left after fourteen 15dp text widths over eight gaps; if the screen is
		// 1080 px and dp2px(15) gives 45, that is (1080 - 630) / 8 = 56 px.
		tabs.setTabPaddingLeftRight((ScreenUtil.getScreenWidthPix(
				getActivity()) - (ScreenUtil.dp2px(15) * 14))/8);
		tabs.setTypeface(null, 0);
		hideCheckBox.setOnCheckedChangeListener(new CheckListener());
		moreCheckBox.setOnCheckedChangeListener(new CheckListener());
	}
	
	private void initChannel(){
		dragList = (DragSortListView) mView.findViewById(R.id.more_list);
		channelAdapter = new ChannelAdapter(getActivity(), R.layout.item_more, R.id.title,
				channelList);
		dragList.setAdapter(channelAdapter);
		dragList.setDropListener(onDrop);//拖动监听
		// Multiple choice lets each row keep its own check mark, which stands for whether that
		// channel is shown as a tab.
		dragList.setChoiceMode(DragSortListView.CHOICE_MODE_MULTIPLE);
		dragList.setOnItemClickListener(new DropItemCheckListener());
		// Check marks are copied from isshow, so headInfo (isshow "1") starts checked.
		for (int i = 0; i < channelList.size(); i++) {
			if (channelList.get(i).isshow.equals("1")) {
				dragList.setItemChecked(i, true);
			} else {
				dragList.setItemChecked(i, false);
			}
		}
	}
	
	/**
	 * ListView toggles the row's check state before calling this listener, so isItemChecked
	 * already gives the new state.
	 */
	private class DropItemCheckListener implements  AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			L.v(TAG, "Drop",channelAdapter.getItem(position).name);
			// Only custom channels are reported; the last two numbers are (1, 0) when the row was
			// just checked and (0, 1) when it was just unchecked.
			if(channelAdapter.getItem(position).custom.equals("1")){
				if(dragList.isItemChecked(position)){
					Reporter.logEditChannel(channelAdapter.getItem(position).id, 1, 0);
				}else{
					Reporter.logEditChannel(channelAdapter.getItem(position).id, 0, 1);
				}
			}
			// Counts the channels that would be shown: every fixed entry (custom "0") plus each
			// checked custom one; for example 3 fixed and 2 checked custom give 5.
			int showNum = 0;
			for(int i = 0;i<channelAdapter.getCount();i++){
				LabelInfo info = channelAdapter.getItem(i);
				if(info.custom.equals("0")){
					showNum++;
				}else{
					if(dragList.isItemChecked(i)&&info.custom.equals("1")){
						showNum++;
					}
				}
			}
			L.v(TAG, "onItemClick", "-showNum-"+showNum);
		}
		
	}
	
	/**
	 * Shared by the search icon and the hot icon, and chooses the action by view id.
	 */
	private class ClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.common_top_search_icon_iv:
				Reporter.logEvent(-1610612697);
				startActivity(new Intent(getActivity(),
						SearchActivity.class));
				break;
			case R.id.common_top_hot_icon_iv:
				startActivity(new Intent(getActivity(),
						EveryoneWatchActivity.class));
				break;
			default:
				break;
			}
		}
	}
	
	private class CheckListener implements CompoundButton.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			int id = buttonView.getId();
			switch (id) {
			case R.id.moreCheckBox:
				L.v(TAG, "CheckListener",
						"- isChecked -" + isChecked);
				// Opening the editor shows the drag list and its prompt; closing it applies the
				// edits through updataTabs, so nothing is saved until the box is unchecked.
				if (isChecked) {
					Reporter.logEvent(-1610612719);
					dragList.setVisibility(View.VISIBLE);
					tabsbg.setVisibility(View.VISIBLE);
					tabsbg.setText("配置您的自定义栏目");
				} else {
					dragList.setVisibility(View.GONE);
					tabsbg.setVisibility(View.GONE);
					updataTabs();
				}
				break;
			case R.id.hideTab:
				if(isChecked){
					tabs.setVisibility(View.GONE);
					moreCheckBox.setVisibility(View.GONE);
				} else {
					tabs.setVisibility(View.VISIBLE);
					moreCheckBox.setVisibility(View.VISIBLE);
				}
				break;
			}
		}
	}

	/**
	 * Row 0 holds headInfo and must stay first, so any drag from or onto it is refused with a
	 * toast.
	 */
	private DragSortListView.DropListener onDrop = new DragSortListView.DropListener() {
		@Override
		public void drop(int from, int to) {
			L.v(TAG, "onDrop", "- from -" + from + "- to -"
					+ to);
			if(from==0||to==0){
				showShortToast("全网热点不能拖动哦！");
			}else if (from != to) {
				// Removing and then inserting shifts the rows in between; for example, moving 3 to
				// 1 puts the item at 1 and moves the old rows 1 and 2 down to 2 and 3.
				LabelInfo info = channelAdapter.getItem(from);
				channelAdapter.remove(info);
				channelAdapter.insert(info, to);
				// Moves the check marks along with the item, so each one stays on its own channel.
				dragList.moveCheckState(from, to);
			}
			
		}
	};
	
	/**
	 * 合并服务器与本地栏目，生成标签列表并保存
	 */
	private void initTabs(LabelListlInfo labelList, List<CustomChannel> dbList) {
		List<LabelInfo> localList = new ArrayList<LabelInfo>();
		List<LabelInfo> serverList = new ArrayList<LabelInfo>();
		List<LabelInfo> cacheList= new ArrayList<LabelInfo>();
		channelList.clear();
		tabsList.clear();		
		serverList.clear();
		cacheList.clear();
		// When the server sent a list, that list decides which channels exist; the saved list only
		// supplies order and visibility, and only when the user is logged out.
		if (labelList.getMnList() != null && labelList.getMnList().size() > 0) {
			L.v(TAG, "tab", "- online size() -"
					+ labelList.getMnList().size());
			// When logged in, the server's own order and isshow values are taken as they are.
			if(UserInfoManager.isLogin()){
				serverList.addAll(getServerList(labelList.getMnList()));
			}else{
				L.v(TAG, "tab", "---------------serverList------------------");
				if (dbList != null && !dbList.isEmpty()) {
					for (CustomChannel channel : dbList) {
						LabelInfo info = new LabelInfo(
								channel.getCustomChannelId(),
								channel.getCustomChannelName(),
								channel.getCustomChannelType(),
								channel.getCustomChannelUrl(),
								channel.getCustomChannelIsCustom() + "",
								channel.getCustomChannelIsShow() + "",
								channel.getCustomChannelIsNew() + "");
						localList.add(info);
						L.v(TAG, "initTabs", info.toString());
					}
					L.v(TAG, "tab", "-------------localList--------------------");
					// Server entries get isshow "0" here, so a server channel with no saved row
					// starts hidden.
					for(LoginRst.Mn mn:labelList.getMnList()){
						LabelInfo info = new LabelInfo(
								mn.id,
								mn.name,
								mn.showtype,
								mn.url,
								mn.custom,
								"0",
								mn.isnew);
						serverList.add(info);
					}
					// Walks the saved rows in their saved order. A saved id that the server still
					// has takes the server's details but keeps its saved isshow. A saved id the
					// server no longer has is dropped.
					for(int i = 0;i<localList.size();i++){
						LabelInfo info = localList.get(i);
						for(LabelInfo labelInfo:serverList){
							if(info.id.equals(labelInfo.id)){
								LabelInfo newInfo = new LabelInfo(
										info.id,
										labelInfo.name,
										labelInfo.type,
										labelInfo.url,
										labelInfo.custom,
										info.isshow,
										labelInfo.isnew);
								channelList.add(newInfo);
								cacheList.add(labelInfo);
								// Stops at the first server entry with a matching id, so a
								// duplicate server id is matched only once.
								break;
							}
						}
					}
					serverList.removeAll(cacheList);
					
				} else {
					serverList.addAll(getServerList(labelList.getMnList()));
				}
			}
			
			channelList.addAll(serverList);
			
			// Saves the merged list without headInfo, which is inserted only after saving, so the
			// stored rows stay in step with the server ids.
			List<CustomChannel> saveList = new ArrayList<CustomChannel>();
			for (LabelInfo info : channelList) {
				if (info.isshow.equals("1")) {
					tabsList.add(info);
				}
				CustomChannel channel = new CustomChannel();
				channel.setCustomChannelIsCustom(info.custom);
				channel.setCustomChannelIsNew(info.isnew);
				channel.setCustomChannelIsShow(info.isshow);
				channel.setCustomChannelName(info.name);
				channel.setCustomChannelType(info.type);
				channel.setCustomChannelUrl(info.url);
				channel.setCustomChannelId(info.id);
				saveList.add(channel);
			}
			int i = StorageModule.getInstance().addCustomChannelList(saveList);
			L.v(TAG, "initTabs", "保存数据状态：" + i);

			// The fixed labels are added last, so that neither the filter above nor the save sees
			// them.
			channelList.add(0, headInfo);
			tabsList.add(footInfo);
			tabsList.add(0, headInfo);
		} else {
			// With no server list, the tabs come only from saved rows, and nothing is written
			// back.
			if (dbList != null && !dbList.isEmpty()) {
				for (CustomChannel channel : dbList) {
					LabelInfo info = new LabelInfo(
							channel.getCustomChannelId(),
							channel.getCustomChannelName(),
							channel.getCustomChannelType(),
							channel.getCustomChannelUrl(),
							channel.getCustomChannelIsCustom() + "",
							channel.getCustomChannelIsShow() + "",
							channel.getCustomChannelIsNew() + "");
					localList.add(info);
				}
				channelList.addAll(localList);
				for (LabelInfo info : channelList) {
					L.v(TAG, "initTabs", info.toString());
					if (info.isshow.equals("1")) {
						tabsList.add(info);
					}
				}
				channelList.add(0, headInfo);
				tabsList.add(0, headInfo);
				tabsList.add(footInfo);
			} else {
				// With neither source, only the head and foot labels are shown.
				tabsList.add(0, headInfo);
				tabsList.add(footInfo);
				channelList.add(0, headInfo);
			}
		}
	}
	
	/**
	 * Turns each server entry into a LabelInfo in the same order, keeping the server's own isshow
	 * value.
	 */
	private List<LabelInfo> getServerList(List<LoginRst.Mn> mnList){
		List<LabelInfo> serverList = new ArrayList<LabelInfo>(mnList.size());
		List<Integer> custom = new ArrayList<Integer>();
		for (int i = 0; i < mnList.size(); i++) {
			LoginRst.Mn mn = mnList.get(i);
			if (mn.custom.equals("0")) {
				custom.add(i);
			} 
		}
		for (int i = 0; i < mnList.size(); i++) {
			LoginRst.Mn mn = mnList.get(i);
			if (mn.custom.equals("1")) {
				LabelInfo info = new LabelInfo(mn.id, mn.name,
						mn.showtype, mn.url, mn.custom, mn.isshow,
						mn.isnew);
					serverList.add(info);
			} else {
				LabelInfo info = new LabelInfo(mn.id, mn.name,
						mn.showtype, mn.url, mn.custom, mn.isshow,
						mn.isnew);
				serverList.add(info);
			}
		}
		return serverList;
	}
	
	private void updataTabs() {
		List<LabelInfo> reChannelList = new ArrayList<LabelInfo>();
		List<LabelInfo> reTabsList = new ArrayList<LabelInfo>();
		// Reads the rows in the editor's current order, so drag results are taken up. Custom rows
		// take isshow from their check mark, fixed rows keep theirs. The change is written onto
		// the shared LabelInfo objects.
		for(int i=0;i<channelAdapter.getCount();i++){
			LabelInfo info =channelAdapter.getItem(i);
			if(!info.custom.equals("0")){
				if(dragList.isItemChecked(i)){
					info.isshow = "1";
				}else{
					info.isshow = "0";
				}
			}
			reChannelList.add(info);
		}
		L.v(TAG, "updataTabs", "reChannelList.size ："+reChannelList.size());
		L.v(TAG, "updataTabs", "false");
		List<CustomChannel> saveList = new ArrayList<CustomChannel>();
		// Starts at 1 to skip headInfo, so it is neither saved nor sent to the server.
		for (int i=1;i<reChannelList.size();i++) {
			LabelInfo info = reChannelList.get(i);
			L.v(TAG, "updataTabs", info.toString());
			if (info.isshow.equals("1")) {
				reTabsList.add(info);
			}
			CustomChannel channel = new CustomChannel();
			channel.setCustomChannelIsCustom(info.custom);
			channel.setCustomChannelIsNew(info.isnew);
			channel.setCustomChannelIsShow(info.isshow);
			channel.setCustomChannelName(info.name);
			channel.setCustomChannelType(info.type);
			channel.setCustomChannelUrl(info.url);
			channel.setCustomChannelId(info.id);
			saveList.add(channel);
		}
		if(UserInfoManager.isLogin()){
			List<MnsetInfo> mnsetList = new ArrayList<MnsetInfo>();
			int i = 0;
			for(CustomChannel customChannel:saveList){
				MnsetInfo info = new MnsetInfo();
				info.setMnid(customChannel.getCustomChannelId());
				info.setShow(customChannel.getCustomChannelIsShow());
				// Rank is the position after headInfo is skipped, counted from 0.
				info.setRank(i+"");
				mnsetList.add(info);
				i++;
			}
			Request.getInstance().mnset(mnsetList, new ChannelCallBack());
		}
		// The local save runs whether or not the user is logged in, so the editor state outlives
		// the mnset request.
		int i = StorageModule.getInstance().addCustomChannelList(saveList);
		L.v(TAG, "updataTabs", "保存数据状态：" + i);
		// Puts the fixed labels back around the chosen tabs, the same way initTabs does.
		reTabsList.add(0, headInfo);
		reTabsList.add(footInfo);
		adapter.initData(reTabsList);
		adapter.notifyDataSetChanged();
		// Re-binding the strip makes it rebuild its tab titles from the adapter's new data.
		tabs.setViewPager(pager);
		Log.i("updataTabs", "updataTabs login");
		// Fetches the server's list again after the edit, so the app-wide label list matches what
		// was just sent.
		Request.getInstance().login(2, new SetColumnCallback());
	}
	
	private class SetColumnCallback implements Callback<LoginRst>{
		
		@Override
		public void onSuccess(LoginRst t) {
			Log.i("SetColumnCallback", "SetColumnCallback destory"+destory);
			if(t.result == 0){
				// Only the stored list in ApplicationManage is updated; the visible tabs already
				// reflect the edit.
				ApplicationManage.getAplicationManageInstance().labelList.setMnList(t.mns.mnList);
			}
		}

		@Override
		public void onFailure(com.evraren.player.client.Error error) {

		}

	}
	
	private class UpdateColumnCallback implements Callback<LoginRst>{

		@Override
		public void onSuccess(LoginRst t) {
			Log.i("UpdateColumnCallback", "UpdateColumnCallback destory"+destory);
			// Skips the rebuild once the fragment is marked destroyed, because its views and
			// adapters are no longer in use.
			if (!destory) {
				Log.i("UpdateColumnCallback", "UpdateColumnCallback result"+t.result);
				if (t.result == 0) {
					Log.i("UpdateColumnCallback", "UpdateColumnCallback isEqual");
					ApplicationManage.getAplicationManageInstance().labelList
							.setMnList(t.mns.mnList);
					// Rebuilds channelList and tabsList in place from the fresh server list and
					// the saved rows, then points the pager and the editor at them.
					initTabs(
							ApplicationManage.getAplicationManageInstance().labelList,
							StorageModule.getInstance().getCustomChannelList());
					adapter.initData(tabsList);
					adapter.notifyDataSetChanged();
					tabs.setViewPager(pager);
					//刷新自定义栏目
					initChannel();
				}
			}
		}

		@Override
		public void onFailure(com.evraren.player.client.Error error) {
		}
		
	}
	
	/**
	 * Only logs the result of the mnset request; local saving has already happened in updataTabs.
	 */
	private class ChannelCallBack implements Callback<Rst>{

		@Override
		public void onSuccess(Rst t) {
			if (!destory) {
				L.v(TAG, "updataTabs",
						"---------------onSuccess------------------"
								+ t.result);
			}
		}

		@Override
		public void onFailure(com.evraren.player.client.Error error) {
			if (!destory) {
				L.v(TAG, "updataTabs",
						"---------------onFailure------------------");
			}
		}
		
	}
	
	/**
	 * Returns false only when there are more than 9 entries and at most 9 of them would be shown
	 * (fixed ones plus shown custom ones); for example, 12 entries with 5 fixed and 3 shown custom
	 * count 8, which gives false. Any list of 9 or fewer entries gives true.
	 */
	private boolean isDefault(List<LoginRst.Mn> mnList) {
		if (mnList.size() > 9) {
			int num = 0;
			for (LoginRst.Mn mn : mnList) {
				if (mn.custom.equals("0")) {
					num++;
				} else {
					if (mn.isshow.equals("1")) {
						num++;
					}
				}
			}
			if (num <= 9) {
				return false;
			}
		}
		return true;
	}

}
