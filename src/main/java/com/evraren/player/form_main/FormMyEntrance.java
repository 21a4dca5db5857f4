/*
 * Drives the personal-space entrance screen: a header with the user's nickname and round avatar,
 * and a grid of eight focusable entrance tiles, six of which carry overlays switched by login
 * state. onCreate inflates the layout, and each onPush rebinds the tiles, sizes them, re-reads the
 * login seqid and refocuses the chosen tile; initGridWidth must run before anything indexes
 * entrances, frameLayouts or textViews. A tile click maps to a request key, which is submitted to
 * HttpRequestThreadPool with this form as listener. Successful results go out through FoneTv as
 * REQ_MAIN_FORM_MY_SPACE_DATA, and some failures fall back to rows cached by SQLO. Response and
 * image callbacks reach the views only through mHandler messages, which toggle the loading
 * indicator, show toasts or dialogs, and set the avatar bitmap.
 */
package com.evraren.player.form_main;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evraren.player.FoneTv;
import com.evraren.player.Form;
import com.evraren.player.FormMain;
import com.evraren.player.FormT;
import com.evraren.player.FormType;
import com.evraren.player.R;
import com.evraren.player.bean.Comment;
import com.evraren.player.bean.CommonBean;
import com.evraren.player.bean.Drama;
import com.evraren.player.bean.GoodBean;
import com.evraren.player.bean.NetStoreBean;
import com.evraren.player.bean.RemoteUserInfo;
import com.evraren.player.bean.UserBean;
import com.evraren.player.http.HttpRequestThreadPool;
import com.evraren.player.http.IHttpResponseListener;
import com.evraren.player.login_manager.User;
import com.evraren.player.message.Event;
import com.evraren.player.util.FoneUtility;
import com.evraren.player.util.L;
import com.evraren.player.util.SQLO;
import com.evraren.player.util.UIUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

/**
 * Registered with FormMain as parent and FormType.ONLY_TOP. It is its own listener for tile clicks
 * and focus changes, for avatar loading through Universal Image Loader, and for HTTP results.
 */
@FormT(parent = FormMain.class, type = FormType.ONLY_TOP)
public class FormMyEntrance extends Form implements View.OnClickListener,ImageLoadingListener,IHttpResponseListener,View.OnFocusChangeListener{
    
    private static final String TAG = "FormMyEntrance";
    /**
     * Handler message codes. The values 0 and 1 are also in use, for a loaded round avatar and for
     * the default avatar, so these codes must stay clear of them.
     */
    private static final int MESSAGE_LOADING_DISMISS = 404;
    private static final int MESSAGE_NO_DATA = 405;
    private static final int MESSAGE_NET_ERROR = 406;
    private static final int MESSAGE_USER_KICKED = 407;
    private static final int MESSAGE_DATA_CLEANUP = 408;
    private static final int MESSAGE_DATA_REMOVED = 409;
    /**
     * Root of the inflated layout. Every view lookup in this class goes through it, so onCreate
     * must set it before any other method runs.
     */
    private View mView;
    
    /**
     * Holds the last non-empty list read from the local cache by dispathDBDatas. After the first
     * assignment it is refilled in place rather than replaced.
     */
    private ArrayList<CommonBean> gridDatas;
    /**
     * Page number sent with every request; nothing in this class changes it from 1.
     */
    private int page = 1;
    /**
     * Created without a Looper argument, so it runs messages on the thread that constructs the
     * form. HTTP and image callbacks post here instead of touching views directly.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MESSAGE_LOADING_DISMISS:
                setLoadingVisible(false);
                break;

            case MESSAGE_NO_DATA:
                Toast.makeText(mView.getContext(), R.string.no_data, Toast.LENGTH_SHORT).show();
                break;
                
            case MESSAGE_NET_ERROR:
                Toast.makeText(mView.getContext(), R.string.net_error, Toast.LENGTH_SHORT).show();
                break;
                
            case MESSAGE_USER_KICKED:
                showKickedDialog();
                break;
                
            case MESSAGE_DATA_CLEANUP:
                Toast.makeText(mView.getContext(), R.string.data_clean_up, Toast.LENGTH_SHORT).show();
                break;
            case MESSAGE_DATA_REMOVED:
                Toast.makeText(mView.getContext(), R.string.http_errorcode_001, Toast.LENGTH_SHORT).show();
                break;

            // what 0 carries, as msg.obj, the rounded avatar built in onLoadingComplete.
            case 0:
                Bitmap bitmap = (Bitmap) msg.obj;
                headView.setImageBitmap(bitmap);    
                break;
                
            // what 1 is sent when the image loader reports completion with a null bitmap.
            case 1:
                headView.setImageResource(R.drawable.icon_space_head);
                break;
            default:
                break;
            }
        }
    };
    /**
     * Icon side length set by initGridImgWidth; updateUI uses it as the base for both the focused
     * and the unfocused icon size.
     */
    private int imgHeight;
    /**
     * Tile label size set by initGridWidth. Focus adds 15 to the label and also adds this value to
     * the icon side.
     */
    private int textSize;
    /**
     * A single LayoutParams object shared by all eight tiles, taken from the last tile and made
     * square at frameHeight.
     */
    private LinearLayout.LayoutParams frameNoFocusLP;

