package a.b.d.g.a;

import android.text.util.Linkify;
import android.widget.TextView;

/**
 * Stand-in for the support library's LinkifyCompat under its obfuscated name (stubs/):
 * a(view, mask) adds the links.
 */
public class b_2 {

    public static boolean a(TextView text, int mask) {
        return Linkify.addLinks(text, mask);
    }
}
