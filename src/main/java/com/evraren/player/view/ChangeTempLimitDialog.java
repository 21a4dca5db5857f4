/*
 * Shows a dialog offering four cache size limits based on the storage's total capacity. When the
 * user confirms, it saves the choice in shared preferences and notifies the caller's Handler. The
 * constructor inflates and shows the dialog, and initView sizes the options through
 * initStorageOption and restores the saved selection. The RadioGroup listener then keeps checkedId
 * and selectedSize in step with the user's choice. onClick checks selectedSize against current
 * free space before anything is written, then saves the button id, the formatted size and the byte
 * limit, sends message code 10 and closes the dialog.
 */
package com.evraren.player.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.evraren.player.R;
import com.evraren.player.activity.personal.CacheActivity;
import com.evraren.player.activity.personal.NetCollectionActivity;
import com.evraren.player.storage.SharedPreferenceModule;
import com.evraren.player.util.L;
import com.evraren.player.util.ScreenUtil;
import com.evraren.player.util.SystemUtil;

@SuppressLint("InflateParams")
public class ChangeTempLimitDialog implements View.OnClickListener {

	private Context mContext;
	private Button changeSureBtn;
	private Button changeCancelBtn;
	private RadioGroup mLimitRg;
	private RadioButton mLimitItem1;
	private RadioButton mLimitItem2;
	private RadioButton mLimitItem3;
	private RadioButton mLimitItem4;
	private CustomDialog dialog;
	//固定的单元大小
	private long baseItem;
	//当前选中的大小
	private long selectedSize;
	//当前选中的id
	private int checkedId = SharedPreferenceModule.getInstance().getInt("limitChoosedID",R.id.rt_limit_item1);
	//Activity的handler
	private Handler mHandler;
	
	/**
	 * The two constructors differ only in the activity type passed to CustomDialog; both show the
	 * dialog, set its content to at least 80% of screen width (for example 864 px on a 1080 px
	 * screen) and then wire up the views.
	 */
	public ChangeTempLimitDialog(Context context,CacheActivity act,Handler mHandler) {
		this.mContext = context;
		this.mHandler = mHandler;
		View changeTmpLimitView = LayoutInflater.from(mContext).inflate(R.layout.personal_change_tmp_limit_dialog, null);
		dialog = new CustomDialog(act, changeTmpLimitView);
		dialog.show();
		changeTmpLimitView.setMinimumWidth((int)(ScreenUtil.getScreenWidthPix(context) * 0.8));
		initView(changeTmpLimitView);
	}
	
