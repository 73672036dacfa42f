// Stand-in for the Umeng push SDK, which no registry serves (see README).
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UmengNotificationClickHandler {
    // Called when the user opens a notification whose action is a custom one
    public void dealWithCustomAction(Context context, UMessage msg) {
    }
}
