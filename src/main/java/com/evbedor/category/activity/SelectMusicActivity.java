/*
 * Declares an activity that adds nothing to BaseActivity.
 */
package com.evbedor.category.activity;

import com.evbedor.category.BaseActivity;

public class SelectMusicActivity extends BaseActivity {
}
