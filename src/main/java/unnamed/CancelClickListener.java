package unnamed;

import android.app.Activity;
import android.view.View;

/**
 * 更新对话框的取消按钮: 关闭对话框
 */
public class CancelClickListener implements View.OnClickListener {
	final Activity activity;

	public CancelClickListener(Activity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		this.activity.finish();
	}
}
