/*
 * Drives the Pelrevex-FuiouL3 module through UniHost, where PosSupportActivity answers OK with the
 * request's own extras, so the data returned shows what the module put in its request. Tests check
 * each request's extras, the refusals of bad params, the answer when the L3 activity is not
 * installed, and cancels with and without a reason.
 */
package com.pelrevex.plugin.fuioul3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.alibaba.fastjson.JSONObject;
import com.jb.org.UniHost;
import com.pelrevex.plugin.fuioul3.model.Result;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FuiouModuleTest {

    /**
     * JUnit builds a new instance per test, so each test gets its own host and module.
     */
    private final UniHost host = new UniHost();

    public FuiouModuleTest() throws Exception {
    }

    private Result call(String method, String params) throws Exception {
        List<Object> answers = host.call("Pelrevex-FuiouL3", method, params);
        // Every request here is expected to answer exactly once.
        assertEquals(1, answers.size());
        return (Result) answers.get(0);
    }

    /** Calls a request that the L3 app answers; returns the extras that came back as data. */
    private JSONObject done(String method, String params) throws Exception {
        Result result = call(method, params);
        assertTrue(result.isSuccess());
        assertEquals("交易成功", result.getMsg());
        return (JSONObject) result.getData();
    }

    private void assertFailure(String msg, Result result) {
        assertFalse(result.isSuccess());
        assertEquals(msg, result.getMsg());
    }

    @Test
    public void signIn() throws Exception {
        // Sign-in expects no data back, even though the answer is a success.
        assertNull(done("signIn", null));
        assertEquals(UniHost.L3, host.lastRequest.getComponent());
        assertEquals(Cons.TransName.Sign, host.lastRequest.getStringExtra("transName"));
    }

    @Test
    public void signOut() throws Exception {
        assertNull(done("signOut", null));
        assertEquals(Cons.TransName.SignOut, host.lastRequest.getStringExtra("transName"));
        assertEquals("true", host.lastRequest.getStringExtra("isPrintTicket"));
    }

    @Test
    public void customPrint() throws Exception {
        JSONObject data = done("print", "{\"content\":\"Order 1001\"}");
        // A custom print is expected to go out as transType 13, with the params JSON string itself
        // in the print extra.
        assertEquals(13, host.lastRequest.getIntExtra("transType", 0));
        assertEquals("{\"content\":\"Order 1001\"}", data.getString("print"));
        assertEquals("自定义打印", data.getString("transName"));
    }

    @Test
    public void consume() throws Exception {
        JSONObject data = done("consume", "{\"orderNumber\":\"1001\",\"amount\":1234,\"isPrintTicket\":true}");
        assertEquals(Cons.TransName.Consumption, host.lastRequest.getStringExtra("transName"));
        // An amount of 1234 goes out as a 12-digit zero-padded string, 000000001234; in the revoke
        // test 5 gives 000000000005.
        assertEquals("000000001234", host.lastRequest.getStringExtra("amount"));
        assertEquals("000000001234", data.getString("amount"));
        assertEquals("1001", data.getString("orderNumber"));
        assertEquals("true", data.getString("isPrintTicket"));
        // Expected among the request's extras for a consume.
        assertEquals("1.0.7", data.getString("version"));
    }

    @Test
    public void revoke() throws Exception {
        JSONObject data = done("revoke", "{\"orderNumber\":\"1001\",\"amount\":5,\"oldTrace\":\"000123\"}");
        assertEquals(Cons.TransName.ConsumptionRevoke, data.getString("transName"));
        assertEquals("000000000005", data.getString("amount"));
        assertEquals("000123", data.getString("oldTrace"));
        // Revoke is expected to send isManagePwd as the string false.
        assertEquals("false", data.getString("isManagePwd"));
    }

    @Test
    public void refund() throws Exception {
        JSONObject data = done("refund", "{\"orderNumber\":\"1001\",\"amount\":1234}");
        assertEquals(Cons.TransName.ReturnGoods, data.getString("transName"));
        assertEquals("000000001234", data.getString("amount"));
        assertEquals("1.0.7", data.getString("version"));
    }

    @Test
    public void query() throws Exception {
        // Query passes transName and transType from the params into the request.
        JSONObject data = done("query", "{\"orderNumber\":\"1001\",\"transName\":\"订单号查询\",\"transType\":2}");
        assertEquals("订单号查询", data.getString("transName"));
        assertEquals(2, data.getIntValue("transType"));
        assertEquals("1001", data.getString("orderNumber"));
    }

    @Test
    public void settlement() throws Exception {
        assertEquals(Cons.TransName.Settlement, done("settlement", null).getString("transName"));
    }

    @Test
    public void withoutTheL3AppNothingStartsAndThePendingCallbackStays() throws Exception {
        // A settlement first leaves the module holding a callback, which the failing calls below
        // must not replace.
        call("settlement", null);
        FuiouModule module = (FuiouModule) host.modules.get("Pelrevex-FuiouL3");
        UniJSCallback pending = module.callback;
        // Removing the component makes the L3 app look absent, so calls answer a failure at once.
        shadowOf(host.activity.getPackageManager()).removeActivity(UniHost.L3);
        host.lastRequest = null;
        assertFailure("此机器上没有安装L3应用", call("signIn", null));
        assertFailure("此机器上没有安装L3应用", call("consume", "{\"orderNumber\":\"1001\",\"amount\":1}"));
        assertSame(pending, module.callback);
        // Nothing was started, so no request was recorded.
        assertNull(host.lastRequest);
    }

    @Test
    public void anEmptyOrderNumberOrAZeroOrMissingAmountIsRefused() throws Exception {
        // Each refusal answers before any activity starts: an empty or missing order number, and
        // an amount of 0 or none.
        assertFailure("订单号不能为空", call("consume", "{\"orderNumber\":\"\",\"amount\":1234}"));
        assertFailure("订单号不能为空", call("query", "{\"transName\":\"订单号查询\"}"));
        assertFailure("消费金额填写错误", call("refund", "{\"orderNumber\":\"1001\",\"amount\":0}"));
        assertFailure("消费金额填写错误", call("revoke", "{\"orderNumber\":\"1001\"}"));
        assertNull(host.lastRequest);
    }

    @Test
    public void aCancelAnswersWithTheReasonOrWithout() throws Exception {
        // Without transName the request activity cancels with a reason, which is expected as the
        // data.
        Result canceled = call("query", "{\"orderNumber\":\"1001\"}");
        assertFailure("交易取消", canceled);
        assertEquals("transName is missing", canceled.getData());

        List<Object> answers = host.call("Pelrevex-FuiouL3", "settlement", null);
        // A cancel with no intent, fed by hand, reaches the settlement callback the module kept,
        // adding a second answer with null data to the first list.
        host.modules.get("Pelrevex-FuiouL3").onActivityResult(0, Activity.RESULT_CANCELED, null);
        assertFailure("交易取消", (Result) answers.get(1));
        assertNull(((Result) answers.get(1)).getData());
    }

    @Test
    public void aResultBeforeAnyRequestInvokesNothing() throws Exception {
        // Answers without starting anything, so no request is pending; the test asks only that the
        // result below does not throw.
        call("aidlPrint", "{}");
        host.modules.get("Pelrevex-FuiouL3").onActivityResult(0, Activity.RESULT_OK, null);
    }

    @Test
    public void customPrintWithEmptyParamsIsRefused() throws Exception {
        // Empty params and no params are both refused before anything starts.
        assertFailure("参数错误", call("print", "{}"));
        assertFailure("参数错误", call("print", null));
        assertNull(host.lastRequest);
    }
}
