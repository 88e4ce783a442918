// Stand-in for the image library's image view: shows the image its controller names, a drawable
// resource ("res:///id"), a local URI, or an http(s) picture fetched off the main thread.
package com.facebook.drawee.view;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

public class SimpleDraweeView extends ImageView {
    private Uri controller;

    public SimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Uri getController() {
        return controller;
    }

    public void setController(Uri uri) {
        controller = uri;
        if ("res".equals(uri.getScheme())) {
            setImageResource(Integer.parseInt(uri.getLastPathSegment()));
        } else if (uri.getScheme() != null && uri.getScheme().startsWith("http")) {
            new Thread(() -> {
                try (InputStream in = new URL(uri.toString()).openStream()) {
                    android.graphics.Bitmap bitmap = BitmapFactory.decodeStream(in);
                    post(() -> {
                        if (uri.equals(controller)) {
                            setImageBitmap(bitmap);
                        }
                    });
                } catch (Exception ex) {
                    Log.w("SimpleDraweeView", "no picture at " + uri, ex);
                }
            }).start();
        } else {
            setImageURI(uri);
        }
    }
}
