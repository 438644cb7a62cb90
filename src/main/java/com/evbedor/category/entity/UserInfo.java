/*
 * Holds a user's profile read from JSON by Gson, each field bound to the key in its
 * SerializedName. Unlike UserEntity it also carries mobile and ispassword, the only numeric field.
 */
package com.evbedor.category.entity;

import com.google.gson.annotations.SerializedName;

public class UserInfo {
    // 用户ID
    @SerializedName("uid")
    public String uid;
    //手机号
    @SerializedName("mobile")
    public String mobile;
    // 昵称
    @SerializedName("username")
    public String username;
    // qq第三方登录帐号ID
    @SerializedName("qq")
    public String qq;
    // 微信第三方登录帐号ID
    @SerializedName("weixin")
    public String weixin;
    // 新浪微博第三方登录帐号ID
    @SerializedName("sina")
    public String sina;
    // 邮箱
    @SerializedName("email")
    public String email;
    // 用户头像路径
    @SerializedName("icon")
    public String icon;
    // 用户key
    @SerializedName("key")
    public String key;
    // 是否设置了密码
    @SerializedName("ispassword")
    public int ispassword;
    // iv参数
    @SerializedName("iv")
    public String iv;
}
