package com.wellaren.activity.forum;

import com.wellaren.activity.BaseActivity;

/**
 * A forum screen that the account screen opens; its content is not part of this code.
 */
public class ForumSignUpActivity extends BaseActivity {
}
