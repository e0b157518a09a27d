package org.ixrelia.jkxy;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import org.ixrelia.jkxy.view.MainActivity;

public class StartTest extends ServerTestBase {

    @Test
    public void mainActivityShowsHomeTabAndFirstFiveNews() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("首页", ((TextView) main.findViewById(R.id.main_top_title)).getText().toString());
        ListView news = (ListView) main.findViewById(R.id.lv_state);
        waitForRows(news, 5);
    }
}
