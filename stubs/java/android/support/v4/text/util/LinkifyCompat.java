/*
 * Forwards to the framework's Linkify.
 */
package android.support.v4.text.util;

import android.text.util.Linkify;
import android.widget.TextView;

/**
 * Stand-in for the support library's LinkifyCompat (stubs/), over the framework's Linkify.
 */
public class LinkifyCompat {

    public static boolean addLinks(TextView text, int mask) {
        return Linkify.addLinks(text, mask);
    }
}
