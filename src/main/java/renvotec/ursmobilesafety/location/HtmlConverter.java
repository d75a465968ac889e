/*
 * Turns an HTML string into styled Spanned text, using the legacy-mode call on Android N and later
 * and the one-argument call before.
 */
package renvotec.ursmobilesafety.location;

import android.os.Build;
import android.text.Html;
import android.text.Spanned;

public class HtmlConverter {
    @SuppressWarnings("deprecation")
    public static Spanned toSpanned(String html){
        Spanned result = null;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {

                result = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);

        } else {
            result = Html.fromHtml(html);
        }
        return result;
    }
}
