package com.evraren.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The manifest's application starts, and the resource APK that the build makes carries the given R.java's ids. */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    @Test
    public void applicationStartsAndPinnedIdsResolve() {
        Context context = RuntimeEnvironment.getApplication();
        assertTrue(context instanceof ApplicationManage);
        assertEquals(context, ApplicationManage.getGlobalContext());
        assertEquals(context, FoneApplication.GetGlobalContext());
        assertEquals("app_name", context.getResources().getResourceEntryName(R.string.app_name));

        View main = LayoutInflater.from(context).inflate(R.layout.form_main, null);
        assertNotNull(main.findViewById(R.id.form_main_container));
    }
}
