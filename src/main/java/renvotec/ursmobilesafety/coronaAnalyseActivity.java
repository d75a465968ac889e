/*
 * Corona variant of kinneyAnalyseActivity that overrides its hooks. initOptions fills the
 * severity, probability and exposure option maps, and updateRiskDisplay maps riskIndex to a
 * labelled, coloured band. getExitMessage supplies the exit text and onSetupComplete optionally
 * moves views. onCreate sets the theme, layout and action bar and switches the report threshold to
 * the corona value before initViews runs.
 */
package renvotec.ursmobilesafety;

import android.graphics.Color;
import android.os.Bundle;
import android.widget.RelativeLayout;

import java.util.LinkedHashMap;

public class coronaAnalyseActivity extends kinneyAnalyseActivity {

    @Override
    protected void initOptions()
    {
        // Keys are numeric strings paired with their label resources; LinkedHashMap keeps this
        // insertion order, so each list runs from lowest to highest value.
        this.severityOptions = new LinkedHashMap<String, String>();
        this.severityOptions.put("0",getString(R.string.caTitle_V0));
        this.severityOptions.put("1",getString(R.string.caTitle_V1));
        this.severityOptions.put("2",getString(R.string.caTitle_V2));
        this.severityOptions.put("7",getString(R.string.caTitle_V7));
        this.severityOptions.put("15",getString(R.string.caTitle_V15));
        this.severityOptions.put("40",getString(R.string.caTitle_V40));
        this.severityOptions.put("100",getString(R.string.caTitle_V100));

        this.probabilityOptions =  new LinkedHashMap<String, String>();
        this.probabilityOptions.put("0",getString(R.string.caTitle_W0));
        this.probabilityOptions.put("0.1",getString(R.string.caTitle_W01));
        this.probabilityOptions.put("0.2",getString(R.string.caTitle_W02));
        this.probabilityOptions.put("0.5",getString(R.string.caTitle_W05));
        this.probabilityOptions.put("1",getString(R.string.caTitle_W1));
        this.probabilityOptions.put("3",getString(R.string.caTitle_W3));
        this.probabilityOptions.put("6",getString(R.string.caTitle_W6));
        this.probabilityOptions.put("10",getString(R.string.caTitle_W10));

        this.exposureOptions = new LinkedHashMap<String, String>();
        this.exposureOptions.put("0",getString(R.string.caTitle_X0));
        this.exposureOptions.put("0.5",getString(R.string.caTitle_X05));
        this.exposureOptions.put("1",getString(R.string.caTitle_X1));
        this.exposureOptions.put("2",getString(R.string.caTitle_X2));
        this.exposureOptions.put("3",getString(R.string.caTitle_X3));
        this.exposureOptions.put("6",getString(R.string.caTitle_X6));
        this.exposureOptions.put("10",getString(R.string.caTitle_X10));
    }

    @Override
    protected String getExitMessage() {
        // Replaces the parent's exit text with the corona exit message.
        return getString(R.string.caMessageExit);
    }

    @Override
    protected void updateRiskDisplay()
    {
        String riskResult;
        String riskDescription;
        String riskColor;

        // Bands are tested from the top with exclusive bounds: above 400 very high, 201 to 400
        // high, 71 to 200 medium, 21 to 70 minimal, 20 or less none. Example: an index of 200 is
        // not above 200, so it lands in medium with #fecc00.
        if(riskIndex > 400)
        {
            riskResult = getString(R.string.caResultRiskVeryHigh);
            riskDescription = getString(R.string.caShortDescriptionRiskVeryHigh);
            riskColor = "#fe0000";
        }

        else if(riskIndex > 200)
        {
            riskResult = getString(R.string.caResultRiskHigh);
            riskDescription = getString(R.string.caShortDescriptionRiskHigh);
            riskColor = "#fe9900";
        }

        else if(riskIndex > 70)
        {
            riskResult = getString(R.string.caResultRiskMedium);
            riskDescription = getString(R.string.caShortDescriptionRiskMedium);
            riskColor = "#fecc00";
        }

        else if(riskIndex > 20)
        {
            riskResult = getString(R.string.caResultRiskMinimal);
            riskDescription = getString(R.string.caShortDescriptionRiskMinimal);
            riskColor = "#fefe00";
        }

        else
        {
            riskResult = getString(R.string.caResultRiskNone);
            riskDescription = getString(R.string.caShortDescriptionRiskNone);
            riskColor = "#50DE65";
        }

        // Both the level and the index view get the band colour as background with black text.
        this.riskLevelText.setText(riskResult);
        this.riskDescriptionText.setText(riskDescription);
        this.riskLevelText.setBackgroundColor(Color.parseColor(riskColor));
        this.riskLevelText.setTextColor(Color.parseColor("#000000"));
        this.riskIndexText.setBackgroundColor(Color.parseColor(riskColor));
        this.riskIndexText.setTextColor(Color.parseColor("#000000"));

        // Shown as a whole number.
        this.riskIndexText.setText(String.format("%d",riskIndex));
    }

    @Override
    protected void onSetupComplete()
    {
        // With the swap flag set, exposure is anchored below the probability label and probability
        // below the severity label, so probability comes before exposure, and the risk level then
        // follows the exposure label. The rules are added to the existing layout params objects in
        // place.
        if(usesCoronaKinneySwapPosition)
        {
            RelativeLayout.LayoutParams exposureParams = (RelativeLayout.LayoutParams) exposureSpinner
                    .getLayoutParams();
            exposureParams.addRule(RelativeLayout.BELOW, R.id.probability_label);
            RelativeLayout.LayoutParams probabilityParams = (RelativeLayout.LayoutParams) probabilitySpinner
                    .getLayoutParams();
            probabilityParams.addRule(RelativeLayout.BELOW, R.id.severity_label);
            RelativeLayout.LayoutParams riskLevelParams = (RelativeLayout.LayoutParams) riskLevelText
                    .getLayoutParams();
            riskLevelParams.addRule(RelativeLayout.BELOW, R.id.exposure_label);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // initViews runs last, after the layout, action bar and threshold are in place.
        super.onCreate(savedInstanceState);
        setTheme(R.style.AnalyseTheme);
        this.setContentView(R.layout.activity_corona_analyse);
        actionBar = getSupportActionBar();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // the warning compares the index with the corona threshold
        riskAnalysisReportThreshold = coronaAnalysisReportThreshold;
        this.initViews();
    }
}
