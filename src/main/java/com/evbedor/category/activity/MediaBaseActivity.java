package com.evbedor.category.activity;

import com.evbedor.category.BaseActivity;

/**
 * Base of the screens that drive the player.
 */
public class MediaBaseActivity extends BaseActivity {
}
