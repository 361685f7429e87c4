package com.hk.gallara.basic;

/**
 * The signed-in user's profile, as the sign-in and the last profile update set it.
 */
public class UserModel {
    public String userName;
    public String userAvatar;
    public String phone;
}
