// Stand-in for the Umeng push SDK, which no registry serves (see README).
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;

import com.umeng.message.entity.UMessage;
import com.umeng.message.tag.TagManager;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * Imitates the Umeng push agent as one shared instance.
 */
public class PushAgent {
    private static PushAgent instance;

    private final Context context;
    private final TagManager tagManager = new TagManager();
    private final Set<String> aliases = new HashSet<>();
    private UmengNotificationClickHandler clickHandler;

    private PushAgent(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent(context);
        }
        return instance;
    }

    public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
        clickHandler = handler;
    }

    // Gives this install a device token, made once and kept
    public void register(IUmengRegisterCallback callback) {
        SharedPreferences prefs = context.getSharedPreferences("umeng_push", Context.MODE_PRIVATE);
        String token = prefs.getString("device_token", null);
        if (token == null) {
            // The token is made locally from a random UUID and never fails, unlike the real SDK,
            // which gets its token from Umeng's servers.
            token = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("device_token", token).apply();
        }
        callback.onSuccess(token);
    }

    // What the service does when the user clicks a notification with a custom action
    public void deliverCustomActionClick(UMessage msg) {
        clickHandler.dealWithCustomAction(context, msg);
    }

    // Aliases are kept per type
    public synchronized void addAlias(String alias, String type, UTrack.ICallBack callBack) {
        aliases.add(type + ":" + alias);
        callBack.onMessage(true, type + ":" + alias + " added");
    }

    public synchronized void removeAlias(String alias, String type, UTrack.ICallBack callBack) {
        boolean removed = aliases.remove(type + ":" + alias);
        callBack.onMessage(removed, type + ":" + alias + (removed ? " removed" : " was not set"));
    }

    public TagManager getTagManager() {
        return tagManager;
    }
}
