/*
 * The sign-in form. A tap on the button reads both fields and runs a SignInTask, which signs in
 * and loads the user off the main thread. Back on the main thread it either stores the credentials
 * and returns RESULT_OK to the caller, or shows a toast and keeps the form open. The module comes
 * from the starting intent's ARG_MODULE_ID extra, and 0 when the extra is absent.
 */
package com.wellaren.activity.forum;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.Toast;

import com.watch.movies.fullmovies.R;
import com.wellaren.activity.BaseActivity;
import com.wellaren.manager.ForumManager;
import com.wellaren.task.BackgroundTask;
import com.wellaren.util.ErrorLogger;

/**
 * Signs in to the forum of ARG_MODULE_ID; on success stores the credentials and finishes with
 * RESULT_OK, else shows the server's message.
 */
public class ForumSignInActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forum_sign_in);
        // Every tap starts a new task with the fields' current text, and nothing here blocks taps
        // while a sign-in is still running.
        findViewById(R.id.sign_in).setOnClickListener(view -> new SignInTask(text(R.id.username), text(R.id.password)).execute());
    }

    private String text(int id) {
        return ((EditText) findViewById(id)).getText().toString();
    }

    private final class SignInTask extends BackgroundTask {
        private final String username;
        private final String password;
        /**
         * Read when the task is constructed on the main thread, before its worker thread starts.
         */
        private final long moduleId = getIntent().getLongExtra("ARG_MODULE_ID", 0);

        SignInTask(String username, String password) {
            this.username = username;
            this.password = password;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Object doInBackground() {
            // signIn has already cached the user, so loadUser normally stores it on the account
            // without another request. A failed result skips loadUser and is returned so its
            // message can be shown.
            try {
                ForumManager.Result<?> result = appContext.forumManager.signIn(username, password);
                if (result.success) {
                    appContext.forumManager.loadUser(moduleId);
                }
                return result;
            } catch (Exception ex) {
                ErrorLogger.log(ex);
                return null;
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            ForumManager.Result<?> ret = (ForumManager.Result<?>) result;
            if (ret != null && ret.success) {
                // getAccount returns the same object that loadUser just filled, so the saved
                // account includes the user along with the credentials.
                appContext.accountStore.saveCredentials(appContext.forumManager.getAccount(moduleId), username, password);
                setResult(RESULT_OK);
                finish();
            } else {
                // A null result means the request failed with an exception. Otherwise the server's
                // own message is shown, for example "Wrong password for alice".
                Toast.makeText(ForumSignInActivity.this, ret == null ? getString(R.string.server_unreachable) : ret.message,
                        Toast.LENGTH_LONG).show();
            }
        }

        @Override
        protected void onCancelled() {
        }
    }
}
