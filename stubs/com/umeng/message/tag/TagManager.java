// Stand-in for the Umeng push SDK, which no registry serves (see README).
package com.umeng.message.tag;

import com.umeng.message.common.inter.ITagManager;

import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

public class TagManager {
    public interface TCallBack {
        void onMessage(boolean isSuccess, ITagManager.Result result);
    }

    private final Set<String> tags = new TreeSet<>();

    /**
     * Tags are kept in memory and the callback runs synchronously, unlike the SDK, which calls
     * back after asking its service.
     */
    public synchronized void add(TCallBack callBack, String... added) {
        tags.addAll(Arrays.asList(added));
        callBack.onMessage(true, new ITagManager.Result("added " + Arrays.toString(added) + ", tags now " + tags));
    }

    public synchronized void reset(TCallBack callBack) {
        tags.clear();
        callBack.onMessage(true, new ITagManager.Result("reset, tags now " + tags));
    }
}
