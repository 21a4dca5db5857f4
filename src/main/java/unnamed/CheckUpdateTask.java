/*
 * Runs an update check off the main thread: it may toast a checking message first, then calls
 * UpdateClient.checkUpdate in the background, then on the main thread turns the result into a
 * toast, an activity launch and a callback. The background step returns either an AppInfo or the
 * caught exception as a plain Object. onPostExecute tells the two apart by type, so the callback
 * sees either an AppInfo with a null exception or an exception with a null AppInfo.
 */
package unnamed;

import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.priravan.market.updatesdk.AppInfo;
import com.priravan.market.updatesdk.CheckUpdateListener;
import com.priravan.market.updatesdk.UpdateManager;

/**
 * 检查更新程序的任务
 */

public final class CheckUpdateTask extends AsyncTask<Void, Object, Object> {
	final String noUpdateMessage;
	final String checkingMessage;
	final Class resultActivity;
	final CheckUpdateListener callback;
	
	public CheckUpdateTask(String noUpdateMessage,String checkingMessage,Class resultActivity,CheckUpdateListener callback){
		this.noUpdateMessage = noUpdateMessage;
		this.checkingMessage = checkingMessage;
		this.resultActivity = resultActivity;
		this.callback = callback;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if(!TextUtils.isEmpty(this.checkingMessage)) {
			Toast.makeText(UpdateManager.getContext(), this.checkingMessage, Toast.LENGTH_SHORT).show();
		}
	}

	protected Object checkInBackground(Void... params) {
		try {
			return UpdateClient.checkUpdate(UpdateManager.getContext(),UpdateManager.appKey);
		} catch (Exception e) {
			SdkLog.logException(e);
			// Returning the exception instead of throwing it lets it reach onPostExecute on the
			// main thread, where any result that is not an AppInfo is cast to Exception.
			return e;
		}
	}

	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		if(result instanceof AppInfo){
			AppInfo appInfo = (AppInfo)result;
			if (!appInfo.isHasUpdate()) {
				if(!TextUtils.isEmpty(this.noUpdateMessage)) {
					Toast.makeText(UpdateManager.getContext(), this.noUpdateMessage, Toast.LENGTH_SHORT).show();
				}
			}else{
				// With no result activity set, an available update shows no screen, but the
				// callback below still runs.
				if(this.resultActivity != null){
					Intent intent = new Intent(UpdateManager.getContext(),this.resultActivity);
					SdkLog.logDebug("appInfo:" + appInfo.toString());
					intent.putExtra("EXTRA_DATA", appInfo);
					// The new-task flag lets startActivity work when the shared context is not an
					// activity.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					UpdateManager.getContext().startActivity(intent);
				}
			}
			
			if(this.callback != null){
				this.callback.onResult(null,appInfo);
			}
		}else{
			if(this.callback != null){
				this.callback.onResult((Exception)result, null);
			}
		}
	}

	@Override
	protected Object doInBackground(Void... params) {
		return this.checkInBackground(params);
	}

}
