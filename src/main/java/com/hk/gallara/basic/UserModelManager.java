/*
 * Creates one shared manager on first use and keeps a single UserModel in it. Every caller of
 * getUserModel gets that same object, so a write through it is seen by all readers.
 */
package com.hk.gallara.basic;

public class UserModelManager {
    private static UserModelManager sInstance;
    private final  UserModel        mUserModel = new UserModel();

    public static synchronized UserModelManager getInstance() {
        if (sInstance == null) {
            sInstance = new UserModelManager();
        }
        return sInstance;
    }

    public UserModel getUserModel() {
        return mUserModel;
    }
}
