package com.evbedor.category.entity;

/**
 * Plain user record with no Gson annotations, so fields map by their Java names.
 */
public class UserEntity {
    // 用户ID
    public String uid;
    // 昵称
    public String username;
    // qq第三方登录帐号ID
    public String qq;
    // 微信第三方登录帐号ID
    public String weixin;
    // 新浪微博第三方登录帐号ID
    public String sina;
    // 邮箱
    public String email;
    // 用户头像路径
    public String icon;
    // 用户key
    public String key;
    // iv参数
    public String iv;
}
