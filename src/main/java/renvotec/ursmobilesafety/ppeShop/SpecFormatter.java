/*
 * Turns spec keys such as SPEC_WEIGHT into display text. getSpecLabel looks up the string resource
 * of the same name through the given Context, and getSpecUnit gives a unit only for the metric
 * system.
 */
package renvotec.ursmobilesafety.ppeShop;

import android.content.Context;

import renvotec.ursmobilesafety.R;

public class SpecFormatter {
    private Context context;

    public SpecFormatter(Context context) {
        this.context = context;
    }

    public String getSpecLabel(String spec){

        String label = "";

        // Keys that match no case give an empty label, and a null spec makes the string switch
        // throw a NullPointerException.
        switch (spec) {
            case "SPEC_WEIGHT": label = context.getString(R.string.SPEC_WEIGHT); break;
            case "SPEC_VOLUME": label = context.getString(R.string.SPEC_VOLUME); break;
            case "SPEC_LENGTH": label = context.getString(R.string.SPEC_LENGTH); break;
            case "SPEC_WIDTH": label = context.getString(R.string.SPEC_WIDTH); break;
            case "SPEC_WAIST": label = context.getString(R.string.SPEC_WAIST); break;
            case "SPEC_SIZE": label = context.getString(R.string.SPEC_SIZE); break;
        }

        return label;
    }

    public String getSpecUnit(String spec, String measuring_system) {
        String unit = "";

        // units are only known for the metric system
        if(measuring_system.equals("metric")) {
            // SPEC_SIZE has no unit here, so ("SPEC_SIZE", "metric") returns an empty string,
            // while ("SPEC_WAIST", "metric") returns cm.
            switch (spec) {
                case "SPEC_WEIGHT": unit = "Kg"; break;
                case "SPEC_VOLUME": unit = "L"; break;
                case "SPEC_LENGTH":
                case "SPEC_WIDTH":
                case "SPEC_WAIST": unit = "cm"; break;
            }
        }

        return unit;
    }
}
