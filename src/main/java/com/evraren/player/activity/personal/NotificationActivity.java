/*
 * Shows stored notifications and messages on up to two ViewPager pages, each an XListView filled
 * from StorageModule ten entries at a time, and lets the user open, mark as read, select and
 * delete entries. onCreate reads which pages to show from shared preferences, builds the views and
 * adapters in initView, then fills both lists in initData. The adapters, the item listeners and
 * the load methods all share the same two list objects, which are cleared and refilled but never
 * replaced. A one-element deleteModeList, shared with both adapters, carries the delete-mode flag,
 * while mViewMode, mCurrentViewID and hasSelectedAll track the mode, the current page and the
 * select-all state for the title button, the bottom delete bar and the back key. Tapping an entry
 * outside delete mode marks it read and routes it by its external type to a player, web page,
 * download, feedback or purchased-video screen.
 */
package com.evraren.player.activity.personal;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evraren.player.ApplicationManage;
import com.evraren.player.R;
import com.evraren.player.activity.BaseActivity;
import com.evraren.player.activity.main.MainTabActivity;
import com.evraren.player.activity.main.SplashActivity;
import com.evraren.player.activity.personal.adapter.MessageAdapter;
import com.evraren.player.activity.personal.adapter.NotificationAdapter;
import com.evraren.player.activity.personal.adapter.NotifyPagerAdapter;
import com.evraren.player.client.Reporter;
import com.evraren.player.client.Request;
import com.evraren.player.entity.Download;
import com.evraren.player.entity.NotificationBean;
import com.evraren.player.play.PlayerAction;
import com.evraren.player.play.WebPlayerFrom;
import com.evraren.player.storage.SharedPreferenceModule;
import com.evraren.player.storage.StorageModule;
import com.evraren.player.util.ActivityQueue;
import com.evraren.player.util.FoneUtil;
import com.evraren.player.util.L;
import com.evraren.player.util.Notice2Online;
import com.evraren.player.util.ScreenUtil;
import com.evraren.player.view.PagerSlidingTabStrip;
import com.evraren.player.widget.xlistview.XListView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 *
 * 消息界面Activity
 */
public class NotificationActivity extends BaseActivity implements XListView.IXListViewListener, View.OnClickListener{
    private static String TAG = "NotificationActivity";
    /**
     * Values of a bean's external type, matched in change2OtherView to pick where a tapped entry
     * leads.
     */
    private static final int FULLSCREEN=0;
    private static final int DETAILVIEW=1;
    private static final int POSTERVIEW=2;
    private static final int WAP=3;
    private static final int DOWNLOADSOFT=4;
    private static final int FEEPAGE=5;
    private static final int FEEDBACKTYPE=6;
    private static final int PROGRAM=7;
    private static final int WEBVIEW=8;
    private static final int FEEDBACK=9;
    private static final int NOTIFITIONVIEW=10;
    private static final int PAYEDVIDEO = 11;
    //notification mode
    public static boolean isManageMode = false;
    /**
     * Values of mViewMode. DELETE_MODE sets the shared deleteModeList flag and shows the bottom
     * delete bar; NORMAL_MODE opens entries on tap.
     */
    public static final int NORMAL_MODE = 1;
    public static final int DELETE_MODE = 2;



    /**
     * Read from the launching intent in initData; finish uses it to decide whether to start
     * SplashActivity.
     */
    private boolean isfromNotification;//如果是从通知栏跳过来的
    /**
     * Only the value 1 has an effect: it selects the message page when both pages exist.
     */
    private int notificationType;           //从通知栏传过来的通知类型信息

    //viewpager cantainer
    private List<View> viewList = new ArrayList<>();
    //viewpager每页标题的list
    private List<String> mTitleData = new ArrayList<>();
    private LayoutInflater lf;

    private NotifyPagerAdapter pagerAdapter;
    private PagerSlidingTabStrip tabs;
    private ViewPager mViewPager;
    private MyPagerChangeListener mPagerListener;

    private TextView mTitleTv;
    private Button mRightBt;
    private Button mLeftBt;
    /**
     * Container of the tab strip, hidden when only one page is shown.
     */
    private View tabs_rl;
    private LinearLayout mDeleteView;//删除时的按钮集合
    private Button mSelectAllBt;//全选按钮
    private Button mDeleteBt;//删除操作按钮
    private XListView NotificationListView;
    private View notification_view;
    private XListView MessageListView;
    private View message_view;

    /**
     * These two lists are the same objects that the adapters and item listeners hold, so they are
     * only cleared and appended to, never reassigned.
     */
    private List<NotificationBean> mMessageList;//消息列表
    private MessageAdapter mMessageAdapter;
    private List<NotificationBean> mNotificationList;//通知列表
    private NotificationAdapter mNotificationAdapter;

    /**
     * Holds a single flag at index 0 and is passed to both adapters. The mode-change methods flip
     * it with set(0, ...), so the entry added in onCreate must exist first.
     */
    public List<Boolean> deleteModeList = new ArrayList<>();//记录删除模式状态的List