    /**
     * A non-null value must be a User, and its seqidNum seeds seqId; showTitleOrGuideView
     * overwrites seqId from FoneUtility on each push. Icon sizing runs here and again on every
     * push.
     */
    @Override
    public void onCreate(Context context,Object value) {
        if(value!=null){
            User user = (User) value;
            L.i(TAG, "onCreate()...user="+user.toString());
            seqId = user.seqidNum;
        }
        mView = LayoutInflater.from(context).inflate(R.layout.form_main_live_entrance, null);
        mView.findViewById(R.id.form_live_entrance_user_quit).setOnClickListener(this);
        initGridImgWidth();
    }
    
    
    /**
     * The visibility of the loading indicator also serves as the busy flag that isLoading reads,
     * so new requests stay blocked until it is hidden again.
     */
    public void setLoadingVisible(boolean showLoading) {
        mView.findViewById(R.id.form_entrance_loading).setVisibility(showLoading?View.VISIBLE:View.GONE);
    }
    
    
    
    private ImageView headView;
    private TextView headerName;
    /**
     * Login sequence id; an empty value means no user is logged in.
     */
    private String seqId;
    private int frameHeight;
    /**
     * Refreshes everything that depends on login state: it re-reads the seqid, pushes the content
     * down by 110 design units, rebuilds the header, and sets the overlays and focus target. It
     * runs on each push and after logout, so it must stay repeatable.
     */
    private void showTitleOrGuideView() {
        seqId = FoneUtility.getSeqid();
        L.i(TAG, "showTitleOrGuideView()...seqid = "+seqId);
        View topTitle = mView.findViewById(R.id.form_main_live_toptitle);
        LinearLayout mar = (LinearLayout) mView.findViewById(R.id.form_live_entrance_parent);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mar.getLayoutParams();
        lp.topMargin = UIUtil.getDesignHeight(110);
        mar.setLayoutParams(lp);
        
        
        setHeaderLayout();
        
        
        // With no seqid the six overlays are shown. Once logged in they are removed, and grid
        // index 5 (the recod tile) is picked for the focus request at the end of onPush.
        if (TextUtils.isEmpty(seqId)) {
            setEntranceEnable(true);
        }else{    
            setEntranceEnable(false);  
            selectPos = 5;
        }
    }

    
    /**
     * Sets the nickname and a square avatar frame, then loads the stored avatar URL.
     */
    private void setHeaderLayout() {
        headerName = (TextView) mView.findViewById(R.id.form_live_entrance_user_name);
        headerName.setTextSize(UIUtil.getDesignWidth(36));
        headerName.setText(FoneUtility.getNickName());
        headView = (ImageView) mView.findViewById(R.id.form_live_entrance_user_img);
        ViewGroup.LayoutParams headerimgLP = headView.getLayoutParams();
        // The avatar side follows the design scale but never drops below 150 pixels; for example,
        // a scaled value of 120 becomes 150.
        int H = UIUtil.getDesignHeight(180);
        if(H<150){
            H = 150;
        }
        // A view without layout params gets new RelativeLayout params of that size; otherwise the
        // existing params are resized in place.
        if(headerimgLP==null){
            headerimgLP = new RelativeLayout.LayoutParams(H, H);
        }else{
            headerimgLP.height = H;
            headerimgLP.width = H;
        }
        headView.setLayoutParams(headerimgLP);
        showHeaderImg(FoneUtility.getUserHeader());
        L.i(TAG, "showTitleOrGuideView()...headerWidth="+H);
    }
    
    
    /**
     * Judges by the collect overlay alone, because setEntranceEnable always switches all six
     * overlays together.
     */
    private boolean isDisEnableAboutEntrance() {
        return mView.findViewById(R.id.form_live_disenable_collect).getVisibility()==View.VISIBLE;
    }


