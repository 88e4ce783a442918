// Stand-in for the image library's controller builder (shipped name kept); the controller it builds
// is the URI of the image to show.
package com.facebook.drawee.a.a;

import android.net.Uri;

import com.facebook.imagepipeline.l.b_2;

public class c_2 {
    private Uri uri;

    public c_2 a(b_2 request) {
        uri = request.uri;
        return this;
    }

    /** Sets whether taps retry a failed load; this stand-in does not retry. */
    public c_2 a(boolean tapToRetry) {
        return this;
    }

    /** Takes the view's old controller; each controller here is built anew. */
    public c_2 a(Uri oldController) {
        return this;
    }

    public Uri c() {
        return uri;
    }
}
