/*
 * Main screen form: a nav list plus a container that shows one sub-form at a time, managed by its
 * own FormManager with this form as host. The first onPush opens nav entry 0, and later pushes
 * re-push the current sub-form. Nav-select messages map an index to a sub-form class through
 * toChangeSubForm. Login and entrance messages push user-space forms. REQ_EXIT asks for
 * confirmation before sending SYSTEM_DESTORY. Other messages and key-down events go to the current
 * sub-form.
 */
package com.evraren.player;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.evraren.player.form_main.FormAirone;
import com.evraren.player.form_main.FormAironeNav;
import com.evraren.player.form_main.FormLocalNav;
import com.evraren.player.form_main.FormMySpace;
import com.evraren.player.form_main.FormOtherNav;
import com.evraren.player.form_main.FormSetNav;
import com.evraren.player.form_main.FormUser;
import com.evraren.player.form_main.FormWatchTvNav;
import com.evraren.player.form_main.NavButtonList;
import com.evraren.player.form_main.NavList;
import com.evraren.player.form_main.UserInfo;
import com.evraren.player.login_manager.User;
import com.evraren.player.message.Event;
import com.evraren.player.util.L;
import com.evraren.player.view.DialogSure;

@FormT(type=FormType.ONLY_ONE)
public class FormMain extends Form implements IFormExec {
	View mView;
	LinearLayout mContainer;
	NavList mNav;
	FormManager mFormManager;
	/**
	 * Stays false until the first onPush, which opens sub-form 0; after that, pushes only forward
	 * onPush to the current sub-form.
	 */
	boolean visible = false;
	int color;
	@Override
	public void onCreate(Context context,Object value) {
		mFormManager = new FormManager(this);
		mView = LayoutInflater.from(context).inflate(R.layout.form_main, null);
		mContainer = (LinearLayout)mView.findViewById(R.id.form_main_container);
		mNav = (NavList)mView.findViewById(R.id.form_main_nav_list);
	}

	@Override
	public View getView() {
		
		return mView;
	}

	@Override
	public void onPush() {
		if (visible){
			if (mFormManager.getFormSize() > 0){
				
				mFormManager.getForm().onPush();				
			}
		} else {
			visible = true;
			toChangeSubForm(0);
		}
		
	}

	@Override
	public void onPop() {
		// On leaving, the nav selection is saved into NavList.last_index, and mIndex is reset to
		// -1.
		if (NavList.mIndex != -1){
			NavList.last_index = NavList.mIndex;
		    NavList.mIndex = -1;
		}
		super.onPop();
	}

	@Override
	public Object onMessage(Event event, Object value) {
		L.i("FormMain Message->" + event+" ->" + value);
		switch(event) {
			case REQ_MAIN_FORM_NAV_SELECT: {
				toChangeSubForm((Integer)value);
				break;
			}
			case REQ_EXIT:{
				// Only the dialog's OK button sends SYSTEM_DESTORY; any click dismisses the
				// dialog.
				DialogSure.show(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if (v.getId() == R.id.dialog_sure_btn_ok) {
							sendMessage(Event.SYSTEM_DESTORY,null);
						}
						DialogSure.dismiss();
							
					}
				}, R.string.quit_tip,false);
				break;
			}

			case REQ_LOGIN_SUCCESS:{
				User user = (User) value;
				mFormManager.toPush(FormMySpace.class, user);
			}
				break;
				
			case REQ_MAIN_FORM_AIRONE_MANUAL:{
				mFormManager.toPush(FormAirone.class, value);
			}
			break;
			case REQ_LOCAL_LOGIN:{
				mFormManager.toPush(UserInfo.class, value);
			}
			break;
			case REQ_RETURN_LOGIN: {
				mFormManager.toPush(FormUser.class, value);
			}
			break;
			case REQ_RETURN_ENTRANCE: {
				mFormManager.toPush(FormMySpace.class, value);
			}
			break;
		
			default:
				return mFormManager.getForm().onMessage(event, value);
		}

		return null;
	}
	
	private void toChangeSubForm(int value) {
		// Negative indexes do nothing. The index must be 0 to 5: 0 opens FormLocalNav and 4 opens
		// FormMySpace, while 6 or more throws ArrayIndexOutOfBoundsException.
		if (value >= 0) {
			Class<Form>[] forms = new Class[] {FormLocalNav.class,FormOtherNav.class,FormAironeNav.class,FormWatchTvNav.class,FormMySpace.class,FormSetNav.class};
			Object param = null;									
			// The nav button selection is reset before the new sub-form is pushed.
			NavButtonList.mIndex = -1;	
			if (forms[value] != null) mFormManager.toPush(forms[value], param);			
			((NavList)mView.findViewById(R.id.form_main_nav_list)).requestFocus();
			((NavList)mView.findViewById(R.id.form_main_nav_list)).invalidate(value);
		} 
	}

	@Override
	public void exePush(Form form) {
		// The container holds just the current sub-form's view, added full-size after any previous
		// one is removed.
		if (mContainer.getChildCount() > 0)
		{
			mContainer.removeAllViews();
		}
		mContainer.addView(form.getView(),new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));
	}

	@Override
	public Context getContext() {
		return mView.getContext();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
			return mFormManager.getForm().onKeyDown(keyCode, event);
	}
	
}
