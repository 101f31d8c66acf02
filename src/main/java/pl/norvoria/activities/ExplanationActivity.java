/*
 * Shows the explanation for one question: reads the question id from the launching intent's extras
 * and hands it to ExplanationHelper. Without that extra, only the bare layout is shown.
 */
package pl.norvoria.activities;

import android.app.Activity;
import android.os.Bundle;

import pl.norvoria.R;
import pl.norvoria.controls.ExplanationHelper;

public class ExplanationActivity extends Activity {
    public final static String QUESTION_ID = " pl.norvoria.extras.QUESTION_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_explanation);

        Bundle extras = getIntent().getExtras();
        if(extras == null || !extras.containsKey(QUESTION_ID)) return;
        new ExplanationHelper(this).initializeExplanation(extras.getInt(QUESTION_ID));
    }
}
