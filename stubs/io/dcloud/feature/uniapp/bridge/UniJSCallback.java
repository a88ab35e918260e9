// Stand-in for the uni-app runtime (DCloud's SDK, served by no registry): the script's callback, handed in by the host.
package io.dcloud.feature.uniapp.bridge;

public interface UniJSCallback {

    /**
     * Answers the script once; the callback is spent.
     */
    void invoke(Object data);

    /**
     * Answers the script and keeps the callback for later answers.
     */
    void invokeAndKeepAlive(Object data);
}
