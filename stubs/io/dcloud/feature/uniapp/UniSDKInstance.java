// Stand-in for the uni-app runtime (DCloud's SDK, served by no registry): the running page a module belongs to.
package io.dcloud.feature.uniapp;

import android.content.Context;

public class UniSDKInstance {

    private final Context context;

    public UniSDKInstance(Context context) {
        this.context = context;
    }

    /**
     * The host activity.
     */
    public Context getContext() {
        return context;
    }
}
