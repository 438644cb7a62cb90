/*
 * Hosts the password recovery steps in the R.id.container view, starting with
 * FindPasswordFirstFragment; the back arrow in the title closes the whole screen.
 */
package com.evbedor.category.activity;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.evbedor.category.BaseActivity;
import com.evbedor.category.R;
import com.evbedor.category.fragment.FindPasswordFirstFragment;

public class FindPasswordActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_password);
        showFragment(new FindPasswordFirstFragment(), false);
        findViewById(R.id.title_goback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Replaces the fragment in the container. With add true, the step goes on the back stack so
     * Back returns to the step before it; the first step is shown without this.
     */
    public void showFragment(@NonNull Fragment fragment, boolean add) {

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction
                ();

        transaction.replace(R.id.container, fragment);
        if (add) {
            transaction.addToBackStack(null);
        }
        transaction.commit();

    }

}
