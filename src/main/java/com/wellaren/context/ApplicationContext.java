/*
 * Creates the app-wide objects once per process, in dependency order: the settings first, then the
 * account store, then the forum manager that needs both. Screens reach them through
 * getApplicationContext. The class also starts the Fresco image pipeline and makes every activity
 * started through it open in a new task.
 */
package com.wellaren.context;

import android.app.Application;
import android.content.Intent;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.wellaren.manager.AccountStore;
import com.wellaren.manager.ForumManager;

/**
 * The application: holds the app's settings, its account store and its forum manager.
 */
public final class ApplicationContext extends Application {
    /**
     * Public and writable. Screens read the theme when they are created, so a change here shows on
     * screens created afterwards.
     */
    public Settings settings;
    public AccountStore accountStore;
    public ForumManager forumManager;

    @Override
    public void onCreate() {
        super.onCreate();
        settings = new Settings(getResources());
        accountStore = new AccountStore(this);
        forumManager = new ForumManager(settings, accountStore);
        // The image library runs without its native code, so its memory is Java buffers.
        Fresco.initialize(this, ImagePipelineConfig.newBuilder(this)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .build(), null, false);
    }

    /**
     * Screens are started from the application context, which Android allows only in a new task.
     */
    @Override
    public void startActivity(Intent intent) {
        // addFlags keeps any flags already set and changes the caller's intent object itself.
        super.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
