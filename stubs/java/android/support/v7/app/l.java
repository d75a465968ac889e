package android.support.v7.app;

import android.content.Context;

/**
 * Stand-in for the support library's AlertDialog under its obfuscated name (stubs/); l.a_2 is its
 * builder.
 */
public class l extends AlertDialog {

    l(Context context) {
        super(context);
    }

    public static class a_2 extends AlertDialog.Builder {

        private final Context context;

        public a_2(Context context) {
            super(context);
            this.context = context;
        }

        /** create */
        @Override
        public l a() {
            return build(new l(context));
        }
    }
}
