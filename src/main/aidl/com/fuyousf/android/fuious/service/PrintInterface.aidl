package com.fuyousf.android.fuious.service;

import com.fuyousf.android.fuious.service.ITaskCallback;

// The L3 app's print service, bound by the action com.fuiou.pay.fzgpos.service.PrintInterfaceService.
interface PrintInterface {
    void print(String json);

    void registerCallback(ITaskCallback callback);

    void unregisterCallback(ITaskCallback callback);
}
