/*
 * Base for commands that any response, whatever its status, marks acknowledged.
 */
package com.evlaria.ble.obfuscated.request;

public abstract class AbstractCommand extends BaseRequest {
    @Override
    public void onResponse(int status) {
        this.acknowledged = true;
    }
}
