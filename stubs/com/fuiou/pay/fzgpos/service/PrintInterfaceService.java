// Stand-in for the Fuiou L3 app's print service (a device's printer, not to be had here).
package com.fuiou.pay.fzgpos.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.alibaba.fastjson.JSONObject;
import com.fuyousf.android.fuious.service.ITaskCallback;
import com.fuyousf.android.fuious.service.PrintInterface;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Prints nothing: it tells each registered callback every field of the layout it was given.
 */
public class PrintInterfaceService extends Service {

    private final List<ITaskCallback> callbacks = new ArrayList<>();

    private final PrintInterface.Stub binder = new PrintInterface.Stub() {
        @Override
        public void print(String json) throws RemoteException {
            for (Map.Entry<String, Object> field : JSONObject.parseObject(json).entrySet()) {
                for (ITaskCallback callback : callbacks) {
                    callback.actionPerformed("printed " + field.getKey() + ": " + field.getValue());
                }
            }
        }

        @Override
        public void registerCallback(ITaskCallback callback) {
            callbacks.add(callback);
        }

        @Override
        public void unregisterCallback(ITaskCallback callback) {
            callbacks.remove(callback);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
