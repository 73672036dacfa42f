// Stand-in for the Umeng push SDK, which no registry serves (see README).
package com.umeng.message;

public class UTrack {
    public interface ICallBack {
        void onMessage(boolean isSuccess, String message);
    }
}
