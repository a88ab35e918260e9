/*
 * Bridges uni-app JavaScript calls to the L3 payment app on the same terminal. Sign-in, sign-out,
 * print, consume, revoke, refund, query and settlement each build an explicit intent for the app's
 * PosSupportActivity, check that it resolves, store the caller's callback in the shared callback
 * field and start the activity for a result. onActivityResult then answers through that one field,
 * so a newer request replaces the callback of any earlier one still waiting. Separately, initPrint
 * binds the app's print service, whose connection and task events report through initCallback and
 * printCallback, and aidlPrint sends jobs over that binding.
 */
package com.pelrevex.plugin.fuioul3;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.fuyousf.android.fuious.service.ITaskCallback;
import com.fuyousf.android.fuious.service.PrintInterface;
import com.pelrevex.plugin.fuioul3.model.Result;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * description: 富友L3插件
 */
public class FuiouModule extends UniModule {

    /**
     * Callback for the activity-based requests; overwritten by each request that launches the L3
     * activity and read in onActivityResult.
     */
    protected UniJSCallback callback;
    /**
     * Kept alive so it can receive both the connect and the disconnect event of the print service.
     */
    protected UniJSCallback initCallback;
    /**
     * Receives every message from printTaskCallback; each aidlPrint call replaces it.
     */
    protected UniJSCallback printCallback;
    /**
     * Non-null only while the print service is connected; aidlPrint refuses to print while it is
     * null.
     */
    protected PrintInterface printService = null;
    /**
     * When true, onActivityResult copies all result extras into the success payload; sign-in and
     * sign-out clear it, the other requests set it.
     */
    protected boolean isShowCallbackMsg = false;
    /**
     * Set once initPrint has bound the print service; the binding is released when the host
     * activity is destroyed.
     */
    protected boolean isPrintBound = false;

    /**
     * 签到
     *
     * @param callback
     */
    @UniJSMethod
    public void signIn(UniJSCallback callback) {
        // Sign-in success is reported without a payload.
        isShowCallbackMsg = false;
        ComponentName cn = new ComponentName("com.fuiou.pay.fzgpos",
                "com.fuiou.pay.fzgpos.support.PosSupportActivity");
        Intent intent = new Intent();
        intent.setComponent(cn);
        intent.putExtra("transName", Cons.TransName.Sign);
        // Extras do not affect resolution, so this only checks that the L3 activity is installed.
        //判断是否有安装
        if (isIntentExisting(intent)) {
            // Stored only after the activity is found, so a failed check leaves any earlier
            // pending callback in place.
            this.callback = callback;
            Bundle dataBundle = new Bundle();
            // The bundle is empty, so putExtras adds nothing to the sign-in request.
            intent.putExtras(dataBundle);
            ((Activity) mUniSDKInstance.getContext()).startActivityForResult(intent, 0);
        } else {
            callback.invoke(new Result(false, "此机器上没有安装L3应用"));
        }
    }

    /**
     * 签退
     *
     * @param callback
     */
    @UniJSMethod
    public void signOut(UniJSCallback callback) {
        isShowCallbackMsg = false;
        ComponentName cn = new ComponentName("com.fuiou.pay.fzgpos",
                "com.fuiou.pay.fzgpos.support.PosSupportActivity");
        Intent intent = new Intent();
        intent.setComponent(cn);
        intent.putExtra("transName", Cons.TransName.SignOut);
        // The flag is sent as the string "true", the same text form the other requests use for
        // boolean flags.
        intent.putExtra("isPrintTicket", "true");
        //判断是否有安装
        if (isIntentExisting(intent)) {
            this.callback = callback;
            ((Activity) mUniSDKInstance.getContext()).startActivityForResult(intent, 0);
        } else {
            callback.invoke(new Result(false, "此机器上没有安装L3应用"));
        }
    }

