/*
 * Activity that locks the screen at once if AdminReceiver is an active device admin. Otherwise it
 * asks the user to activate it and locks only if the request is accepted. In every case it
 * finishes without showing its own content.
 */
package cn.drarorix.core.lib.base;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class ScreenOff extends Activity {
    private ComponentName adminComponent;
    private DevicePolicyManager devicePolicyManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        devicePolicyManager = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
        adminComponent = new ComponentName(this, AdminReceiver.class);
        if (devicePolicyManager.isAdminActive(adminComponent)) {
            devicePolicyManager.lockNow();
            finish();
        } else {
            requestDeviceAdmin();
        }
    }

    private void requestDeviceAdmin() {
        Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
        intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, adminComponent);
        intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, "");
        // The request code 9999 is matched in onActivityResult; the explanation shown to the user
        // is empty.
        startActivityForResult(intent, 9999);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 9999 && resultCode == RESULT_OK) {
            devicePolicyManager.lockNow();
        }
        // The activity finishes on any result, including cancel, so a refusal leaves the screen
        // unlocked.
        finish();
        super.onActivityResult(requestCode, resultCode, data);
    }
}
