/*
 * Starts the main screen and checks that the area label shows the expected first area name.
 */
package com.galsator.subway.appbase;

import android.widget.TextView;

import com.galsator.subway.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class StartTest extends AppTestBase {

    @Test
    public void showsFirstAreaFromAssets() {
        MainActivity activity = startMain();
        assertEquals("首尔", ((TextView) activity.findViewById(R.id.areaTextView)).getText().toString());
    }
}
