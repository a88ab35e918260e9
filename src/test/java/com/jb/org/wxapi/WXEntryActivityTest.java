/*
 * Opens each WeChat entry activity through its manifest component and checks that it resolves to
 * its own class and has finished itself during setup.
 */
package com.jb.org.wxapi;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.jb.org.UniHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

    @Test
    public void shareAndLoginEntryOpensAndCloses() throws Exception {
        // A fresh host per test; only its open method is used.
        Activity entry = new UniHost().open("com.jb.org.wxapi.WXEntryActivity");
        assertTrue(entry instanceof WXEntryActivity);
        assertTrue(entry.isFinishing());
    }

    @Test
    public void payEntryOpensAndCloses() throws Exception {
        Activity entry = new UniHost().open("com.jb.org.wxapi.WXPayEntryActivity");
        assertTrue(entry instanceof WXPayEntryActivity);
        assertTrue(entry.isFinishing());
    }
}
