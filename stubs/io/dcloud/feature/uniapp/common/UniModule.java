// Stand-in for the uni-app runtime (DCloud's SDK, served by no registry): the base of a native plug-in module.
package io.dcloud.feature.uniapp.common;

import android.content.Intent;

import io.dcloud.feature.uniapp.UniSDKInstance;

public abstract class UniModule {

    /**
     * Given by the host once it has created the module.
     */
    public UniSDKInstance mUniSDKInstance;

    /**
     * The host forwards its activity results here.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * The host calls this when its activity is destroyed.
     */
    public void onActivityDestroy() {
    }
}
