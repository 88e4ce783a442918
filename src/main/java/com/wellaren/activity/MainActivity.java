/*
 * Shows the account fragment for the settings' module when the screen is first created. When a
 * sign-in or sign-up screen it started returns RESULT_OK, it shows the fragment afresh and
 * rebuilds the options menu.
 */
package com.wellaren.activity;

import android.content.Intent;
import android.os.Bundle;

import com.wellaren.forum.statistics.ForumAccountFragment;

/**
 * The launcher screen: the forum account of the module in the settings.
 */
public class MainActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the fragment manager restores the fragment that was already shown, so a
        // new one is added only on first creation.
        if (savedInstanceState == null) {
            showAccount();
        }
    }

    private void showAccount() {
        show(new ForumAccountFragment(), appContext.settings.forumModuleId);
    }

    /**
     * invalidateOptionsMenu makes Android run the menu callbacks again, so item visibility and
     * icons follow the current account and theme.
     */
    public void refreshMenu() {
        invalidateOptionsMenu();
    }

    /** After signing in (3) or up (7), the account screen loads again in its new state. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result, a cancelled sign-in included, leaves the screen as it is.
        if (resultCode == RESULT_OK && (requestCode == 3 || requestCode == 7)) {
            showAccount();
            refreshMenu();
        }
    }
}
