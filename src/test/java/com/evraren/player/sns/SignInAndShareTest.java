package com.evraren.player.sns;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.evraren.player.sns.bean.SNSUserInfo;
import com.evraren.player.sns.bean.ShareInfo;
import com.evraren.player.sns.impl.SNSLoginManager;
import com.evraren.player.sns.impl.SNSShareManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SignInAndShareTest {

    @Test
    public void platformSignInWithoutAccountFailsAndGivesNoUser() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<Integer> actions = new ArrayList<Integer>();
        final List<SNSUserInfo> users = new ArrayList<SNSUserInfo>();
        SNSLoginManager manager = SNSLoginManager.getInstance();
        manager.setAuthiringStateListener(new ISNSLoginManager.AuthorizingStateListener() {
            public void authrizeAction(int action, String info) {
                actions.add(action);
            }

            public void onUserInfoComplete(SNSUserInfo userInfo) {
                users.add(userInfo);
            }
        });
        for (int type : new int[] {1, 3, 4}) {
            manager.authorizeByType(activity, type);
        }
        assertEquals("[1, 4, 1, 4, 1, 4]", actions.toString());
        assertEquals(0, users.size());
    }

    @Test
    public void shareWithoutAccountFails() {
        final List<Integer> states = new ArrayList<Integer>();
        SNSShareManager manager = SNSShareManager.getInstance();
        manager.setShareStateListener(new ISNSShareManager.ShareStateListener() {
            public void shareAction(int state, String text) {
                states.add(state);
            }

            public void onUserInfoComplete(SNSUserInfo userInfo) {
            }
        });
        ShareInfo info = new ShareInfo(ISNSShareManager.SINA_WEIBO_TYPE);
        info.text = "watch this";
        manager.shareMessage(Robolectric.buildActivity(Activity.class).setup().get(), info);
        assertEquals("[1, 4]", states.toString());
    }
}