	public ChangeTempLimitDialog(Context context,NetCollectionActivity act,Handler mHandler) {
		this.mContext = context;
		this.mHandler = mHandler;
		View changeTmpLimitView = LayoutInflater.from(mContext).inflate(R.layout.personal_change_tmp_limit_dialog, null);
		dialog = new CustomDialog(act, changeTmpLimitView);
		dialog.show();
		changeTmpLimitView.setMinimumWidth((int)(ScreenUtil.getScreenWidthPix(mContext) * 0.8));
		initView(changeTmpLimitView);
	}
	private void initView(View view) {
		mLimitRg = (RadioGroup) view.findViewById(R.id.dialog_limit_rg);
		changeSureBtn = (Button) view.findViewById(R.id.limit_sure_id);
		changeCancelBtn = (Button) view.findViewById(R.id.limit_cancel_id);
		mLimitItem1 = (RadioButton) view.findViewById(R.id.rt_limit_item1);
		mLimitItem2 = (RadioButton) view.findViewById(R.id.rt_limit_item2);
		mLimitItem3 = (RadioButton) view.findViewById(R.id.rt_limit_item3);
		mLimitItem4 = (RadioButton) view.findViewById(R.id.rt_limit_item4);
		// baseItem must be known before the initial selectedSize is computed
		initStorageOption();
		
		L.v("测试", "SP选中的id:"+SharedPreferenceModule.getInstance().getInt("limitChoosedID",R.id.rt_limit_item1));
		mLimitRg.check(SharedPreferenceModule.getInstance().getInt("limitChoosedID",R.id.rt_limit_item1));
		// The initial check above happens before the listener is attached, so the listener does
		// not compute selectedSize for it; this switch does that instead.
		switch (mLimitRg.getCheckedRadioButtonId()) {
		case R.id.rt_limit_item1:
			selectedSize = baseItem * 1l;
			break;
		case R.id.rt_limit_item2:
			selectedSize = baseItem * 4l;
			break;
		case R.id.rt_limit_item3:
			selectedSize = baseItem * 6l;
			break;
		case R.id.rt_limit_item4:
			selectedSize = baseItem * 8l;
			break;
		default:
			break;
		}
		
		mLimitRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				
				// The parameter shadows the field, hence the qualified name; this stored id is
				// what onClick saves on confirmation.
				ChangeTempLimitDialog.this.checkedId = checkedId;
				switch (checkedId) {
				case R.id.rt_limit_item1:
					selectedSize = baseItem * 1l;
					break;
				case R.id.rt_limit_item2:
					selectedSize = baseItem * 4l;
					break;
				case R.id.rt_limit_item3:
					selectedSize = baseItem * 6l;
					break;
				case R.id.rt_limit_item4:
					selectedSize = baseItem * 8l;
					break;
				default:
					break;
				}
				
				L.v("测试", "选中的id:"+checkedId);
			}
		});
		changeSureBtn.setOnClickListener(this);
		changeCancelBtn.setOnClickListener(this);
	}
	
	/**
	 * @Description: 根据存储空间设置限额选项
	 */
	private void initStorageOption(){
		if(SystemUtil.getInstance().isSDCardMounted()){
			// Integer division truncates: 32,000,000,000 total bytes gives baseItem 2,000,000,000,
			// so the four options are 2, 8, 12 and 16 billion bytes.
			baseItem = SystemUtil.getInstance().getTotalSpaceByteBySDCard()/16l;
		}else{
			baseItem = SystemUtil.getInstance().getTotalSpaceByteByPhoneBody()/16l;
		}
		mLimitItem1.setText(Formatter.formatFileSize(mContext, baseItem*1l));
		mLimitItem2.setText(Formatter.formatFileSize(mContext, baseItem*4l));
		mLimitItem3.setText(Formatter.formatFileSize(mContext, baseItem*6l));
		mLimitItem4.setText(Formatter.formatFileSize(mContext, baseItem*8l));
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.limit_sure_id:
			//判断当前最大可用空间是否大于该最大限额
			long currentFreeSize = 0;
			// Free space is read from the same volume that sized the options; with 10,000,000,000
			// bytes free and the 12,000,000,000 option selected, the check below rejects the
			// choice.
			if(SystemUtil.getInstance().isSDCardMounted()){
				currentFreeSize = SystemUtil.getInstance().getFreeSpaceByteBySDCard();
			}else{
				currentFreeSize = SystemUtil.getInstance().getFreeSpaceByteByPhoneBody();
			}
			L.v("SamRivers", "selectedSize: "+selectedSize+"currentFreeSize: "+currentFreeSize);
			// Breaking here writes nothing and leaves the dialog open, so a smaller option can be
			// picked.
			if(currentFreeSize < selectedSize){
				Toast.makeText(mContext, "您当前选中的可用容量已经高于实际可用值", Toast.LENGTH_LONG).show();
				break;
			}else{
			//保存当前选中的id
			SharedPreferenceModule.getInstance().setInt("limitChoosedID",checkedId);
			// The message carries only code 10 and no payload. The new limit is passed through the
			// preferences written before sending: the display text under limitItemSize and the
			// byte count under upperSize.
			Message msg = new Message();
			msg.what = 10;
			// This reads the group's current selection rather than checkedId; if no case matches,
			// only the id is saved and the message is still sent.
			switch (mLimitRg.getCheckedRadioButtonId()) {
			case R.id.rt_limit_item1:
				SharedPreferenceModule.getInstance().setString("limitItemSize", Formatter.formatFileSize(mContext, baseItem*1l));
				SharedPreferenceModule.getInstance().setLong("upperSize", baseItem*1l);
				break;
			case R.id.rt_limit_item2:
				SharedPreferenceModule.getInstance().setString("limitItemSize", Formatter.formatFileSize(mContext, baseItem*4l));
				SharedPreferenceModule.getInstance().setLong("upperSize", baseItem*4l);
				break;
			case R.id.rt_limit_item3:
				SharedPreferenceModule.getInstance().setString("limitItemSize", Formatter.formatFileSize(mContext, baseItem*6l));
				SharedPreferenceModule.getInstance().setLong("upperSize", baseItem*6l);
				break;
			case R.id.rt_limit_item4:
				SharedPreferenceModule.getInstance().setString("limitItemSize", Formatter.formatFileSize(mContext, baseItem*8l));
				SharedPreferenceModule.getInstance().setLong("upperSize", baseItem*8l);
				break;
			default:
				break;
			}
			mHandler.sendMessage(msg);
			dialog.cancel();
			break;
			}
		case R.id.limit_cancel_id:
			dialog.cancel();
			break;

		default:
			break;
		}
		
	}

	

}
