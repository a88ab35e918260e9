/*
 * Exposes getDeviceId to uni-app JavaScript: it asks PhoneUtil for an identifier and reports
 * failure when the result is empty, or success with the id.
 */
package com.pelrevex.plugin.deviceid;

import android.text.TextUtils;

import com.pelrevex.plugin.deviceid.model.Result;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

public class DeviceIdModule extends UniModule {

    @UniJSMethod
    public void getDeviceId(UniJSCallback callback) {
        // With no callback there is nowhere to report, so nothing is computed.
        if (callback == null)
            return;

        String deviceId = PhoneUtil.getDeviceId(mUniSDKInstance.getContext());
        if (TextUtils.isEmpty(deviceId))
            callback.invoke(new Result(false, "获取失败"));
        else
            callback.invoke(new Result(true, "获取成功", deviceId));
    }
}
