/*
 * Builds a dialog from an inflated layout and fills its title, message and two buttons from the
 * strings given to Builder. Both constructors are private, so Builder.create is the only way the
 * shown code makes one, and it always uses the comm_alertdialog theme. A button whose text is null
 * is left as the layout defines it. A button with text and a listener calls onLeft or onRight and
 * then dismisses the dialog. When both button texts are null the bottom bar is hidden.
 */
package com.evraren.player.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.evraren.player.R;

public class CustomAlertDialog extends Dialog {

	private CustomAlertDialog(Context context, int theme) {
		super(context, theme);
	}
	
	private CustomAlertDialog(Context context) { 
        super(context);  
    }
	

	/**
	 * Holds the values passed to its constructor; each call to create inflates a new layout and
	 * returns a new dialog built from them.
	 */
	static public class Builder {
		private Context context;
		private String title;
        private String message;
        private String leftButtonText;
        private String rightButtonText;   
        private CustomDialogOnClickListener mlClickListener;
        
		/**
		 * Each CharSequence argument must be a String or null, because it is cast to String
		 * directly.
		 */
		public Builder(Context context, CharSequence title, CharSequence message, CharSequence left, CharSequence right, CustomDialogOnClickListener ol) {
			this.context = context;
			this.title = (String) title;
            this.message = (String)message;
            this.leftButtonText = (String)left;
            this.rightButtonText = (String)right;  
            this.mlClickListener = ol; 
		}
		

		public CustomAlertDialog create() {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// instantiate the dialog with the custom Theme
			final CustomAlertDialog dialog = new CustomAlertDialog(context,R.style.comm_alertdialog);
			
			View layout = inflater.inflate(R.layout.custom_alert_dialog_layout,null);
			dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
			// set the dialog title
            if (null != this.title) {
                ((TextView) layout.findViewById(R.id.dialog_title)).setText(this.title);      
            }

            //remove bottom if both buttons are invisible
            if (null == this.leftButtonText && null == this.rightButtonText) {
            	// Only when both texts are null; if one button has text, the bar stays and the
            	// other button keeps its layout defaults.
            	layout.findViewById(R.id.dialog_bottom_layout).setVisibility(View.GONE);
            }
            // Null skips the button entirely, while an empty string keeps the layout's own label
            // but still gets the click listener.
            if (null != this.leftButtonText) {
            	if (!TextUtils.isEmpty(this.leftButtonText)) {
            		((Button) layout.findViewById(R.id.dialog_left_button)).setText(this.leftButtonText);
            	}
            	if (null != mlClickListener) {
            		 
					((Button) layout.findViewById(R.id.dialog_left_button)).setOnClickListener(
	            			new android.view.View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									if (null != mlClickListener) {
										mlClickListener.onLeft();
									}
									// Runs after the callback, so the dialog closes even if the
									// listener does nothing.
									dialog.dismiss();
								}
							});
				}
            }
            // Same rules as the left button: null skips it, empty keeps the layout label but still
            // wires the click.
            if (null != this.rightButtonText) {
            	if (!TextUtils.isEmpty(this.rightButtonText)) {
            		((Button) layout.findViewById(R.id.dialog_right_button)).setText(this.rightButtonText);
            	} 
            	if (null != mlClickListener) {
            	((Button) layout.findViewById(R.id.dialog_right_button)).setOnClickListener(
            			new android.view.View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (null != mlClickListener) {
									mlClickListener.onRight();
								}
								dialog.dismiss();
							}
						});
            	}
            }
            if (null != this.message) {
            	((TextView) layout.findViewById(R.id.dialog_content_tv)).setText(this.message); 
            }
			dialog.setContentView(layout);
            return dialog;
		}
		
		/**
		 * Callbacks for the left and right buttons; only the button that was clicked is reported,
		 * once, just before the dialog closes.
		 */
		public interface CustomDialogOnClickListener {
			public void onLeft(); 
			public void onRight() ;
		}
	}
}
