/*
 * Shows a dialog that lets the user choose where a new avatar comes from. The constructor inflates
 * the layout, shows the dialog at once, sets its minimum width to 80 percent of the screen and
 * routes all four buttons to this listener. Choosing camera or album sends a REQUEST_CAMERA or
 * REQUEST_GALLERY message to the caller's Handler and then closes the dialog, so the owning
 * activity decides what to launch.
 */
package com.evraren.player.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.evraren.player.R;
import com.evraren.player.activity.personal.UserInfoActivity;
import com.evraren.player.util.ScreenUtil;

public class ChangeHeadImageDialog implements
		android.view.View.OnClickListener {

	private CustomDialog dialog;
	private Button takePhotoBt;
	private Button chooseFromAlbumBt;
	private Context mContext;
	private Button changeSureBtn;
	private Button changeCancelBtn;
	private Handler mHandler;
	
	public ChangeHeadImageDialog(Context mContext, UserInfoActivity activity,Handler mHandler) {
		this.mContext = mContext;
		this.mHandler = mHandler;
		View changeHeadIconView = LayoutInflater.from(mContext).inflate(R.layout.personal_change_head_icon_dialog,null);
		// The dialog is shown as soon as the object is built, so callers make no separate show
		// call.
		dialog = new CustomDialog(activity,changeHeadIconView);
		dialog.show();
		// Example: on a screen 1080 pixels wide, the minimum width becomes 864 pixels.
		changeHeadIconView.setMinimumWidth((int) (ScreenUtil
				.getScreenWidthPix(mContext) * 0.8));
		takePhotoBt = (Button) changeHeadIconView
				.findViewById(R.id.dialog_take_photo_bt);
		chooseFromAlbumBt = (Button) changeHeadIconView
				.findViewById(R.id.dialog_choose_from_album_bt);
		changeSureBtn = (Button) changeHeadIconView
				.findViewById(R.id.change_name_sure_id);
		changeCancelBtn = (Button) changeHeadIconView
				.findViewById(R.id.change_name_cancel_id);
		takePhotoBt.setOnClickListener(this);
		chooseFromAlbumBt.setOnClickListener(this);
		changeSureBtn.setOnClickListener(this);
		changeCancelBtn.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		// A new Message is built on every click, but only the camera and album branches send it.
		Message msg = new Message();
		switch (v.getId()) {
		// 取消修改昵称
		case R.id.change_name_cancel_id:
			dialog.cancel();
			break;
		case R.id.dialog_take_photo_bt:
			Toast.makeText(mContext, "点击拍照", Toast.LENGTH_SHORT)
					.show();
			msg.what = UserInfoActivity.REQUEST_CAMERA;
			// The message is sent before cancel, so the handler still receives the choice after
			// the dialog closes.
			mHandler.sendMessage(msg);
			dialog.cancel();
			break;
		case R.id.dialog_choose_from_album_bt:
			Toast.makeText(mContext, "跳转相册选择", Toast.LENGTH_SHORT)
					.show();
			msg.what = UserInfoActivity.REQUEST_GALLERY;
			mHandler.sendMessage(msg);
			dialog.cancel();
			break;
		}
	}

}
