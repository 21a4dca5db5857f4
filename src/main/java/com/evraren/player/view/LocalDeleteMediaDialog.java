/*
 * Shows a delete confirmation dialog at construction, with an optional message replacing the
 * layout's text. Confirm calls IDeleteListener.delete and closes; cancel only closes.
 */
package com.evraren.player.view;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.evraren.player.R;
import com.evraren.player.util.ScreenUtil;

/**
 * 删除本地视频dialog
 */
public class LocalDeleteMediaDialog {
    /**
     * Read at click time, so setting it after construction still takes effect.
     */
    private IDeleteListener Listener;
    
    public interface IDeleteListener{
        void delete();
    }
    
    public void setListener(IDeleteListener listener){
        this.Listener = listener;
    }
    
    public LocalDeleteMediaDialog(Activity activity){
        creatDeleteMediaDialog(activity,null);
    }

    public LocalDeleteMediaDialog(Activity activity,String message){
        creatDeleteMediaDialog(activity,message);
    }
    public void creatDeleteMediaDialog(Activity activity,String message){
        View deleteMediaView = LayoutInflater.from(activity).inflate(R.layout.local_delete_media_dialog, null);
        TextView tv_desc = (TextView) deleteMediaView.findViewById(R.id.tv_local_delete_desc);
        // A null or empty message keeps the layout's default text.
        if(!TextUtils.isEmpty(message)){
            tv_desc.setText(message);
        }
        final CustomDialog dialog = new CustomDialog(activity, deleteMediaView);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        
        // Minimum width is 80% of the screen, set after the dialog is shown.
        deleteMediaView.setMinimumWidth((int)(ScreenUtil.getScreenWidthPix(activity) * 0.8));
        
        Button deleteSureBtn = (Button) deleteMediaView.findViewById(R.id.btn_delete_sure);
        deleteSureBtn.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // With no listener, confirm does nothing and the dialog stays open.
                if (Listener != null){
                    Listener.delete();
                    dialog.dismiss();
                }
            }
        });
        
        Button deleteCancelBtn = (Button) deleteMediaView.findViewById(R.id.btn_delete_cancel);
        deleteCancelBtn.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }
}
