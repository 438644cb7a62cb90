package com.evbedor.category.constant;

/**
 * Server addresses.
 */
public class ServerUrl {
    /** The JSON API every JVolleyUtils call posts to. */
    public static final String mainServerUrl = "http://mob.example/app/mobile/index.php";
    /** The recommended apps of a category; %s is the catId. */
    public static final String recommendUrl = "http://mob2015.app.example/app/json/child/%s_app_android.json";
}
