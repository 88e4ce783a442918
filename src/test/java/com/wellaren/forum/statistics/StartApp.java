/*
 * Runs the app as a launcher does, inside a JUnit test: it resolves the package's launch intent,
 * builds MainActivity against the local forum server, and waits for the forum card and its header
 * image. It then prints the header and row texts of the account and forum cards. Finally it draws
 * the decor view into a bitmap and saves it as target/account-screen.png, so the screen can be
 * looked at off a device.
 */
package com.wellaren.forum.statistics;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import com.watch.movies.fullmovies.R;
import com.wellaren.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The start command (README): opens MainActivity as Android's launcher does, with the forum server
 * stand-in on loopback, prints what the screen shows and saves a screenshot under target/.
 */
public class StartApp extends ForumScreenTest {

    @Test
    public void start() throws Exception {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        await(() -> main.findViewById(R.id.card_forum).isShown());
        awaitImage(main.findViewById(R.id.card_header_ico));
        settle();
        for (int card : new int[] {R.id.card_account, R.id.card_forum}) {
            ViewGroup view = main.findViewById(card);
            // Child 0 of each card is its header and the remaining children are its rows.
            System.out.println("Card: " + texts(view.getChildAt(0)));
            for (int row = 1; row < view.getChildCount(); row++) {
                System.out.println("  row: " + texts(view.getChildAt(row)));
            }
        }
        View screen = main.getWindow().getDecorView();
        // createBitmap rejects a zero width or height, so this relies on setup() having laid the
        // window out.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // Images fade in from their first draw on, so the screen is drawn again once they have.
        settle();
        screen.draw(new Canvas(bitmap));
        // FileOutputStream does not create missing folders, so target/ must already exist.
        try (OutputStream out = new FileOutputStream("target/account-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/account-screen.png");
    }
}