    /**
     * 绑定L3后台打印服务（AIDL）
     *
     * @param callback
     */
    @UniJSMethod
    public void initPrint(UniJSCallback callback) {
        // A call made while the service is connected does nothing, and its callback is not stored
        // or invoked.
        if (printService == null) {
            Intent intent = new Intent();
            // Action plus package make the intent explicit, which bindService requires from
            // Android 5.0.
            intent.setAction("com.fuiou.pay.fzgpos.service.PrintInterfaceService");
            intent.setPackage("com.fuiou.pay.fzgpos");
            this.initCallback = callback;
            // Set before binding so that onActivityDestroy knows to unbind.
            isPrintBound = true;
            // The outcome arrives later through printServiceConnection, not from this call.
            mUniSDKInstance.getContext().bindService(intent, printServiceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * 调用L3后台服务（AIDL）
     *
     * @param params   { layout: xx, type: xx, content: xx}
     * @param callback
     */
    @UniJSMethod
    public void aidlPrint(JSONObject params, UniJSCallback callback) {
        if (callback == null)
            return;

        // The whole params object is sent as JSON text; a null or empty object is rejected before
        // the service is touched.
        if (params == null || params.isEmpty()) {
            callback.invoke(new Result(false, "参数错误"));
            return;
        }

        if (printService == null) {
            callback.invoke(new Result(false, "请先初始化打印"));
            return;
        }
        try {
            // Set before the call so progress messages from printTaskCallback reach this callback.
            printCallback = callback;
            // Sends the layout description to the bound service as one JSON string.
            printService.print(params.toJSONString());
        } catch (RemoteException e) {
            e.printStackTrace();
            callback.invoke(new Result(false, "打印失败", e.getMessage()));
        }
    }

    /**
     * 调用L3应用
     *
     * @param params   { layout: xx, type: xx, content: xx}
     * @param callback
     */
    @UniJSMethod
    public void print(JSONObject params, UniJSCallback callback) {
        // Custom-print results carry the returned extras back to JavaScript.
        isShowCallbackMsg = true;
        if (callback == null)
            return;

        if (params == null || params.isEmpty()) {
            callback.invoke(new Result(false, "参数错误"));
            return;
        }

        ComponentName cn = new ComponentName("com.fuiou.pay.fzgpos",
                "com.fuiou.pay.fzgpos.support.PosSupportActivity");
        Intent intent = new Intent();
        intent.setComponent(cn);
        intent.putExtra("transName", "自定义打印");
        // The print extra holds params as JSON text; transName and transType select the activity's
        // custom-print request.
        intent.putExtra("transType", 13);
        intent.putExtra("print", params.toJSONString());
        if (isIntentExisting(intent)) {
            this.callback = callback;
            ((Activity) mUniSDKInstance.getContext()).startActivityForResult(intent, 0);
        } else {
            callback.invoke(new Result(false, "此机器上没有安装L3应用"));
        }
    }

    /**
     * 支付
     *
     * @param params   { orderNumber:订单号, amount:金额, isPrintTicket:是否强制打印小票 }
     * @param callback
     */
    @UniJSMethod
    public void consume(JSONObject params, UniJSCallback callback) {
        isShowCallbackMsg = true;
        ComponentName cn = new ComponentName("com.fuiou.pay.fzgpos",
                "com.fuiou.pay.fzgpos.support.PosSupportActivity");
        Intent intent = new Intent();
        intent.setComponent(cn);
        intent.putExtra("transName", Cons.TransName.Consumption);
        //判断是否有安装
        if (isIntentExisting(intent)) {
            Bundle dataBundle = new Bundle();
            String orderNumber = params.getString("orderNumber");
            if (TextUtils.isEmpty(orderNumber)) {
                callback.invoke(new Result(false,"订单号不能为空"));
                return;
            }

            // getLongValue gives 0 when amount is missing or null, so a missing amount gets the
            // same error as zero.
            long amount = params.getLongValue("amount");
            if (amount == 0) {
                callback.invoke(new Result(false,"消费金额填写错误"));
                return;
            }

            dataBundle.putString("transName", Cons.TransName.Consumption);
            // The amount is zero-padded to 12 digits, e.g. 150 becomes "000000000150"; the unit is
            // whatever the caller passes, with no conversion here.
            dataBundle.putString("amount", String.format(Locale.CHINA, "%012d", amount));
            dataBundle.putString("orderNumber", orderNumber);
            // getBooleanValue treats a missing flag as false, so the extra is always the string
            // "true" or "false".
            dataBundle.putString("isPrintTicket", String.valueOf(params.getBooleanValue("isPrintTicket")));
            dataBundle.putString("version", Cons.version);

            this.callback = callback;
            intent.putExtras(dataBundle);
            ((Activity) mUniSDKInstance.getContext()).startActivityForResult(intent, 0);
        } else {
            callback.invoke(new Result(false, "此机器上没有安装L3应用"));
        }
    }

    /**
     * 撤销消费
     *
     * @param params   { orderNumber:订单号, amount:金额, oldTrace:原订单号, isManagePwd:是否需要管理密码, isPrintTicket:是否强制打印小票 }
     * @param callback
     */
    @UniJSMethod
    public void revoke(JSONObject params, UniJSCallback callback) {
        isShowCallbackMsg = true;
        ComponentName cn = new ComponentName("com.fuiou.pay.fzgpos",
                "com.fuiou.pay.fzgpos.support.PosSupportActivity");
        Intent intent = new Intent();
        // No transName is set on the intent here; the bundle supplies ConsumptionRevoke before
        // launch.
        intent.setComponent(cn);
        //判断是否有安装
        if (isIntentExisting(intent)) {
            Bundle dataBundle = new Bundle();
            String orderNumber = params.getString("orderNumber");
            if (TextUtils.isEmpty(orderNumber)) {
                callback.invoke(new Result(false,"订单号不能为空"));
                return;
            }

            long amount = params.getLongValue("amount");
            if (amount == 0) {
                callback.invoke(new Result(false,"消费金额填写错误"));
                return;
            }

            // oldTrace is not checked; when absent, a null string goes into the bundle.
            String oldTrace = params.getString("oldTrace");
            dataBundle.putString("transName", Cons.TransName.ConsumptionRevoke);
            dataBundle.putString("orderNumber", orderNumber);
            dataBundle.putString("amount", String.format(Locale.CHINA, "%012d", amount));
            dataBundle.putString("oldTrace", oldTrace);
            // Both flags default to false when absent.
            dataBundle.putString("isManagePwd", String.valueOf(params.getBooleanValue("isManagePwd")));
            dataBundle.putString("isPrintTicket", String.valueOf(params.getBooleanValue("isPrintTicket")));
            dataBundle.putString("version", Cons.version);

            this.callback = callback;
            intent.putExtras(dataBundle);
            ((Activity) mUniSDKInstance.getContext()).startActivityForResult(intent, 0);
        } else {
            callback.invoke(new Result(false, "此机器上没有安装L3应用"));
        }
    }

    /**
     * 退款
     *
     * @param params   { orderNumber:订单号, amount:金额,  isPrintTicket:是否强制打印小票 }
     * @param callback
     */
    @UniJSMethod
    public void refund(JSONObject params, UniJSCallback callback) {
        isShowCallbackMsg = true;
        ComponentName cn = new ComponentName("com.fuiou.pay.fzgpos",
                "com.fuiou.pay.fzgpos.support.PosSupportActivity");
        Intent intent = new Intent();
        intent.setComponent(cn);
        //判断是否有安装
        if (isIntentExisting(intent)) {
            Bundle dataBundle = new Bundle();
            String orderNumber = params.getString("orderNumber");
            if (TextUtils.isEmpty(orderNumber)) {
                callback.invoke(new Result(false,"订单号不能为空"));
                return;
            }

            long amount = params.getLongValue("amount");
            if (amount == 0) {
                callback.invoke(new Result(false,"消费金额填写错误"));
                return;
            }

            // Refunds use the ReturnGoods transaction name.
            dataBundle.putString("transName", Cons.TransName.ReturnGoods);
            dataBundle.putString("orderNumber", orderNumber);
            dataBundle.putString("amount", String.format(Locale.CHINA, "%012d", amount));
            dataBundle.putString("isPrintTicket", String.valueOf(params.getBooleanValue("isPrintTicket")));
            dataBundle.putString("version", Cons.version);

            this.callback = callback;
            intent.putExtras(dataBundle);
            ((Activity) mUniSDKInstance.getContext()).startActivityForResult(intent, 0);
        } else {
            callback.invoke(new Result(false, "此机器上没有安装L3应用"));
        }
    }

    /**
     * 查询
     *
     * @param params   { orderNumber:订单号, oldTrace, traceNo, Time, queryType, transName, transType, isPrintTicket:是否强制打印小票 }
     * @param callback
     */
    @UniJSMethod
    public void query(JSONObject params, UniJSCallback callback) {
        isShowCallbackMsg = true;
        ComponentName cn = new ComponentName("com.fuiou.pay.fzgpos",
                "com.fuiou.pay.fzgpos.support.PosSupportActivity");
        Intent intent = new Intent();
        intent.setComponent(cn);
        //判断是否有安装
        if (isIntentExisting(intent)) {
            // Unlike consume, query puts each value directly on the intent and forwards transName
            // and transType from the caller instead of a Cons constant.
            String orderNumber = params.getString("orderNumber");
            if (TextUtils.isEmpty(orderNumber)) {
                callback.invoke(new Result(false,"订单号不能为空"));
                return;
            }
            // Optional fields are passed through even when absent, as null string extras.
            intent.putExtra("oldTrace", params.getString("oldTrace"));
            intent.putExtra("traceNo", params.getString("traceNo"));
            intent.putExtra("Time", params.getString("Time"));
            intent.putExtra("queryType", params.getString("queryType"));
            intent.putExtra("transName", params.getString("transName"));
            // getIntValue gives 0 when transType is absent.
            intent.putExtra("transType", params.getIntValue("transType"));
            intent.putExtra("orderNumber", orderNumber);
            intent.putExtra("isPrintTicket", String.valueOf(params.getBooleanValue("isPrintTicket")));
            intent.putExtra("version", Cons.version);

            this.callback = callback;

            ((Activity) mUniSDKInstance.getContext()).startActivityForResult(intent, 0);
        } else {
            callback.invoke(new Result(false, "此机器上没有安装L3应用"));
        }
    }

    /**
     * 银行卡结算
     *
     * @param callback
     */
    @UniJSMethod
    public void settlement(UniJSCallback callback) {
        isShowCallbackMsg = true;
        ComponentName cn = new ComponentName("com.fuiou.pay.fzgpos",
                "com.fuiou.pay.fzgpos.support.PosSupportActivity");
        Intent intent = new Intent();
        intent.setComponent(cn);
        //判断是否有安装
        if (isIntentExisting(intent)) {
            Bundle dataBundle = new Bundle();
            // Settlement needs no order data; only the transaction name is sent.
            dataBundle.putString("transName", Cons.TransName.Settlement);
            intent.putExtras(dataBundle);

            this.callback = callback;

            ((Activity) mUniSDKInstance.getContext()).startActivityForResult(intent, 0);
        } else {
            callback.invoke(new Result(false, "此机器上没有安装L3应用"));
        }
    }

    /**
     * Tracks the print-service binding: sets printService on connect, clears it on disconnect, and
     * reports each change to initCallback.
     */
    private ServiceConnection printServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // asInterface wraps the binder in a proxy, or returns the local object when the
            // service runs in this process.
            printService = PrintInterface.Stub.asInterface(binder);
            try {
                // If registration throws, the error is only logged and the connection is still
                // reported as successful.
                printService.registerCallback(printTaskCallback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }

            if (initCallback != null) {
                // invokeAndKeepAlive keeps the JS callback usable so the later disconnect event
                // can be delivered too.
                initCallback.invokeAndKeepAlive(new Result(true, "连接成功"));
            }
        }


        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Unregistering on a dead binder may throw RemoteException, which is only logged;
            // printService is cleared either way.
            if (printService != null) {
                try {
                    printService.unregisterCallback(printTaskCallback);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                printService = null;
            }

            if (initCallback != null) {
                initCallback.invokeAndKeepAlive(new Result(false, "连接断开"));
            }
        }
    };

    /**
     * Receives messages from the print service, which for a remote service arrive on a binder
     * thread, and forwards each string to the callback of the latest aidlPrint call.
     */
    private ITaskCallback printTaskCallback = new ITaskCallback.Stub() {
        @Override
        public void actionPerformed(String str) {
            if (printCallback != null) {
                printCallback.invokeAndKeepAlive(new Result(true, "actionPerformed", str));
            }
        }
    };

    /**
     * 判断Intent是否存在
     *
     * @param intent
     * @return
     */
    public boolean isIntentExisting(Intent intent) {
        // An empty match list means the activity cannot be resolved, and every launching method
        // then reports that the L3 app is not installed.
        PackageManager pm = mUniSDKInstance.getContext().getPackageManager();
        List<ResolveInfo> intentActivities = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return intentActivities.size() > 0;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // requestCode is ignored because every launch uses 0; any OK result with a pending
        // callback counts as success.
        if (resultCode == Activity.RESULT_OK && callback != null) {
            // With isShowCallbackMsg set, each key and value of the result extras is copied
            // unchanged into a JSON object returned as the payload.
            if (isShowCallbackMsg && data != null) {
                JSONObject params = new JSONObject();
                Bundle extras = data.getExtras();
                if (extras != null) {
                    Set<String> keys = extras.keySet();
                    for (String key : keys) {
                        // extras.get returns each value in its stored type, so numbers and strings
                        // keep their types in the JSON.
                        params.put(key, extras.get(key));
                    }
                }
                callback.invoke(new Result(true, "交易成功", params));
            } else {
                callback.invoke(new Result(true, "交易成功"));
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            // A cancelled result reports the reason extra when present; msg stays null if there is
            // no data or no bundle, and result codes other than OK and CANCELED are not reported.
            String msg = null;
            if (data != null) {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    msg = bundle.getString("reason");
                }
            }

            if (callback != null) {
                callback.invoke(new Result(false, "交易取消", msg));
            }
        }
    }

    @Override
    public void onActivityDestroy() {
        // Unbinds only if initPrint asked for a binding, since unbindService throws for a
        // connection that was never registered.
        if (isPrintBound) {
            mUniSDKInstance.getContext().unbindService(printServiceConnection);
        }
    }
}