    /**
     * true makes the six overlays visible and false removes them. The overlays belong to pay,
     * reseeding, discuss, recod, exellent and collect, which are grid indices 2 to 7 in that
     * order.
     */
    private void setEntranceEnable(boolean enable) {
        disableViews[0] = mView.findViewById(R.id.form_live_disenable_pay);
        disableViews[1] = mView.findViewById(R.id.form_live_disenable_reseeding);
        disableViews[2] = mView.findViewById(R.id.form_live_disenable_discuss);
        disableViews[3] = mView.findViewById(R.id.form_live_disenable_recod);
        disableViews[4] = mView.findViewById(R.id.form_live_disenable_exellent);
        disableViews[5] = mView.findViewById(R.id.form_live_disenable_collect);
        // All six overlays receive the first overlay's params object, so they share one size and
        // any later change to that object applies to all of them.
        FrameLayout.LayoutParams layoutParams = (android.widget.FrameLayout.LayoutParams) disableViews[0].getLayoutParams();
        disableViews[0].setLayoutParams(layoutParams);
        disableViews[1].setLayoutParams(layoutParams);
        disableViews[2].setLayoutParams(layoutParams);
        disableViews[3].setLayoutParams(layoutParams);
        disableViews[4].setLayoutParams(layoutParams);
        disableViews[5].setLayoutParams(layoutParams);
        
        
        if(enable){
            disableViews[0].setVisibility(View.VISIBLE);
            disableViews[1].setVisibility(View.VISIBLE);
            disableViews[2].setVisibility(View.VISIBLE);
            disableViews[3].setVisibility(View.VISIBLE);
            disableViews[4].setVisibility(View.VISIBLE);
            disableViews[5].setVisibility(View.VISIBLE);
        }else{
            disableViews[0].setVisibility(View.GONE);
            disableViews[1].setVisibility(View.GONE);
            disableViews[2].setVisibility(View.GONE);
            disableViews[3].setVisibility(View.GONE);
            disableViews[4].setVisibility(View.GONE);
            disableViews[5].setVisibility(View.GONE);
        }
    }


    /**
     * An empty URL shows the default avatar at once. Otherwise the image loader fetches the URL,
     * using the default avatar as stub, failure and empty-URI image, and reports back to this form
     * so onLoadingComplete can swap in a round copy.
     */
    private void showHeaderImg(String header) {
        if(TextUtils.isEmpty(header)){
            headView.setImageResource(R.drawable.icon_space_head);
        }else{
            BitmapFactory.Options op = new BitmapFactory.Options();
            // RGB_565 with a sample size of 2 decodes at half width and half height with two bytes
            // per pixel, which cuts the avatar's memory. The options object is rebuilt on every
            // call and kept in the field.
            op.inPreferredConfig = Bitmap.Config.RGB_565;
            op.outHeight =op.outWidth =UIUtil.getDesignHeight(200);
            op.inSampleSize = 2;
            options = new DisplayImageOptions.Builder()
            .showStubImage(R.drawable.icon_space_head) 
            .showImageOnFail(R.drawable.icon_space_head)
            .showImageForEmptyUri(R.drawable.icon_space_head)
            .decodingOptions(op)
            .cacheInMemory()  
            .cacheOnDisc()     
            .build();
            
            ImageLoader imageLoader = ImageLoader.getInstance();
            L.i(TAG, "showTitleOrGuideView()..HEADER_URL="+header);
            imageLoader.displayImage(header, headView, options, this);
        }
    }
    
    /**
     * Fills imgViews with the eight tile icons in grid order and gives every icon the first icon's
     * params object.
     */
    private void initGridImgWidth() {
        imgViews[0] = mView.findViewById(R.id.space_icon_visit);
        imgViews[1] = mView.findViewById(R.id.space_icon_hot);
        imgViews[2] = mView.findViewById(R.id.space_icon_pay);
        imgViews[3] = mView.findViewById(R.id.space_icon_reseeding);
        imgViews[4] = mView.findViewById(R.id.space_icon_discuss);
        imgViews[5] = mView.findViewById(R.id.space_icon_recod);
        imgViews[6] = mView.findViewById(R.id.space_icon_exellent);
        imgViews[7] = mView.findViewById(R.id.space_icon_collect);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) imgViews[0].getLayoutParams();
        // The height is copied from the layout's own width before the width is replaced. The
        // height therefore keeps the inflated value, while the width becomes 150 scaled design
        // units.
        layoutParams.height = layoutParams.width;
        
