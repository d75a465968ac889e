/*
 * Reads optional work-report settings from string resources looked up by name at runtime, so a
 * build without one of them falls back to a default. Each getter repeats its lookup on every call.
 */
package renvotec.ursmobilesafety.workreport;

import android.content.Context;
import android.util.Log;

public class WorkReportConfig {
    private Context context;

    public WorkReportConfig(Context context) {
        this.context = context;
    }

    public String getWorkStopEndScreen() {
        // An absent or empty workStopEndScreen resource gives "WORKREPORT".
        if (context.getResources().getIdentifier("workStopEndScreen", "string", context.getPackageName()) != 0) {
            String workStopEndScreen = context.getString(context.getResources().getIdentifier("workStopEndScreen", "string", context.getPackageName()));
            if (workStopEndScreen.length() > 0)
                return workStopEndScreen;
        }
        return "WORKREPORT";
    }

    public boolean isWorkReportMandatory() {
        if (context.getResources().getIdentifier("workReportMandatory", "string", context.getPackageName()) != 0) {
            String workReportMandatory = context.getString(context.getResources().getIdentifier("workReportMandatory", "string", context.getPackageName()));
            // Only the exact text "YES" counts, so "yes" or "Yes" gives false, as does an absent
            // resource.
            return workReportMandatory.length() > 0 && workReportMandatory.equals("YES");
        }
        return false;
    }

    public boolean usesWorkReport() {
        // The same case-sensitive "YES" rule applies, and the value is logged only when it is on.
        if (context.getResources().getIdentifier("usesWorkReport", "string", context.getPackageName()) != 0) {
            boolean usesWorkReport = context.getString(
                    context.getResources()
                            .getIdentifier(
                                    "usesWorkReport",
                                    "string",
                                    context.getPackageName()
                            )
            ).equals("YES");
            if (usesWorkReport) {
                Log.e("loaded module?", context.getString(context.getResources().getIdentifier("usesWorkReport", "string", context.getPackageName())));
            }
            return usesWorkReport;
        }
        return false;
    }
}
