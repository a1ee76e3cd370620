/*
 * Callback interface that receives a single ResultData through onResult.
 */
package app.core;

public interface Listener {

    void onResult(ResultData result);
}
