/*
 * A container form that hosts its own stack of child forms through a FormManager, under a
 * navigation title bar. It is created with a ContextData naming a child form class and its value,
 * and onPush (also reached through newValue) pushes that child. FormManager calls back exePush,
 * which swaps the child's view into the center container, refreshes the title and inflates the
 * child's button layout from its FormT annotation. Messages it does not handle, and key and click
 * events, are forwarded to the top child form.
 */
package com.evraren.player;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evraren.player.airone.FormAironeRecordEdit;
import com.evraren.player.airone.FormAironeRecordList;
import com.evraren.player.context.FormLanList;
import com.evraren.player.context.FormLocal;
import com.evraren.player.message.Event;
import com.evraren.player.message.Fone;
import com.evraren.player.util.UIUtil;
import com.evraren.player.view.FMenu;

@FormT(type=FormType.ONLY_ONE)
public class FormContext extends Form implements IFormExec{
	TextView mNavLabel;
	LinearLayout mContainer;
	View mView;
	FormManager mFormManager;
	ContextData mContextData;
	
	/**
	 * Pairs a child form class with the value to pass to it; onPush consumes it once and then
	 * clears mContextData.
	 */
	public static class ContextData {
		public Class form;
		public Object value;
		public ContextData(Class form,Object value) {
			this.form = form;
			this.value = value;
		}	
	}
	@Override
	public void onCreate(Context context,Object value) {
		mView = LayoutInflater.from(context).inflate(R.layout.form_context, null);
		mContainer = (LinearLayout)mView.findViewById(R.id.form_context_center);
		mNavLabel = (TextView)mView.findViewById(R.id.form_context_nav_text);
		mNavLabel.setTextColor(0xffa6bfff);
		mNavLabel.setTextSize(UIUtil.getTextHeight1080p(36));
		mNavLabel.setGravity(Gravity.BOTTOM);		
		// The manager is given this form as its IFormExec, so every child push lands in exePush
		// below.
		mFormManager = new FormManager(this);
		mContextData = (ContextData)value;	
		
	}
	@Override
	public View getView() {		
		return mView;
	}

	@Override
	public void onPush() {
		// mContextData is non-null only after onCreate or newValue. Clearing it afterwards means a
		// later onPush without new data re-pushes the current child instead of creating another.
		if (mContextData != null) {
			// The label is cleared first; if a different child class is pushed, exePush rebuilds
			// it from that child's annotation.
			sendMessage(Event.REQ_FORM_CONTEXT_NAV_LABEL,"");
			mFormManager.toPush(mContextData.form, mContextData.value);
		} else {
			mFormManager.getForm().onPush();
		}
		mContextData = null;
	
	}

	@Override
	public void onPop() {
		
	}

	@Override
	public Object onMessage(Event event, Object value) {
		
		switch(event) {
			case REQ_FORM_CONTEXT_NAV_LABEL:{
				String tempTitle = "";
				// A String value is shown as-is. Any other value, including null, builds the title
				// from the title resource of mContextData.form's FormT annotation, plus the
				// value's text when it is not empty. That second branch therefore only acts while
				// mContextData is still set.
				if (value instanceof String) {
					tempTitle = String.valueOf(value);	
					mNavLabel.setText(tempTitle);
					mNavLabel.invalidate();
				} else if(mContextData != null) {				
					FormT ft = (FormT)mContextData.form.getAnnotation(FormT.class);
					int resid = ft.title();
					String title = resid != 0 ? mView.getResources().getString(resid) : "";	
					// Null becomes empty so no suffix is appended; for example, a title resource
					// "Local" with a null value gives "Local".
					if (value == null) value = "";		
					tempTitle = title + (TextUtils.isEmpty(String.valueOf(value)) ? "" : value.toString());					
					mNavLabel.setText(tempTitle);
					mNavLabel.invalidate();
				}
			}			
			break;
			case REQ_MAIN_FORM_SDCARD_NAV_SELECT:{
				// A negative index is ignored. Otherwise it selects an entry of Fone.sdcards, and
				// the label shows the card number one-based, so index 0 ends in the sdcard name
				// followed by 1.
				int index = (Integer)value;
				if (index < 0) break;				
				mFormManager.toPush(FormLocal.class, Fone.sdcards.get(index));
				sendMessage(Event.REQ_FORM_CONTEXT_NAV_LABEL, mView.getResources().getString(R.string.form_title_scardnav)+ ">" + mView.getResources().getString(R.string.form_local_sdcard_name) + (index+1));				
			}
			break;
			case REQ_FORM_SDCARD_FROM_LOCAL:{
				// With more than one child, the top child is popped. With only one left, a
				// REQ_FORM_BACK is sent instead, since FormManager.toPop never removes the last
				// form.
				if (mFormManager.getFormSize() > 1) {
					mFormManager.toPop(); 
				}
				else {
					sendMessage(Event.REQ_FORM_BACK,null);
				}
			}			
			break;
			case REQ_NET_FORM_IP:
				mFormManager.toPush(FormLanList.class, value);
			break;
			
			case REQ_FORM_AIRONE_LIST_TO_EDIT:
				mFormManager.toPush(FormAironeRecordEdit.class, value);
			break;
			case REQ_FORM_AIRONE_EDIT_TO_LIST:
				mFormManager.toPush(FormAironeRecordList.class, value);
			break;
			default:
				// Unhandled events go to the top child form, and its result is returned.
				return mFormManager.getForm().onMessage(event, value);
		
		}
		return null;
	}

	@Override
	public void exePush(Form form) {
		// Only one child view is shown at a time, so the container is emptied before the new
		// child's view is added full-size.
		if (mContainer.getChildCount() > 0)
		{
			mContainer.removeAllViews();
		}
		mContainer.addView(form.getView(),new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));
		sendMessage(Event.REQ_FORM_CONTEXT_NAV_LABEL,null);
		FormT ft = form.getClass().getAnnotation(FormT.class);
		// The child's FormT buttons layout fills the top container; a value of 0 leaves that
		// container empty.
		int resid = ft.buttons();
		ViewGroup container = (ViewGroup)mView.findViewById(R.id.form_context_top_container);
		if (container.getChildCount() > 0) container.removeAllViews();
		if (resid > 0) container.addView(LayoutInflater.from(getContext()).inflate(resid, null));
	}
	@Override
	public Context getContext() {
		return mView.getContext();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			// The menu key is always consumed. If FMenu is showing or its finhide flag is set, the
			// flag is reset and the menu hidden; otherwise the menu is shown for this form.
			if (!FMenu.isShow() && !FMenu.finhide) {
				FMenu.show(this);
			} else {
				FMenu.finhide = false;
				FMenu.hide();
			}
			return true;
		}
		return mFormManager.getForm().onKeyUp(keyCode, event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		return mFormManager.getForm().onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View view) {
		mFormManager.getForm().onClick(view);
	}

	@Override
	public void newValue(Object value) {
		// FormManager calls this when this class is pushed again, so the new ContextData replaces
		// the current child rather than creating a second FormContext.
		mContextData = (ContextData) value;
		onPush();
	}

}