    private Context mContext;

    //listview item listener
    private NotificationItemListener mNotificationListener;
    private NotificationItemListener mMessageListener;
    private ImageView newMessageIcon;

    /**
     * Built in initAnimation. The hide animation's end listener sets the bar GONE, which the
     * mode-change methods check before animating the bar out.
     */
    private Animation mHiddenButtomAction,mShowFromButtomAction;//删除view 按钮的显示和隐藏动画

    /**
     * Shared by both pages; switching pages forces it back to NORMAL_MODE.
     */
    public int mViewMode= NORMAL_MODE;// 页面模式(正常模式/删除模式)
    /**
     * onPageSelected writes the pager position here. initView sets MESSAGE_VIEW when only the
     * message page is shown.
     */
    private int mCurrentViewID = NOTIFICATION_VIEW;//通知或消息页  0 ---> 通知 1--->消息
    private static final int NOTIFICATION_VIEW = 0;
    private static final int MESSAGE_VIEW = 1;
    /**
     * Flipped by the select-all button and recomputed by item taps in delete mode; reset to false
     * whenever delete mode is entered.
     */
    private boolean hasSelectedAll;//全选标志


    /**
     * Overwritten in onCreate from the notification_showType preference; any value other than 0 or
     * 1 shows both pages.
     */
    public int showtype = 2;//0--只显示通知 1--只显示消息  2--显示通知和消息

