package com.evraren.player.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.evraren.player.R;
import com.evraren.player.activity.pay.FoneThirdPayActivity;
import com.evraren.player.billing.foneali.Result;
import com.evraren.player.billing.impl.FonePayManager;
import com.evraren.player.sns.UserInfoManager;
import com.evraren.player.storage.SharedPreferenceModule;
import com.evraren.player.util.ActivityQueue;
import com.evraren.player.util.WebViewAction;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class PayEndsUnpaidTest {

    @BeforeClass
    public static void startServer() throws Exception {
        BackendServer.ensureRunning("stubs/server/catalog.txt");
    }

    @Test
    public void vipButtonOfAPageOpensThePayScreenForANonVip() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ActivityQueue.finishAllActivity(); // screens other tests left open would start it instead
        new WebViewAction(app).vip();
        Intent opened = null;
        for (int i = 0; i < 200 && opened == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            opened = shadowOf(app).getNextStartedActivity();
            Thread.sleep(20);
        }
        assertEquals(FoneThirdPayActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(1, opened.getIntExtra("type", 0));
        assertFalse(UserInfoManager.isVip());
    }

    @Test
    public void weChatPayResultScreenShowsFailureAndNoVip() {
        WXPayEntryActivity activity = Robolectric.buildActivity(WXPayEntryActivity.class,
                new Intent().putExtra("wxtransaction", "order-1")).setup().get();
        assertEquals("支付失败", ((TextView) activity.findViewById(R.id.tv_wx_pay_msg)).getText().toString());
        assertFalse(UserInfoManager.isVip());
        assertFalse(SharedPreferenceModule.getInstance().getBoolean("hasBuyNewVideo"));
    }

    @Test
    public void feeCenterWithoutAnswerLeavesUserUnpaid() {
        assertEquals("", FonePayManager.getInstance().getUserState());
        assertFalse(UserInfoManager.isVip());
    }

    @Test
    public void onlyAlipayStatus9000CountsAsPaid() {
        assertTrue("9000".equals(new Result("resultStatus={9000};memo={};result={ok}").resultStatus));
        assertEquals("4000", new Result("resultStatus={4000};memo={failed};result={}").resultStatus);
        assertEquals(null, new Result("garbage").resultStatus);
    }
}
