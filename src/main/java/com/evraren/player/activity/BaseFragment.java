/*
 * Base fragment with toast helpers that use the application instance as context, plus a destroyed
 * flag for subclasses.
 */
package com.evraren.player.activity;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.evraren.player.ApplicationManage;

public class BaseFragment extends Fragment {

	/**
	 * Set when the fragment is constructed, so the helpers work even before the fragment is
	 * attached to an activity.
	 */
	private Context context = ApplicationManage.getAplicationManageInstance();
	
	protected boolean destory = false;

	protected void showShortToast(int pResId) {
		this.showShortToast(context.getString(pResId));
	}

	protected void showShortToast(String pMsg) {
		Toast.makeText(context, pMsg, Toast.LENGTH_SHORT).show();
	}

	protected void showLongToast(int pResId) {
		this.showLongToast(context.getString(pResId));
	}

	protected void showLongToast(String pMsg) {
		Toast.makeText(context, pMsg, Toast.LENGTH_LONG).show();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Lets subclasses see that the fragment is gone and skip late work on its views.
		destory = true;
	}

}
