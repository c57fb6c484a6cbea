/*
 * Hands the shared AppTest base this package's MainActivity class and its ad count.
 */
package com.garrorex.testtuzish;

import android.app.Activity;

import com.garrorex.AppTest;

public class MainActivityTest extends AppTest {
    @Override
    protected Class<? extends Activity> mainActivity() {
        return MainActivity.class;
    }

    @Override
    protected int adCount() {
        // Read straight from the activity, so the expected count follows its ad_count field.
        return MainActivity.ad_count;
    }
}