    /**消息通知Activity的生命周期和初始化部分**/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.personal_notification_view);
        mContext = this.getApplicationContext();
        // Seeds index 0 of the shared flag list with the static isManageMode before any adapter
        // reads it.
        deleteModeList.add(isManageMode);//添加默认的非删除模式
        // Mode 0 is Context.MODE_PRIVATE. A missing key yields 2, which shows both pages.
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("notificationService", 0);
        showtype = sharedPreferences.getInt("notification_showType",2);
        // initView must run first, because initData uses the pager, the list views and the
        // adapters it creates.
        initView();
        initData();
    }

    private void initView() {

        mLeftBt = (Button) findViewById(R.id.common_title_left_bt);
        mRightBt = (Button) findViewById(R.id.common_title_right_bt);
        mTitleTv = (TextView) findViewById(R.id.common_title_text_tv);
        mDeleteView = (LinearLayout) findViewById(R.id.notify_delete_ll);
        mSelectAllBt = (Button) findViewById(R.id.notify_select_all_bt);
        mDeleteBt = (Button) findViewById(R.id.notify_delete_bt);
        newMessageIcon = (ImageView) findViewById(R.id.iv_new_message_icon);
        tabs_rl = findViewById(R.id.tabs_rl);

        mLeftBt.setText("消息通知");
        mRightBt.setText("删除");
        mTitleTv.setVisibility(View.GONE);
        // The right button's listener is set here and later removed or restored by
        // initTitleDeleteBtn, depending on whether the current list has entries.
        mRightBt.setOnClickListener(this);
        mLeftBt.setOnClickListener(this);
        mSelectAllBt.setOnClickListener(this);
        mDeleteBt.setOnClickListener(this);

        getLayoutInflater();
        // Both page views are inflated from the same layout with the application context, so each
        // page holds its own pager_item_lv list.
        lf = LayoutInflater.from(mContext);

        //let's initialize the view of viewpager layout

        notification_view = lf.inflate(R.layout.personal_notify_viewpager_item, null);
        message_view=lf.inflate(R.layout.personal_notify_viewpager_item, null);

        // Picks which page views go into the pager. With a single page, that page sits at pager
        // position 0 whatever its view ID; for example, showtype 1 adds only message_view and sets
        // mCurrentViewID to MESSAGE_VIEW.
        switch (showtype)
        {
            case 0:
                mCurrentViewID = NOTIFICATION_VIEW;
                viewList.add(notification_view);
                break;
            case 1:
                mCurrentViewID = MESSAGE_VIEW;
                viewList.add(message_view);
                break;
            default:
                viewList.add(notification_view);
                viewList.add(message_view);
                break;
        }


        mViewPager = (ViewPager) findViewById(R.id.cache_viewpager);

        // Titles are filled before the adapter is built, because the adapter receives this same
        // title list.
        initNotifyTitle();

        pagerAdapter = new NotifyPagerAdapter(viewList,mTitleData);
        mViewPager.setAdapter(pagerAdapter);

        //initialize viewpager tab
        tabs = (PagerSlidingTabStrip)findViewById(R.id.tabs);
        tabs.setTypeface(null, Typeface.NORMAL);
        tabs.setViewPager(mViewPager);// tabstrip与viewtpager进行关联
        mPagerListener = new MyPagerChangeListener();
        tabs.setOnPageChangeListener(mPagerListener);

        tabs.setTabWidthPx(getResources().getDisplayMetrics().widthPixels/2);// 设置宽度各为屏幕宽度的一半
        // Converts 2 dp to pixels for the current density, for example 6 px at density 3.0.
        final int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources()
                .getDisplayMetrics());
        mViewPager.setPageMargin(pageMargin);//设置page之间的间距

        tabs.setTextSize(ScreenUtil.dp2px(15));//调整字体大小
        tabs.setTextSelectedColor(getResources().getColor(R.color.video_info_tab_line));


        // The tab strip is hidden for showtype 0 or 1, because only one page is present then.
        if (showtype != 2)
        {
            tabs_rl.setVisibility(View.GONE);
        }



        // Each list view is looked up inside its own page view rather than in the activity layout,
        // since both pages share the same id.
        NotificationListView = (XListView) notification_view.findViewById(R.id.pager_item_lv);
        MessageListView = (XListView) message_view.findViewById(R.id.pager_item_lv);

        mNotificationList = new ArrayList<NotificationBean>();
        mMessageList  = new ArrayList<NotificationBean>();

        // Each listener keeps a reference to its list, so later clears and appends are visible to
        // it without creating a new listener.
        mNotificationListener = new NotificationItemListener(mNotificationList);
        mMessageListener = new NotificationItemListener(mMessageList);
        NotificationListView.setOnItemClickListener(mNotificationListener);
        MessageListView.setOnItemClickListener(mMessageListener);
        // Both adapters receive deleteModeList, so a single set(0, ...) followed by
        // notifyDataSetChanged switches either page's delete-mode display.
        mNotificationAdapter = new NotificationAdapter(mContext, mNotificationList,deleteModeList);
        NotificationListView.setAdapter(mNotificationAdapter);
        mMessageAdapter = new MessageAdapter(mContext,mMessageList,deleteModeList);
        MessageListView.setAdapter(mMessageAdapter);

        // Pull-to-refresh is off and load-more is on here; initData then turns load-more off for
        // any list shorter than one page.
        NotificationListView.setPullRefreshEnable(false);
        NotificationListView.setPullLoadEnable(true);
        NotificationListView.setEnableDragLoadMore(true);
        NotificationListView.setXListViewListener(this);

        MessageListView.setPullRefreshEnable(false);
        MessageListView.setPullLoadEnable(true);
        MessageListView.setEnableDragLoadMore(true);
        MessageListView.setXListViewListener(this);


        pagerAdapter.notifyDataSetChanged();//适配器初始化完成

        // The delete bar animations are built last; they are started only from the mode-change
        // methods.
        initAnimation();
    }


    /*
	 * 初始化每页界面标题
	 */
    private void initNotifyTitle(){
        // Clears the list before adding so the titles are never duplicated; both titles are added
        // whatever showtype is.
        mTitleData.removeAll(mTitleData);
        mTitleData.add("通知");
        mTitleData.add("消息");
    }

    /**
     * 初始化数据
     */
    private void initData(){
        Intent intent = getIntent();
        // Defaults to false when the launching intent does not carry the extra.
        isfromNotification = intent.getBooleanExtra("from_notification",false);
        L.v(TAG, " initData isfromNotification : " + isfromNotification);

        if(isfromNotification){
            notificationType = intent.getIntExtra("notification_type",0);
            L.v(TAG, " initData notificationType : " + notificationType);
            // Type 1 jumps to the message page only when both pages are present, and hides the
            // new-message badge because the user lands directly on the messages.
            if(notificationType==1&&viewList.size()==2){
                mViewPager.setCurrentItem(1);
                newMessageIcon.setVisibility(View.GONE);
            }
        }
        //初始化通知列表数据
        mNotificationList.clear();
        mMessageList.clear();
        // First page of each kind: the flag true, anchor id 0 and a page size of 10; the second
        // argument selects 0 for notifications and 1 for messages.
        List<NotificationBean> allNotificationBeanList =StorageModule.getInstance().getNotificationList(true,0,0,10);
        if(allNotificationBeanList!=null){
            mNotificationList.addAll(allNotificationBeanList);
        }
//初始化消息列表数据
        List<NotificationBean> allMessageBeanList =StorageModule.getInstance().getNotificationList(true,1,0,10);
        if(allMessageBeanList!=null){
            mMessageList.addAll(allMessageBeanList);
        }
        mNotificationAdapter.notifyDataSetChanged();
        mMessageAdapter.notifyDataSetChanged();
        // A first page shorter than 10 entries disables load-more. For example, 7 entries turn it
        // off, while exactly 10 keep it on because another page may follow.
        if(mNotificationList.size()<10){
            NotificationListView.setPullLoadEnable(false);
            NotificationListView.setEnableDragLoadMore(false);
        }else{
            NotificationListView.setPullLoadEnable(true);
            NotificationListView.setEnableDragLoadMore(true);
        }

        if(mMessageList.size()<10){
            MessageListView.setPullLoadEnable(false);
            MessageListView.setEnableDragLoadMore(false);
        }else{
            MessageListView.setPullLoadEnable(true);
            MessageListView.setEnableDragLoadMore(true);
        }

        //初始化标题栏的删除按钮状态
        initTitleDeleteBtn();

        // The badge needs all three conditions: a non-empty message list, an unread newest message
        // at index 0, and the NEWNOTIFICATION flag, which onPause clears.
        boolean hasNewNotification = SharedPreferenceModule.getInstance().getBoolean(MainTabActivity.NEWNOTIFICATION,false);
        if(mMessageList!=null&&mMessageList.size()>0&&!mMessageList.get(0).getNotificationIsRead()&&hasNewNotification){
            newMessageIcon.setVisibility(View.VISIBLE);
        }

    }

    /**
     * 初始化标题栏删除按钮的状态
     */
    private void initTitleDeleteBtn(){
        int unClickColor = Color.GRAY;
        int clickColor = mContext.getResources().getColor(R.color.notification_title_delete_color);

        // Only the list of the page in view decides the button state. The listener is removed as
        // well as clicking disabled, so a gray button does nothing.
        if(mCurrentViewID==NOTIFICATION_VIEW){
            if(mNotificationList.size()>0){
                mRightBt.setClickable(true);
                mRightBt.setOnClickListener(this);
                mRightBt.setTextColor(clickColor);
            }else{
                mRightBt.setClickable(false);
                mRightBt.setOnClickListener(null);
                mRightBt.setTextColor(unClickColor);
            }

        }else if(mCurrentViewID==MESSAGE_VIEW){
            //判断消息列表是否有数据 有的话点亮删除的，;否则置灰
            if(mMessageList.size()>0){
                mRightBt.setClickable(true);
                mRightBt.setOnClickListener(this);
                mRightBt.setTextColor(clickColor);
            }else{
                mRightBt.setClickable(false);
                mRightBt.setOnClickListener(null);
                mRightBt.setTextColor(unClickColor);
            }

        }
    }

    /**消息通知界面底部和核心部分的刷新and加载更多**/
    /**
     *
     * @param type  0-----Notification
     *              1-----Message
     */
    public void refreshData(int type){
        // Newer entries are fetched with the flag true and the first entry's id as anchor, then
        // inserted at index 0 so they stay ahead of older ones. An empty list falls back to the
        // first page with anchor 0.
        if(type==MESSAGE_VIEW){
            if(mMessageList.size()>0){
                NotificationBean bean = mMessageList.get(0);
                List<NotificationBean> allMessageBeanList =StorageModule.getInstance().getNotificationList(true,1,bean.getNotificationId(),10);
                if(allMessageBeanList!=null){
                    mMessageList.addAll(0,allMessageBeanList);
                }
            }else{
                List<NotificationBean> allMessageBeanList =StorageModule.getInstance().getNotificationList(true,1,0,10);
                if(allMessageBeanList!=null){
                    mMessageList.addAll(0,allMessageBeanList);
                }
            }
            mMessageAdapter.notifyDataSetChanged();
        }else if(type==NOTIFICATION_VIEW){
            if(mNotificationList.size()>0){
                NotificationBean bean = mNotificationList.get(0);
                List<NotificationBean> allNotificationBeanList =StorageModule.getInstance().getNotificationList(true,0,bean.getNotificationId(),10);
                if(allNotificationBeanList!=null){
                    mNotificationList.addAll(0,allNotificationBeanList);
                }
            }else{
                List<NotificationBean> allNotificationBeanList =StorageModule.getInstance().getNotificationList(true,0,0,10);
                if(allNotificationBeanList!=null){
                    mNotificationList.addAll(0,allNotificationBeanList);
                }
            }
            mNotificationAdapter.notifyDataSetChanged();
        }
        // Re-evaluates the title button, since a list that was empty may now have entries.
        initTitleDeleteBtn();

    }

    /**
     * Pull-to-refresh is disabled on both lists in initView, so this callback has nothing to do.
     */
    @Override
    public void onRefresh() {


    }

    @Override
    public void onLoadMore() {
        // Older entries are fetched with the flag false and the last entry's id as anchor, then
        // appended. For example, after pages of 10 and then 4, the second call appends 4 and turns
        // further loading off. An empty or null result also turns it off and shows the last-page
        // toast.
        if(mCurrentViewID==NOTIFICATION_VIEW){
            if(mNotificationList.size()>0){
                NotificationBean bean = mNotificationList.get(mNotificationList.size()-1);
                List<NotificationBean> allNotificationBeanList =StorageModule.getInstance().getNotificationList(false,0,bean.getNotificationId(),10);
                // The loading footer is stopped before the result is examined, so it closes
                // whether or not entries came back.
                NotificationListView.stopLoadMore();
                if(allNotificationBeanList!=null&&allNotificationBeanList.size()>0){

                    if(allNotificationBeanList.size()<10){
                        NotificationListView.setPullLoadEnable(false);
                        NotificationListView.setEnableDragLoadMore(false);
                    }
                    mNotificationList.addAll(allNotificationBeanList);
                    mNotificationAdapter.notifyDataSetChanged();
                }else{
                    NotificationListView.setPullLoadEnable(false);
                    NotificationListView.setEnableDragLoadMore(false);
                    FoneUtil.showToast(mContext, "已经到最后一页了");
                }
            }
        }else if(mCurrentViewID==MESSAGE_VIEW){
            if(mMessageList.size()>0){
                NotificationBean bean = mMessageList.get(mMessageList.size()-1);
                List<NotificationBean> allMessageBeanList =StorageModule.getInstance().getNotificationList(false,1,bean.getNotificationId(),10);
                MessageListView.stopLoadMore();
                if(allMessageBeanList!=null&&allMessageBeanList.size()>0){
                    if(allMessageBeanList.size()<10){
                        MessageListView.setPullLoadEnable(false);
                        MessageListView.setEnableDragLoadMore(false);
                    }
                    mMessageList.addAll(allMessageBeanList);
                    mMessageAdapter.notifyDataSetChanged();
                }else{
                    MessageListView.setPullLoadEnable(false);
                    MessageListView.setEnableDragLoadMore(false);
                    FoneUtil.showToast(mContext, "已经到最后一页了");
                }

            }
        }
        initTitleDeleteBtn();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_title_left_bt:
                finish();
                break;
            // Toggles between the two modes for whichever page is current. The mode value is
            // shared, and the view change uses that page's adapter.
            case R.id.common_title_right_bt:
                if(mCurrentViewID==NOTIFICATION_VIEW){
                    if(mViewMode == NORMAL_MODE){
                        mViewMode = DELETE_MODE;
                        changeNotificationViewMode(mViewMode);
                    }else if(mViewMode == DELETE_MODE){
                        mViewMode = NORMAL_MODE;
                        changeNotificationViewMode(mViewMode);
                    }
                }else if(mCurrentViewID==MESSAGE_VIEW){
                    if(mViewMode == NORMAL_MODE){
                        mViewMode = DELETE_MODE;
                        changeMessageViewMode(mViewMode);
                    }else if(mViewMode == DELETE_MODE){
                        mViewMode = NORMAL_MODE;
                        changeMessageViewMode(mViewMode);
                    }
                }
                break;
            case R.id.notify_select_all_bt:
                // Flipped before doSelectAll reads it, so successive presses alternate between
                // selecting and clearing every entry of the current page.
                hasSelectedAll = hasSelectedAll?false:true;
                L.i(TAG, "hasSelectedAll:"+hasSelectedAll);
                if(mCurrentViewID==NOTIFICATION_VIEW) {
                    doSelectAll(mCurrentViewID,mNotificationList);
                }else {
                    doSelectAll(mCurrentViewID,mMessageList);
                }
                break;
            case R.id.notify_delete_bt:
                if(mCurrentViewID==NOTIFICATION_VIEW) {
                    doDelete(mCurrentViewID,mNotificationList);
                }else {
                    doDelete(mCurrentViewID,mMessageList);
                }
                //更新titlebar的删除按钮状态
                initTitleDeleteBtn();
                break;
        }
    }



    /**
     * 执行删除操作
     */
    private void doDelete( int ViewID,List<NotificationBean> notificationBeanList) {
        // Selected beans are collected into deleteList and removed through the iterator, which
        // lets the list shrink during the loop without a ConcurrentModificationException.
        int count = 0;
        List<NotificationBean> deleteList = new ArrayList<NotificationBean>();//删除列表
        for(Iterator<NotificationBean> it = notificationBeanList.iterator();it.hasNext();){
            NotificationBean bean = it.next();
            if(bean.isDeleteSelected()){
                count++;
                deleteList.add(bean);
                it.remove();
            }
        }

        // With nothing selected, only a toast is shown. Otherwise the removed beans are deleted
        // from storage, whose result is only logged, and the buttons are reset while delete mode
        // stays on.
        if(count<=0){
            FoneUtil.showToast(mContext, "没有选中的内容");
        }else {
            int result = StorageModule.getInstance().deleteNotificationById(deleteList);
            L.i(TAG, "doDelete","result:"+result);
            mSelectAllBt.setText("全选");
            mDeleteBt.setText("删除");
            mDeleteBt.setTextColor(this.getResources().getColor(R.color.btn_unpress_text_color));
            // The adapter is chosen from mCurrentViewID rather than the ViewID argument; the
            // onClick caller passes the same value.
            if(mCurrentViewID==NOTIFICATION_VIEW) {
                mNotificationAdapter.notifyDataSetChanged();
            }else {
                mMessageAdapter.notifyDataSetChanged();
            }
        }

    }

    /**
     * 全选操作
     * @param ViewId
     */
    public void doSelectAll( int ViewId,List<NotificationBean> mAllList){
        //全选按钮切换勾选状态
        for(int i=0;i<mAllList.size();i++){
            // Labels are set inside the loop, so an empty list leaves them unchanged. With 5
            // entries, selecting all marks all five and shows 删除(5).
            if(hasSelectedAll){
                L.i(TAG, "全部选中！");
                mDeleteBt.setTextColor(this.getResources().getColor(R.color.btn_pressed_text_color));
                mAllList.get(i).setDeleteSelected(true);
                mDeleteBt.setText("删除("+mAllList.size()+")");
                mSelectAllBt.setText("取消全选");

            }else{
                L.i(TAG, "全部未选中！");
                mAllList.get(i).setDeleteSelected(false);
                // Clearing also grays the select-all text; selecting does not recolor it.
                mSelectAllBt.setTextColor(this.getResources().getColor(R.color.btn_unpress_text_color));
                mDeleteBt.setText("删除");
                mDeleteBt.setTextColor(this.getResources().getColor(R.color.btn_unpress_text_color));
                mSelectAllBt.setText("全选");
            }
        }
        //adapter刷新
        if(mCurrentViewID==NOTIFICATION_VIEW) {
            // Only the current page's adapter is refreshed, since only its beans changed.
            mNotificationAdapter.notifyDataSetChanged();
        }else {
            mMessageAdapter.notifyDataSetChanged();
        }
    }



    /**
     * 改变当前页面的展现模式
     * @param viewMode
     */
    private void changeNotificationViewMode(int viewMode) {
        // Entering delete mode resets select-all, sets the shared flag, relabels the right button
        // to cancel and slides the bar in.
        if(viewMode == DELETE_MODE){
            hasSelectedAll = false;
            deleteModeList.set(0,true);
            mRightBt.setText("取消");
            mSelectAllBt.setText("全选");
            mDeleteView.setVisibility(View.VISIBLE);
            mDeleteView.startAnimation(mShowFromButtomAction);
            mNotificationAdapter.notifyDataSetChanged();
        }else if(viewMode == NORMAL_MODE){
            deleteModeList.set(0,false);
            mRightBt.setText("删除");
            // The hide animation runs only while the bar is not GONE. Its start listener makes the
            // bar visible, so running it on a hidden bar would flash the bar back in.
            if(mDeleteView.getVisibility() != View.GONE){
                mDeleteView.startAnimation(mHiddenButtomAction);
            }
            mNotificationAdapter.notifyDataSetChanged();
            //将原先删除记录全部置false
            for(int i=0;i<mNotificationList.size();i++){
                    // Selections are cleared so the next entry into delete mode starts with
                    // nothing checked.
                    mNotificationList.get(i).setDeleteSelected(false);
            }
            mDeleteBt.setText("删除");
            mDeleteBt.setTextColor(mContext.getResources().getColor(R.color.btn_unpress_text_color));
        }
    }

    /**
     * Same steps as changeNotificationViewMode, applied to the message list and adapter; leaving
     * delete mode here also resets the select-all label.
     */
    private void changeMessageViewMode(int viewMode) {
        if(viewMode == DELETE_MODE){
            hasSelectedAll = false;
            deleteModeList.set(0,true);
            mRightBt.setText("取消");
            mSelectAllBt.setText("全选");
            // The bar is made visible first, since an animation on a gone view never starts.
            mDeleteView.setVisibility(View.VISIBLE);
            mDeleteView.startAnimation(mShowFromButtomAction);
            mMessageAdapter.notifyDataSetChanged();
        }else if(viewMode == NORMAL_MODE){
            deleteModeList.set(0,false);
            mSelectAllBt.setText("全选");
            mRightBt.setText("删除");
            if(mDeleteView.getVisibility() != View.GONE){
                mDeleteView.startAnimation(mHiddenButtomAction);
            }
            mMessageAdapter.notifyDataSetChanged();
            //将原先删除记录全部置false
            for(int i=0;i<mMessageList.size();i++){
                    mMessageList.get(i).setDeleteSelected(false);
            }
            mDeleteBt.setText("删除");
            mDeleteBt.setTextColor(mContext.getResources().getColor(R.color.btn_unpress_text_color));

        }
    }

    /**
     * 通知/消息列表listview 的item监听器
     *
     */
    private class NotificationItemListener implements AdapterView.OnItemClickListener {

        private List<NotificationBean> list ;
        public NotificationItemListener(List<NotificationBean> list){
            this.list = list;
        }


        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // The row check box's visibility tells the two modes apart: visible means the tap
            // toggles selection, gone means the entry is opened.
            CheckBox mBox = (CheckBox) view.findViewById(R.id.notify_is_selected_cb);
            // With an empty list any position would be out of range, so taps are ignored.
            if(list.size()==0){
                return;
            }
            // The position counts a header row first, so the bean index is the position minus 1;
            // position 1 maps to list index 0.
            NotificationBean bean = list.get(position-1);
            if(mBox.getVisibility() ==View.VISIBLE){
                bean.setDeleteSelected(!bean.isDeleteSelected());
                L.i(TAG, "NotificationItemListener","bean:"+ bean.toString());
                mBox.setChecked(bean.isDeleteSelected());
                // Selections are recounted over the whole list after each toggle. For example, 3
                // of 5 selected shows 删除(3) and 全选, while 5 of 5 switches to 取消全选 and sets
                // hasSelectedAll so the next select-all press clears everything.
                int count = 0;
                for(int i=0;i<list.size();i++){
                    if(list.get(i).isDeleteSelected()){
                        count++;
                    }
                }
                if(count>0){
                    if(count==list.size()){
                        hasSelectedAll = true;
                        mSelectAllBt.setText("取消全选");
                    }else{
                        hasSelectedAll = false;
                        mSelectAllBt.setText("全选");
                    }
                    mDeleteBt.setText("删除("+count+")");
                    mDeleteBt.setTextColor(NotificationActivity.this.getResources().getColor(R.color.btn_pressed_text_color));
                }else{
                    hasSelectedAll = false;
                    mSelectAllBt.setText("全选");
                    mDeleteBt.setText("删除");
                    mDeleteBt.setTextColor(NotificationActivity.this.getResources().getColor(R.color.btn_unpress_text_color));
                }
            }else if(mBox.getVisibility()==View.GONE){
                //没读过的消息设置为已读 更改数据库 更新ui
                Reporter.logEvent(0x9000000B);
                // Only unread beans are written back. The read flag is persisted before navigating
                // away, so the entry shows as read on return.
                boolean isRead=bean.getNotificationIsRead();
                if(!isRead){
                    bean.setNotificationIsRead(true);
                    StorageModule.getInstance().updateNotificationIsRead(bean);
                    if(mCurrentViewID==NOTIFICATION_VIEW) {
                        mNotificationAdapter.notifyDataSetChanged();
                    }else if(mCurrentViewID == MESSAGE_VIEW){
                        mMessageAdapter.notifyDataSetChanged();
                    }
                }

                change2OtherView(bean);
            }
        }

        //点击后切换至其它页面
        private void change2OtherView(NotificationBean notificationBean){
            // The external type decides the target; its values are the constants declared at the
            // top of the class.
            int jumpType=notificationBean.getNotificationExternalType();

            L.v(TAG, "Notification", " jumpType : " + jumpType);

            switch (jumpType){
                case FULLSCREEN:
                    L.v(TAG, "Notification switch "," ---> FULLSCREEN");
                    // FULLSCREEN passes the bean's URL as the second URL argument with
                    // PlayerAction.FULLPLAY, while DETAILVIEW passes it as the first with
                    // PlayerAction.DETAIL.
                    FoneUtil.openOnlineVideo(NotificationActivity.this,47, PlayerAction.FULLPLAY, null, notificationBean.getNotificationUrl(), notificationBean.getNotificationDefinitionType(),null);
                    break;
                case DETAILVIEW:
                    L.v(TAG, "Notification switch "," ---> DETAILVIEW");
                    FoneUtil.openOnlineVideo(NotificationActivity.this,47,PlayerAction.DETAIL, notificationBean.getNotificationUrl(), null,notificationBean.getNotificationDefinitionType(),null);
                    break;
                case WAP:
                    L.v(TAG, "Notification switch "," ---> WAP");
                    String webUrl = notificationBean.getNotificationUrl();
                    String columnName = notificationBean.getNotificationName();
                    // The part of the server id before its first underscore becomes the column id,
                    // so 123_45 gives 123. An id with no underscore makes indexOf return -1, and
                    // substring then throws.
                    String cid2web = notificationBean.getNotificationServerId().substring(0,
                            notificationBean.getNotificationServerId().indexOf("_"));
                    Notice2Online.startActivity(NotificationActivity.this, false, webUrl, columnName,cid2web,-1);
                    break;
                case DOWNLOADSOFT:
                    L.v(TAG, "Notification switch "," ---> DOWNLOADSOFT");
                    // The current cipher from Request is appended to the bean's URL with a leading
                    // &.
                    String downloadUrl = notificationBean.getNotificationUrl()+"&cipher="+ Request.getInstance().getCipher();
                    String downloadTitle =  notificationBean.getNotificationName();
                    L.v(TAG, "DOWNLOADSOFT"," downloadUrl : "+downloadUrl);
                    // The download shows a running notification, installs when finished, toasts on
                    // error and is not speed-limited; it is handed to
                    // StorageModule.addFileDownload.
                    Download download = new Download();
                    download.setDownloadIsShowRunningNotification(true);
                    download.setDownloadUrl(downloadUrl);
                    download.setDownloadFileName(downloadTitle);
                    download.setDownloadNotification(ApplicationManage.getGlobalContext());
                    download.setDownloadIsInstall(true);
                    download.setDownloadIsErrorToast(true);
                    download.setDownloadIsLimitSpeed(false);
                    download.setDownloadType(2);
                    StorageModule.getInstance().addFileDownload(download);
                    break;
                case FEEPAGE:
                    // This type only logs.
                    L.v(TAG, "Notification switch "," ---> FEEPAGE");

                    break;
                case PROGRAM:
                    L.v(TAG, "Notification switch "," ---> PROGRAM");
                    String columnUrl = notificationBean.getNotificationUrl();
                    String Name = notificationBean.getNotificationName();
                    String cid2program = notificationBean.getNotificationServerId().substring(0,
                            notificationBean.getNotificationServerId().indexOf("_"));
                    // Same server-id rule as WAP; the true flag is the only difference in the
                    // call.
                    Notice2Online.startActivity(NotificationActivity.this, true, columnUrl, Name,cid2program,-1);

                    break;
                case WEBVIEW:
                    L.v(TAG, "Notification switch "," ---> WEBVIEW");

                    // The bean's play-button flag is passed as 1 or 0.
                    FoneUtil.open3rdPlayer(NotificationActivity.this, WebPlayerFrom.NOTIFICATION_IN,notificationBean.getNotificationExternalUrl(),
                            notificationBean.getNotificationUrl(),null, notificationBean.getNotificationIsShowPlayButton()?1:0,notificationBean.getNotificationShareUrl(),notificationBean.getNotificationImageUrl(),false);

                    break;
                case FEEDBACK:
                    L.v(TAG, "Notification switch "," ---> FEEDBACK");
                    // The bean is sent under the key notifcation_info, and a reader must use that
                    // exact spelling.
                    Intent notificationIntent = new Intent(mContext,NotifyFeedBackActivity.class);
                    notificationIntent.putExtra("notifcation_info",notificationBean);
                    startActivity(notificationIntent);

                    break;
                case PAYEDVIDEO:
                    Intent i = new Intent(mContext, HaveBuyVideoActivity.class);
                    startActivity(i);
                    break;
                // Types with no case here, such as POSTERVIEW, FEEDBACKTYPE and NOTIFITIONVIEW,
                // end up here and only log.
                default:
                    L.v(TAG, "Notification switch "," ---> other ");

                    break;
            }
        }
    }

    private class MyPagerChangeListener implements ViewPager.OnPageChangeListener{

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // The position is used as the view ID directly, so with both pages present 0 is the
            // notification page and 1 the message page. Delete mode is dropped on every page
            // change: the page being left has its mode reset, which hides the delete bar and
            // clears its selections.
            mCurrentViewID = position;
            mViewMode = NORMAL_MODE;
            if(mCurrentViewID == NOTIFICATION_VIEW){
                Reporter.logEvent(0xA0000017);//点击进入通知界面
                changeMessageViewMode(mViewMode);
            }else {
                // Showing the message page counts as seeing the new messages, so the badge is
                // hidden.
                if(newMessageIcon.getVisibility()==View.VISIBLE){
                    newMessageIcon.setVisibility(View.GONE);
                }
                Reporter.logEvent(0xA0000019);//点击进入消息界面
                changeNotificationViewMode(mViewMode);
            }
            initTitleDeleteBtn();
        }

    }

    /**
     * 初始化动画
     */
    public void initAnimation() {

        // Slides the bar up over 200 ms from one of its own heights below its place into its
        // place; the hide animation does the reverse.
        mShowFromButtomAction = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        mShowFromButtomAction.setDuration(200);

        mHiddenButtomAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, 1.0f);
        mHiddenButtomAction.setDuration(200);

        mHiddenButtomAction.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
                mDeleteView.setVisibility(View.VISIBLE);

            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                // Setting GONE at the end keeps the bar hidden once the translation finishes.
                mDeleteView.setVisibility(View.GONE);
            }

        });

        mShowFromButtomAction.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
                mDeleteView.setVisibility(View.VISIBLE);
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                mDeleteView.setVisibility(View.VISIBLE);

            }

        });
    }

    @Override
    public  void finish() {
        // When the screen was opened from a status-bar notification and ActivityQueue reports at
        // most one activity, SplashActivity is started before closing, so the app comes up through
        // its splash screen.
        if(isfromNotification&&ActivityQueue.getSize()<= 1){
			Intent i = new Intent(this,SplashActivity.class);
			startActivity(i);
		}
        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Views and adapter data are released after super.onDestroy. viewList is set to null, so
        // nothing may use it after this point.
        mViewPager.removeAllViewsInLayout();
        NotificationListView.removeAllViewsInLayout();
        MessageListView.removeAllViewsInLayout();
        pagerAdapter.removeData();
        pagerAdapter = null;
        viewList.clear();
        viewList = null;
        System.gc();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back in delete mode leaves delete mode for the current page and is consumed by returning
        // true; any other key, or back in normal mode, gets the default handling.
        if(keyCode == KeyEvent.KEYCODE_BACK&&mViewMode==DELETE_MODE){
            mViewMode = NORMAL_MODE;
            if(mCurrentViewID == NOTIFICATION_VIEW){
                changeNotificationViewMode(mViewMode);
            }else {
                changeMessageViewMode(mViewMode);
            }
            return true;
        }else{
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clearing NEWNOTIFICATION means initData will not show the badge on a later opening until
        // the flag is set again.
        SharedPreferenceModule.getInstance().setBoolean(MainTabActivity.NEWNOTIFICATION,false);
    }
}
