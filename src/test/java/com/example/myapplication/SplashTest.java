package com.example.myapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.many.hennery.R;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {
    @Test
    public void startsThroughTheManifestsApplication() {
        assertEquals(Settings.class, RuntimeEnvironment.getApplication().getClass());
        ActivitySplashScreen splash = Robolectric.buildActivity(ActivitySplashScreen.class).setup().get();
        assertNotNull(splash.findViewById(R.id.txt_rules));
        assertEquals("Условия соглашения", ((TextView) splash.findViewById(R.id.txt_rules)).getText().toString());
    }
}
