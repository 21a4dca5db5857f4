package com.evraren.player.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.evraren.player.entity.RedirectInfo;
import com.evraren.player.online.activity.SubjectActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Activity2posterTest {

    @Test
    public void subjectPosterOpensTheSubjectPage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RedirectInfo info = new RedirectInfo();
        info.utp = 5;
        info.url = "[host]/player/topspot?clid=12";
        info.name = "Summer films";
        Activity2poster.startActivity(activity, info);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(SubjectActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(info.url, opened.getStringExtra("url"));
    }
}
