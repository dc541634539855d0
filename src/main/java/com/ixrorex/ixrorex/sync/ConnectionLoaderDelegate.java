/*
 * Callbacks from ConnectionLoader for a successful reply or a failed request.
 */
package com.ixrorex.ixrorex.sync;

public interface ConnectionLoaderDelegate {
    void loadedData(String data);

    void didFail();
}
