/*
 * Shows the statistics fragment for the module id in the starting intent, where a missing extra
 * gives 0. The fragment is added only on first creation, because a recreated activity gets it back
 * from saved state.
 */
package com.wellaren.activity.forum;

import android.os.Bundle;

import com.wellaren.activity.BaseActivity;
import com.wellaren.forum.statistics.ForumStatisticsFragment;

/**
 * The statistics screen of the module in ARG_MODULE_ID.
 */
public class ForumStatisticsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            show(new ForumStatisticsFragment(), getIntent().getLongExtra("ARG_MODULE_ID", 0));
        }
    }
}
