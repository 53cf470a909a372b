/*
 * Turns a service result into a message on MemberActivity's handler: code "0" sends what 0 with
 * the data as the room id, code "2" sends what 1, and any other code sends nothing.
 */
package com.ralreno.oncon.activity;

import unnamed.AsyncRequester;
import unnamed.ServiceResult;

class MemberActivityClosure implements AsyncRequester.FinishCallback {
    MemberActivity activity;

    @Override
    public void finish(ServiceResult serviceResult) {
        String code = serviceResult.getCode();
        String roomId = (String) serviceResult.getData();
        if ("0".equals(code)) {
            activity.handler.obtainMessage(0, roomId).sendToTarget();
        } else if ("2".equals(code)) {
            activity.handler.obtainMessage(1, roomId).sendToTarget();
        }
    }
}
