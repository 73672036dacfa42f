/*
 * Sets up push messaging once per process start. onCreate gets the push agent, installs a click
 * handler that opens MainActivity with the message's "url" extra, and registers the device.
 * JsBridge later reads the agent and device token from the static fields when the page asks for
 * the token or changes aliases and tags.
 */
package me.someway.ghshop.Base;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

import me.someway.ghshop.Activity.MainActivity;

public class BaseApplication extends Application{

    /**
     * Static and public so JsBridge uses the same agent; null until onCreate runs.
     */
    public static PushAgent mPushAgent = null;
    /**
     * Stays null until registration succeeds, and remains null if it fails.
     */
    public static String deviceToken = null;

    @Override
    public void onCreate () {
        super.onCreate();

        initUmengPush();

    }

    private void initUmengPush () {
        mPushAgent = PushAgent.getInstance(this);
        UmengNotificationClickHandler notificationClickHandler = new UmengNotificationClickHandler() {
            @Override
            public void dealWithCustomAction(Context context, UMessage msg) {
                String url = msg.extra.get("url");
                Intent intent = new Intent(context, MainActivity.class);
                intent.putExtra("url", url);
                Log.d("url", String.valueOf(url));
                // NEW_TASK is needed because the activity is started from the application context,
                // not from an activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                BaseApplication.this.startActivity(intent);
            }
        };
        mPushAgent.setNotificationClickHandler(notificationClickHandler);

        mPushAgent.register(new IUmengRegisterCallback() {

            @Override
            public void onSuccess(String msg) {
                deviceToken = msg;
                Log.i("base application", "获得到deviceToken" + msg);
            }

            @Override
            public void onFailure(String s, String s1) {

            }
        });
    }

}
