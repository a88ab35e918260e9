/*
 * Drives the module's print path: initPrint binds to the L3 print service, which
 * PrintInterfaceService answers, and aidlPrint sends a layout whose per-field progress comes back
 * through aidlPrint's callback. Tests check that only one bind is made, the refusals before
 * connecting or without params, and what happens when the connection is lost.
 */
package com.pelrevex.plugin.fuioul3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ServiceConnection;

import com.fuyousf.android.fuious.service.PrintInterface;
import com.jb.org.UniHost;
import com.pelrevex.plugin.fuioul3.model.Result;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FuiouPrintTest {

    private static final String L3 = "Pelrevex-FuiouL3";

    private final UniHost host = new UniHost();

    public FuiouPrintTest() throws Exception {
    }

    private void assertResult(boolean success, String msg, Object answer) {
        assertEquals(success, ((Result) answer).isSuccess());
        assertEquals(msg, ((Result) answer).getMsg());
    }

    @Test
    public void initPrintConnects() throws Exception {
        List<Object> answers = host.call(L3, "initPrint", null);
        // The connected answer arrives only once the host idles the looper after the bind.
        assertEquals(1, answers.size());
        assertResult(true, "连接成功", answers.get(0));
    }

    @Test
    public void aidlPrintForwardsTheServiceProgress() throws Exception {
        host.call(L3, "initPrint", null);
        List<Object> answers = host.call(L3, "aidlPrint", "{\"content\":\"Order 1001\",\"type\":\"text\"}");
        // The layout has two fields, so the service reports twice.
        assertEquals(2, answers.size());
        assertResult(true, "actionPerformed", answers.get(0));
        // Compared as sets, as the order in which the service reports fields is not relied on.
        assertEquals(new HashSet<>(Arrays.asList("printed content: Order 1001", "printed type: text")),
                new HashSet<>(Arrays.asList(((Result) answers.get(0)).getData(), ((Result) answers.get(1)).getData())));
    }

    @Test
    public void aSecondInitPrintWhileConnectedBindsNothing() throws Exception {
        host.call(L3, "initPrint", null);
        // Already connected, so the second call answers nothing and no second binding is made.
        assertTrue(host.call(L3, "initPrint", null).isEmpty());
        assertEquals(1, shadowOf(host.activity.getApplication()).getBoundServiceConnections().size());
    }

    @Test
    public void aidlPrintIsRefusedBeforeConnectingAndWithoutParams() throws Exception {
        assertResult(false, "请先初始化打印", host.call(L3, "aidlPrint", "{\"content\":\"x\"}").get(0));
        host.call(L3, "initPrint", null);
        assertResult(false, "参数错误", host.call(L3, "aidlPrint", null).get(0));
        assertResult(false, "参数错误", host.call(L3, "aidlPrint", "{}").get(0));
    }

    @Test
    public void aLostServiceIsReportedAndPrintingIsRefused() throws Exception {
        List<Object> init = host.call(L3, "initPrint", null);
        List<Object> progress = host.call(L3, "aidlPrint", "{\"content\":\"x\"}");
        // Kept so the test can print through the old binder after the loss.
        PrintInterface service = ((FuiouModule) host.modules.get(L3)).printService;
        ServiceConnection connection = shadowOf(host.activity.getApplication()).getBoundServiceConnections().get(0);

        // Fakes the service loss; the kept init callback answers a second time.
        connection.onServiceDisconnected(null);
        assertEquals(2, init.size());
        assertResult(false, "连接断开", init.get(1));
        service.print("{\"content\":\"y\"}");
        // The first print's one field gave one answer; printing after the loss adds none.
        assertEquals(1, progress.size());
        // After the loss, printing is refused as if it had never been initialized.
        assertResult(false, "请先初始化打印", host.call(L3, "aidlPrint", "{\"content\":\"z\"}").get(0));
    }
}
