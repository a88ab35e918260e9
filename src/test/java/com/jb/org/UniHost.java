/*
 * Reads the plug-in registry from the app's assets, makes the L3 activity and print service
 * reachable, and creates each module once by name on its first call. call invokes one annotated
 * method by reflection and collects what its callback receives. If that method started an activity
 * for a result, PosSupportActivity answers that intent at once, and the result reaches the module
 * before the main looper is idled.
 */
package com.jb.org;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fuiou.pay.fzgpos.service.PrintInterfaceService;
import com.fuiou.pay.fzgpos.support.PosSupportActivity;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The uni-app runtime's part, and no more: creates the modules registered in dcloud_uniplugins.json,
 * calls their script methods by name, hands activity results back, and plays the L3 app and WeChat.
 * Start: mvn test -Dtest=UniHost -Dcalls=example/calls.txt
 */
@RunWith(RobolectricTestRunner.class)
public class UniHost {

    public static final ComponentName L3 = new ComponentName("com.fuiou.pay.fzgpos",
            "com.fuiou.pay.fzgpos.support.PosSupportActivity");

    public final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * One instance per plug-in name for this host's lifetime, so a module's state, such as a kept
     * callback or a bound service, carries from one call to the next.
     */
    public final Map<String, UniModule> modules = new HashMap<>();
    /** The request the L3 app was last started with. */
    public Intent lastRequest;
    private final Map<String, String> plugins = new HashMap<>();

    public UniHost() throws Exception {
        try (InputStream in = activity.getAssets().open("dcloud_uniplugins.json")) {
            JSONArray nativePlugins = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8))
                    .getJSONArray("nativePlugins");
            for (int i = 0; i < nativePlugins.size(); i++) {
                for (Object plugin : nativePlugins.getJSONObject(i).getJSONArray("plugins")) {
                    plugins.put(((JSONObject) plugin).getString("name"), ((JSONObject) plugin).getString("class"));
                }
            }
        }
        // The L3 app counts as installed, and its print service answers binds.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(L3);
        // Binds aimed at the L3 package's print service class are answered with the binder of a
        // service created here; Robolectric delivers the connection once the main looper runs.
        shadowOf(activity.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(L3.getPackageName(), PrintInterfaceService.class.getName()),
                Robolectric.setupService(PrintInterfaceService.class).onBind(null));
    }

    /** Calls a module's script method; returns the list that collects what its callback receives. */
    public List<Object> call(String name, String method, String params) throws Exception {
        UniModule module = modules.get(name);
        if (module == null) {
            module = (UniModule) Class.forName(plugins.get(name)).getDeclaredConstructor().newInstance();
            module.mUniSDKInstance = new UniSDKInstance(activity);
            modules.put(name, module);
        }
        // A fresh list per call, yet a module that keeps the callback goes on adding to this list
        // on later calls or events, so an earlier list can grow.
        List<Object> answers = new ArrayList<>();
        UniJSCallback callback = new UniJSCallback() {
            @Override
            public void invoke(Object data) {
                answers.add(data);
            }

            @Override
            public void invokeAndKeepAlive(Object data) {
                answers.add(data);
            }
        };
        Method target = null;
        // getMethods includes inherited public methods; if several annotated methods share the
        // name, the last one listed is used.
        for (Method m : module.getClass().getMethods()) {
            if (m.getName().equals(method) && m.isAnnotationPresent(UniJSMethod.class)) {
                target = m;
            }
        }
        if (target == null) {
            throw new NoSuchMethodException(name + "." + method);
        }
        // Two-parameter methods take the parsed params then the callback; a null params string is
        // passed as null, not as an empty object.
        if (target.getParameterCount() == 2) {
            target.invoke(module, params == null ? null : JSON.parseObject(params), callback);
        } else {
            target.invoke(module, callback);
        }
        // Takes only the next recorded start-for-result, so at most one request is answered per
        // call.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        if (started != null) {
            lastRequest = started.intent;
            // Creating it runs onCreate, which sets its result and finishes, so the result is
            // ready without starting the activity; it goes back with the module's own request code
            // before call returns.
            Activity l3 = Robolectric.buildActivity(PosSupportActivity.class, started.intent).create().get();
            module.onActivityResult(started.requestCode, shadowOf(l3).getResultCode(), shadowOf(l3).getResultIntent());
        }
        // Runs work posted to the main thread, such as service connection callbacks, so the
        // answers they trigger are in the list returned.
        shadowOf(Looper.getMainLooper()).idle();
        return answers;
    }

    /** Opens one of the app's activities as WeChat does, by its component in the app's manifest. */
    public Activity open(String className) throws Exception {
        Intent intent = new Intent().setComponent(new ComponentName(activity, className));
        String resolved = activity.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
        // setup runs create, start and resume, so isFinishing tells whether the activity closed
        // itself on the way.
        return Robolectric.buildActivity(Class.forName(resolved).asSubclass(Activity.class), intent).setup().get();
    }

    /** Each line: a module name, a method and optional JSON params, or "open" and an activity class. */
    @Test
    public void run() throws Exception {
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls", "example/calls.txt")))) {
            // At most three parts keep JSON params with spaces whole: a line M m {"a": 1} gives M,
            // m and the JSON; a blank line gives an empty first part and is skipped.
            String[] parts = line.trim().split(" ", 3);
            if (parts[0].isEmpty()) {
                continue;
            }
            if (parts[0].equals("open")) {
                System.out.println(line + " -> finished: " + open(parts[1]).isFinishing());
                continue;
            }
            List<Object> answers = call(parts[0], parts[1], parts.length > 2 ? parts[2] : null);
            for (Object answer : answers) {
                System.out.println(line + " -> " + JSON.toJSONString(answer));
            }
        }
    }
}
