/*
 * Base class for the statistics screen tests: before each test it starts a ForumServer on a free
 * loopback port from stubs/forum.json and writes its URL into the application's forum server
 * setting, and it stops the server after each test. Subclasses build activities under Robolectric
 * with native graphics. They use await to run the main looper until a network result has been
 * applied, and settle to let animations finish. They read a card back as a flat list of strings
 * through texts, and pick one row of it with row.
 */
package com.wellaren.forum.statistics;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.wellaren.context.ApplicationContext;

import forumserver.ForumServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Starts the forum server stand-in for each test and points the app's setting at it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class ForumScreenTest {
    protected ForumServer server;
    protected ApplicationContext app;

    @Before
    public void startServer() throws Exception {
        // The data path is relative, so it resolves against the working directory the tests run
        // from.
        server = new ForumServer("stubs/forum.json", 0);
        app = (ApplicationContext) RuntimeEnvironment.getApplication();
        // Each request reads server.data anew, so a test may edit that data after this line,
        // before or after opening its activity.
        app.settings.forumServer = server.url();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the condition holds. */
    protected static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls at most 500 times, sleeping 10 ms each time, which is about five seconds plus
        // looper work. The sleep gives the server threads time to answer, and idle runs the
        // callbacks they post to the main thread.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // The condition is checked once more after the loop, so one met on the last pass still
        // passes; otherwise the test fails with "timed out".
        assertTrue("timed out", condition.getAsBoolean());
    }

    /**
     * Waits for the image view's picture. Robolectric never shows the window, so the view is told
     * that it shows, as Android does.
     */
    protected static void awaitImage(SimpleDraweeView image) throws InterruptedException {
        image.getTopLevelDrawable().setVisible(true, false);
        await(() -> image.getHierarchy().hasImage());
    }

    /** Lets animations end. */
    protected static void settle() {
        // Advances the main looper's clock by one second and runs every delayed message that falls
        // due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The non-empty texts shown in the view, in order. */
    protected static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // Blank texts are skipped, so empty labels don't shift the positions that tests compare.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Depth-first, with a parent before its children, so the list follows the view
                // tree, for example a row's label before its value.
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /** The row of the card whose label has the text. */
    protected static View row(ViewGroup card, String label) {
        for (int i = 0; i < card.getChildCount(); i++) {
            if (texts(card.getChildAt(i)).contains(label)) {
                return card.getChildAt(i);
            }
        }
        // The failure lists every text in the card, so a missing label shows what was there
        // instead.
        throw new AssertionError("no row " + label + " in " + texts(card));
    }
}
