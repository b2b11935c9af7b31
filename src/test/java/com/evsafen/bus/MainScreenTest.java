package com.evsafen.bus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Test
    public void mainScreenShowsToolbarAndMenu() {
        AppDriver app = new AppDriver().startMain();
        assertEquals("台灣公車通", app.title());
        List<String> texts = app.texts();
        for (String menu : new String[] {"路線搜尋", "最愛站牌", "附近站牌", "站牌地圖"}) {
            assertTrue(menu + " in " + texts, texts.contains(menu));
        }
    }
}
