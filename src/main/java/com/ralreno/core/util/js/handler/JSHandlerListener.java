/*
 * Callback that carries a finished JSON result back to a waiting handler.
 */
package com.ralreno.core.util.js.handler;

import org.json.JSONObject;

public interface JSHandlerListener {

    void dealed(JSONObject result);

}
