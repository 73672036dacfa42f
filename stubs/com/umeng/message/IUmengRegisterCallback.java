// Stand-in for the Umeng push SDK, which no registry serves (see README).
package com.umeng.message;

public interface IUmengRegisterCallback {
    void onSuccess(String deviceToken);

    void onFailure(String code, String message);
}