        imgHeight = UIUtil.getDesignWidth(150);
        imgHeight = layoutParams.width = imgHeight; 
        
        
        imgViews[0].setLayoutParams(layoutParams);
        imgViews[1].setLayoutParams(layoutParams);
        imgViews[2].setLayoutParams(layoutParams);
        imgViews[3].setLayoutParams(layoutParams);
        imgViews[4].setLayoutParams(layoutParams);
        imgViews[5].setLayoutParams(layoutParams);
        imgViews[6].setLayoutParams(layoutParams);
        imgViews[7].setLayoutParams(layoutParams);
    }


    /**
     * Binds the eight tiles, their inner frames and their labels into parallel arrays indexed by
     * grid position: 0 visit, 1 hot, 2 pay, 3 reseeding, 4 discuss, 5 recod, 6 exellent, 7
     * collect. updateUI, gridIndexOf and onPush all rely on this order.
     */
    private void initGridWidth() {
        entrances[0] = mView.findViewById(R.id.form_live_entrance_visit);
        entrances[0].setOnClickListener(this);
        entrances[0].setOnFocusChangeListener(this);
        
        entrances[1] = mView.findViewById(R.id.form_live_entrance_hot);
        entrances[1].setOnClickListener(this);
        entrances[1].setOnFocusChangeListener(this);
        
        entrances[2] = mView.findViewById(R.id.form_live_entrance_pay);
        entrances[2].setOnClickListener(this);
        entrances[2].setOnFocusChangeListener(this);
        
        
        
        entrances[3] = mView.findViewById(R.id.form_live_entrance_reseeding);
        entrances[3].setOnClickListener(this);
        entrances[3].setOnFocusChangeListener(this);
        
        entrances[4] = mView.findViewById(R.id.form_live_entrance_discuss);
        entrances[4].setOnClickListener(this);
        entrances[4].setOnFocusChangeListener(this);
        
        
        
        entrances[5] = mView.findViewById(R.id.form_live_entrance_recod);
        entrances[5].setOnClickListener(this);
        entrances[5].setOnFocusChangeListener(this);
        
        entrances[6] = mView.findViewById(R.id.form_live_entrance_exellent);
        entrances[6].setOnClickListener(this);
        entrances[6].setOnFocusChangeListener(this);
        
        
        
        entrances[7] = mView.findViewById(R.id.form_live_entrance_collect);
        entrances[7].setOnClickListener(this);
        entrances[7].setOnFocusChangeListener(this);
        
        
        
        frameLayouts[0] = mView.findViewById(R.id.form_live_entrance_visit_child);
        frameLayouts[1] = mView.findViewById(R.id.form_live_entrance_hot_child);
        frameLayouts[2] = mView.findViewById(R.id.form_live_entrance_pay_child);
        frameLayouts[3] = mView.findViewById(R.id.form_live_entrance_reseeding_child);
        frameLayouts[4] = mView.findViewById(R.id.form_live_entrance_discuss_child);
        frameLayouts[5] = mView.findViewById(R.id.form_live_entrance_recod_child);
        frameLayouts[6] = mView.findViewById(R.id.form_live_entrance_exellent_child);
        frameLayouts[7] = mView.findViewById(R.id.form_live_entrance_collect_child);
        
        textViews[0] = (TextView) mView.findViewById(R.id.form_live_entrance_visit_text);
        textViews[1] = (TextView) mView.findViewById(R.id.form_live_entrance_hot_text);
        textViews[2] = (TextView) mView.findViewById(R.id.form_live_entrance_pay_text);
        textViews[3] = (TextView) mView.findViewById(R.id.form_live_entrance_reseeding_text);
        textViews[4] = (TextView) mView.findViewById(R.id.form_live_entrance_discuss_text);
        textViews[5] = (TextView) mView.findViewById(R.id.form_live_entrance_recod_text);
        textViews[6] = (TextView) mView.findViewById(R.id.form_live_entrance_exellent_text);
        textViews[7] = (TextView) mView.findViewById(R.id.form_live_entrance_collect_text);
        
        
        // The last tile's params object is taken here and then assigned to all eight tiles below,
        // so any change made through it resizes every tile at once.
        frameNoFocusLP = (LinearLayout.LayoutParams) entrances[7].getLayoutParams();
        
        frameHeight = UIUtil.getDesignHeight(300);
        textSize = UIUtil.getDesignHeight(28);
        textViews[0].setTextSize(textSize);
        textViews[1].setTextSize(textSize);
        textViews[2].setTextSize(textSize);
        textViews[3].setTextSize(textSize);
        textViews[4].setTextSize(textSize);
        textViews[5].setTextSize(textSize);
        textViews[6].setTextSize(textSize);
        textViews[7].setTextSize(textSize);
        
        // Tiles are square at 300 design-height units; their inner frames are set square at 200
        // design-width units below.
        frameNoFocusLP.width = frameNoFocusLP.height = frameHeight;
        L.i(TAG, "initGridWidth()...frameHeight = "+frameHeight+"--textSize="+textSize);
        
        
        
        entrances[0].setLayoutParams(frameNoFocusLP);
        entrances[1].setLayoutParams(frameNoFocusLP);
        entrances[2].setLayoutParams(frameNoFocusLP);
        entrances[3].setLayoutParams(frameNoFocusLP);
        entrances[4].setLayoutParams(frameNoFocusLP);
        entrances[5].setLayoutParams(frameNoFocusLP);
        entrances[6].setLayoutParams(frameNoFocusLP);
        entrances[7].setLayoutParams(frameNoFocusLP);
        
        
        
        // One params object taken from the first frame is shared by all eight frames, which is why
        // updateUI copies it before resizing a single frame.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) frameLayouts[0].getLayoutParams();
        lp.width = lp.height = UIUtil.getDesignWidth(200);
        frameLayouts[0].setLayoutParams(lp);
        frameLayouts[1].setLayoutParams(lp);
        frameLayouts[2].setLayoutParams(lp);
        frameLayouts[3].setLayoutParams(lp);
        frameLayouts[4].setLayoutParams(lp);
        frameLayouts[5].setLayoutParams(lp);
        frameLayouts[6].setLayoutParams(lp);
        frameLayouts[7].setLayoutParams(lp);
    }
    
    
    @Override
    public View getView() {
        return mView;
    }

    /**
     * REQ_FORM_BACK finishes the whole FoneTv activity rather than popping this form. A
     * remote-login refresh takes the name and avatar from the RemoteUserInfo value and removes the
     * overlays if they are showing. Other events are ignored, and every event returns null.
     */
    @Override
    public Object onMessage(Event event, Object value) {
        switch (event) {
        case REQ_FORM_BACK:
            FoneTv.mInstance.finish();
            break;
        case REQ_REMOTE_LOGIN_REFRESHUI:
            RemoteUserInfo rui = (RemoteUserInfo) value;
            headerName.setText(rui.mNickName);
            showHeaderImg(rui.mIconUrl);
            if(isDisEnableAboutEntrance())
            setEntranceEnable(false);
            break;
        }
        return null;
    }
    
    /**
     * Back returns false, so the key is not consumed here. Up moves focus to the top view and
     * consumes the key. Left and all other keys go to the base Form handling.
     */
    @Override
    public boolean onKeyDown(int keyCode,KeyEvent event) {
        boolean result;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            result = false;
        }else if(keyCode==KeyEvent.KEYCODE_DPAD_LEFT){
            result = super.onKeyDown(keyCode,event);
        }else if(keyCode==KeyEvent.KEYCODE_DPAD_UP){
            mView.findViewById(R.id.form_live_entrance_top).requestFocus();
            result = true;
        }else{
            result = super.onKeyDown(keyCode,event);
        }
        return result;
    }
    
    
    /**
     * Nulls each tile reference and then drops the array itself when the form leaves the stack.
     */
    @Override
    public void onPop() {
        super.onPop();
        
        if (entrances != null) {
            for (int i = 0; i < entrances.length; i++) {
                entrances[i] = null;
            }
            entrances = null;
        }
    }
    
    /**
     * Tiles and sizes are rebuilt before showTitleOrGuideView runs, because that call may set
     * selectPos; focus is then requested on the chosen tile. selectPos stays null until a tile is
     * clicked or a logged-in seqid is found.
     */
    @Override
    public void onPush() {
        super.onPush();
        L.i(TAG, "onPush()...");
        initGridWidth();
        initGridImgWidth();
        showTitleOrGuideView();
        if (selectPos != null) {
            entrances[selectPos].requestFocus();
        }
    }

    /**
     * entrances, frameLayouts, imgViews and textViews are parallel arrays of eight, indexed by
     * grid position.
     */
    private View[] entrances = new View[8];
    private View[] frameLayouts = new View[8];
    private View[] imgViews = new View[8];
    /**
     * Only grid positions 2 to 7 have overlays, so an overlay's index is its grid index minus 2.
     */
    private View[] disableViews = new View[6]; 
    private TextView[] textViews = new TextView[8]; 
    /**
     * Grid index to focus on push; null means no focus request is made.
     */
    private Integer selectPos ;
    private int disableMargin;
    private DisplayImageOptions options;
    /**
     * Each tile sends its own request key, which differs from its grid index; gridIndexOf maps the
     * key back to the grid index. The visit and hot tiles also show a fixed toast before
     * dispatching.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.form_main_login_btn:
            sendMessage(Event.REQ_RETURN_LOGIN, null);
            break;
        case R.id.form_live_entrance_visit:
            Toast.makeText(mView.getContext(), "form_live_entrance_8", Toast.LENGTH_SHORT).show();
            dispatchEntranceClick(13);
            break;
        case R.id.form_live_entrance_hot:
            Toast.makeText(mView.getContext(), "form_live_entrance_7", Toast.LENGTH_SHORT).show();
            dispatchEntranceClick(12);
            break;
            
        case R.id.form_live_entrance_discuss:
            dispatchEntranceClick(2);
            break;
            
        case R.id.form_live_entrance_pay:
            dispatchEntranceClick(0);
            break;
            
        case R.id.form_live_entrance_recod:
            dispatchEntranceClick(5);
            break;
            
        case R.id.form_live_entrance_reseeding:
            dispatchEntranceClick(1);
            break;
            
        case R.id.form_live_entrance_exellent:
            dispatchEntranceClick(4);
            break;
            
        case R.id.form_live_entrance_collect:
            dispatchEntranceClick(3);
            break;
            
        // Logout asks for confirmation first. On OK, stored user data and cached space rows are
        // cleared and the login-dependent UI is rebuilt.
        case R.id.form_live_entrance_user_quit:
            AlertDialog dialog = new AlertDialog.Builder(mView.getContext()).setMessage("确定要退出该账号吗?").setNegativeButton("取消", null).setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
                
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    FoneUtility.clearAll();
                    SQLO.delAllSpacedata();
                    showTitleOrGuideView();
                }
            }).create();
            dialog.show();
            break;

        default:
            break;
        }
        
    }




    /**
     * The checks run in order. A request already in flight drops the click; otherwise the tile is
     * remembered for refocus. No network then shows a toast, and no seqid offers login. Only after
     * all that is the request submitted, with the key as requestKey together with the current
     * page.
     */
    private void dispatchEntranceClick(int position) {
        if(isLoading()){
            L.e(TAG, "dispatchEntranceClick()...isLoading = true ");
        }else{
            selectPos = gridIndexOf(position);
            if(FoneUtility.getNetworkType()==null){
                Toast.makeText(mView.getContext(), R.string.network_error, Toast.LENGTH_SHORT).show();
            }else{
                if(TextUtils.isEmpty(FoneUtility.getSeqid())){
                    jumpToLoginPage();
                }else{
                    // The indicator goes up before submitting, so isLoading makes any second click
                    // during the request be ignored.
                    setLoadingVisible(true);
                    HttpRequestThreadPool.submit(this, position, page);
                }
            }
        }
    }


    /**
     * Finds a request key's grid position by scanning the keys in grid order. For example, key 3
     * (collect) sits at position 7 and key 13 (visit) at position 0. An unknown key also yields 0.
     */
    private int gridIndexOf(int requestKey) {
        int[] keys = {13, 12, 0, 1, 2, 5, 4, 3};
        for (int i = 0; i < keys.length; i++) {
            if (keys[i] == requestKey) {
                return i;
            }
        }
        return 0;
    }


    /**
     * On OK, FoneTv asks FormUser to return to login.
     */
    private void jumpToLoginPage() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mView.getContext());
        builder.setMessage(R.string.no_user_exists).setNegativeButton(R.string.cancel, null).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface dialog, int which) {
                FoneTv.sendMessage(FormUser.class, Event.REQ_RETURN_LOGIN, null);
            }
        });
        builder.create().show();
        
    }


    private boolean isLoading() {
        return mView.findViewById(R.id.form_entrance_loading).getVisibility()==View.VISIBLE;
    }


    /**
     * Always hides the loader first. The response must hold at least two elements, with a
     * non-empty list as the first. In that case the key and the whole response array are sent
     * through FoneTv.sendMessage as REQ_MAIN_FORM_MY_SPACE_DATA; any other response shows the
     * no-data toast.
     */
    @Override
    public void onHttpResponse(Integer requestKey,Object... response) {
        mHandler.sendEmptyMessage(MESSAGE_LOADING_DISMISS);
        if(response!=null&&response.length>1){
            ArrayList<CommonBean> beans = (ArrayList<CommonBean>) response[0];
            if(beans!=null&&beans.size()>0){
                Object[] os = new Object[]{requestKey,response};
                FoneTv.sendMessage(Event.REQ_MAIN_FORM_MY_SPACE_DATA, os);
            }else{
                mHandler.sendEmptyMessage(MESSAGE_NO_DATA);
            }
        }else{
            mHandler.sendEmptyMessage(MESSAGE_NO_DATA);
        }
    }
    
    
    

    /**
     * Codes 102, 506 and 001 each map to a dialog or a toast. For any other code, keys below 6
     * fall back to the local cache, key 7 shows the network error, and all other keys only hide
     * the loader.
     */
    @Override
    public void onHttpResponseError(Integer requestKey,String errorCode,String errorMessage) {
        L.i(TAG, "onHttpResponseError()...requestKey="+requestKey+"--errorCode="+errorCode+"--errorMessage="+errorMessage);
        mHandler.sendEmptyMessage(MESSAGE_LOADING_DISMISS);
        if(errorCode.equals("102")){
            mHandler.sendEmptyMessage(MESSAGE_USER_KICKED);
        }else if(errorCode.equals("506")){
            mHandler.sendEmptyMessage(MESSAGE_DATA_CLEANUP);
        }else if(errorCode.equals("001")){
            mHandler.sendEmptyMessage(MESSAGE_DATA_REMOVED);
        }else{
            if(requestKey<6){
                dispathDBDatas(requestKey,false);
            }else if(requestKey==7){
                mHandler.sendEmptyMessage(MESSAGE_NET_ERROR);
            }
        }
    }


    /**
     * Reads cached rows for the key from SQLO. The first non-empty result is only stored; later
     * ones clear gridDatas, refill it in place and forward it with the key, so oldSize is logged
     * after the clear and reads 0. With nothing cached, the loader is hidden, the optional no-data
     * toast is shown and REQ_FORM_BACK is sent. With cached data, the loader is hidden and the
     * network error is still shown, because the request itself failed.
     */
    private void dispathDBDatas(int requestKey,boolean showEmptyMsg) {
        ArrayList<CommonBean> select = select(requestKey);
        if(select!=null&&select.size()>0){
            if(gridDatas==null){
                gridDatas = select;
            }else{
                gridDatas.clear();
                int oldSize = gridDatas.size();
                gridDatas.addAll(select);
                FoneTv.sendMessage(Event.REQ_MAIN_FORM_MY_SPACE_DATA, new Object[]{requestKey, gridDatas});
                L.e(TAG, "dispathDBDatas()...oldSize="+oldSize+"--newSize="+gridDatas.size());
            }
        }
        L.i(TAG, "dispathDBDatas()...BEANS="+gridDatas);
        if(gridDatas==null||gridDatas.size()<=0){
            mHandler.sendEmptyMessage(MESSAGE_LOADING_DISMISS);
            if(showEmptyMsg){
                mHandler.sendEmptyMessage(MESSAGE_NO_DATA);
            }
            sendMessage(Event.REQ_FORM_BACK, null);
        }else{
            mHandler.sendEmptyMessage(MESSAGE_LOADING_DISMISS);
            mHandler.sendEmptyMessage(MESSAGE_NET_ERROR);
        }
    }
    
    
    /**
     * Reads the locally cached beans for the given entrance type.
     */
    public static ArrayList select(int type){
        Class<?> clazz = null;
        String sql = null;
        // Types 3 and 5 both read NetStoreBean rows and are told apart by func 2 and func 1 in the
        // NetStore table; for example, type 5 runs the func = 1 query. The other types pass only
        // the bean class to SQLO.queryBeans, with a null SQL string.
        switch (type) {
        case 0:
            clazz = UserBean.class;
            break;
        case 1:
            clazz = Drama.class;
            break;
            
        case 2:
            clazz = Comment.class;
            break;
            
        case 3:
            sql = "select * from NetStore where func =2;";
            clazz = NetStoreBean.class;
            break;
            
        case 4:
            clazz = GoodBean.class;
            break;
            
        case 5:
            sql = "select * from NetStore where func =1;";
            clazz = NetStoreBean.class;
            break;

        default:
            break;
        }
        return SQLO.queryBeans(clazz, sql);
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {
        
    }

    /**
     * A null bitmap selects the default avatar. Otherwise a round copy is built here and handed to
     * mHandler as what 0, so the view is set on the handler's thread.
     */
    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        L.i("FormMyEntrance", "onLoadingComplete()...bitmap="+loadedImage);
        if(loadedImage==null){
            mHandler.sendEmptyMessage(1);
        }else{
            Bitmap bitmap = toRoundBitmap(loadedImage);
            Message msg = mHandler.obtainMessage();
            msg.obj = bitmap;
            msg.what = 0;
            mHandler.sendMessage(msg);
        }
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {
    }
    
    /**
     * Crops the bitmap to a square of its shorter side and masks it to a circle. Example: 300x200
     * gives roundPx 100, clip 50, src (50,0,250,200), dst (0,0,200,200) and a 200x200 output.
     */
    public Bitmap toRoundBitmap(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float roundPx;
        float left, top, right, bottom, dst_left, dst_top, dst_right, dst_bottom;
        // The shorter side becomes the output size, and half of it becomes the corner radius,
        // which turns the rounded rectangle into a circle.
        if (width <= height) {
            roundPx = width / 2;
            // bottom is top plus width, so in this branch the source stays exactly square even
            // when the height difference is odd.
            top = (height - width) / 2;
            bottom = top + width;
            left = 0;
            right = width;
            height = width;
            dst_left = 0;
            dst_top = 0;
            dst_right = width;
            dst_bottom = width;
        } else {
            roundPx = height / 2;
            // (width - height) / 2 is integer division done before widening to float, so an odd
            // difference drops half a pixel. For example, 301x200 gives clip 50, a source running
            // from 50 to 251 (201 wide), and a slight squeeze into the 200-wide output.
            float clip = (width - height) / 2;
            left = clip;
            right = width - clip;
            top = 0;
            bottom = height;
            width = height;
            dst_left = 0;
            dst_top = 0;
            dst_right = height;
            dst_bottom = height;
        }
        
        Bitmap output = Bitmap.createBitmap(width,
                height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final int color = 0xff424242;
        final Paint paint = new Paint();
        final Rect src = new Rect((int)left, (int)top, (int)right, (int)bottom);
        final Rect dst = new Rect((int)dst_left, (int)dst_top, (int)dst_right, (int)dst_bottom);
        final RectF rectF = new RectF(dst);

        paint.setAntiAlias(true);
        

        canvas.drawARGB(0, 0, 0, 0);
        // The paint only needs full alpha, because it draws a circular mask. With SRC_IN, the next
        // draw keeps bitmap pixels only where that mask is, so the area outside the circle stays
        // transparent in the ARGB_8888 output.
        paint.setColor(color);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, src, dst, paint);
        return output;
    }


    /**
     * Confirming clears stored user data and asks FormMain to return to login; cancelling leaves
     * the state as it is.
     */
    private void showKickedDialog() {
        new AlertDialog.Builder(mView.getContext()).setMessage(R.string.login_error_kick).setNegativeButton(R.string.cancel, null).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface dialog, int which) {
                FoneUtility.clearAll();
                FoneTv.sendMessage(FormMain.class, Event.REQ_RETURN_LOGIN, null);
            }
        }).create().show();
    }
    
    /**
     * Each time a tile gains or loses focus, updateUI resizes that tile's frame, icon and label.
     */
    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        updateUI(view.getId(),hasFocus);
    } 
    
    /**
     * Maps the view id to its grid position, then enlarges or restores that tile. Frame and icon
     * params are copied before editing, because all eight frames share one params object and all
     * eight icons share another, so editing either directly would resize every tile. The
     * MarginLayoutParams copy constructor keeps only size and margins, so weight and gravity are
     * copied by hand.
     */
    private synchronized void updateUI(int id, boolean hasFocus) {
        int focusIndex = -1;
        switch (id) {
        case R.id.form_live_entrance_visit:
            focusIndex = 0;
            break;
        case R.id.form_live_entrance_hot:
            focusIndex = 1;
            break;
        case R.id.form_live_entrance_discuss:
            focusIndex = 4;
            break;
        case R.id.form_live_entrance_pay:
            focusIndex = 2;
            break;
        case R.id.form_live_entrance_recod:
            focusIndex = 5;
            break;
        case R.id.form_live_entrance_reseeding:
            focusIndex = 3;
            break;
        case R.id.form_live_entrance_exellent:
            focusIndex = 6;
            break;
        case R.id.form_live_entrance_collect:
            focusIndex = 7;
            break;

        default:
            break;
        }
        
        LinearLayout.LayoutParams sharedFrameLP = (LinearLayout.LayoutParams) frameLayouts[focusIndex].getLayoutParams();
        LinearLayout.LayoutParams frameLP = new LinearLayout.LayoutParams((ViewGroup.MarginLayoutParams) sharedFrameLP);
        frameLP.weight = sharedFrameLP.weight;
        frameLP.gravity = sharedFrameLP.gravity;
        FrameLayout.LayoutParams sharedImgLP = (android.widget.FrameLayout.LayoutParams) imgViews[focusIndex].getLayoutParams();
        FrameLayout.LayoutParams imgLP = new FrameLayout.LayoutParams((ViewGroup.MarginLayoutParams) sharedImgLP);
        imgLP.gravity = sharedImgLP.gravity;
        
        FrameLayout.LayoutParams disableLP = null;
        if(focusIndex>1){
            disableLP = (FrameLayout.LayoutParams) disableViews[focusIndex-2].getLayoutParams();
        }
        
        // Focused: the frame becomes 250 design units, the label textSize+15 and the icon
        // imgHeight+textSize. For example, with imgHeight 150 and textSize 28, the icon becomes
        // 178 square and the label 43. Unfocused restores 200, imgHeight and textSize.
        if(hasFocus){
            frameLP.height = frameLP.width = UIUtil.getDesignWidth(250);
            frameLayouts[focusIndex].setLayoutParams(frameLP);
            
            textViews[focusIndex].setTextSize(textSize+15);
            imgLP.width =  imgHeight+textSize;
            imgLP.height = imgLP.width;
            
        }else{
            frameLP.width = frameLP.height = UIUtil.getDesignWidth(200);
            frameLayouts[focusIndex].setLayoutParams(frameLP);
            
            imgLP.height = imgLP.width =  imgHeight;
            textViews[focusIndex].setTextSize(textSize);
        }
        // Relayout is requested on the tile and its frame. The icon gets its new params last, and
        // setting them requests the icon's own layout.
        entrances[focusIndex].requestLayout();
        frameLayouts[focusIndex].requestLayout();      
        L.i(TAG, "updateUI()...focusIndex="+focusIndex+"--hasFocus="+hasFocus+"--width="+frameLP.width+"--height="+frameLP.height);
        imgViews[focusIndex].setLayoutParams(imgLP);
    }
}
