/*
 * Fills an explanation screen for one question with its text, one row per road sign and one row
 * per highway-code entry, all built in code. The constructor looks up the three target views once.
 * initializeExplanation then clears them, loads the Explanation for the question id through
 * DatabaseHelper and adds the rows. Rows in both containers draw ids from one counter, and each
 * row is placed below the previous one. Tapping a sign image opens it in a dialog, and if nothing
 * at all is added the top section shows a fixed placeholder text instead.
 */
package pl.norvoria.controls;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import pl.norvoria.R;
import pl.norvoria.adapters.MyTagHandler;
import pl.norvoria.database.DatabaseHelper;
import pl.norvoria.models.Explanation;
import pl.norvoria.models.HighwayCode;
import pl.norvoria.models.RoadSign;

public class ExplanationHelper {

    private final Activity activity;

    /**
     * Found once by the constructor, so these views must already exist in the activity's layout
     * when the helper is created; every later call reuses them.
     */
    private TextView txtExplanation;
    private RelativeLayout layoutSigns;
    private RelativeLayout layoutHighwaycode;

    public ExplanationHelper(Activity activity) {
        this.activity = activity;

        initializeControls();
    }

    private void initializeControls() {
        txtExplanation = activity.findViewById(R.id.txtExplanation);
        layoutSigns = activity.findViewById(R.id.layoutSigns);
        layoutHighwaycode = activity.findViewById(R.id.layoutHighwaycodes);
    }

    /**
     * Runs at the start of each initializeExplanation so rows from a previous question don't pile
     * up. It also shows the top section again, because the previous call may have hidden it.
     */
    private void clearControls() {
        txtExplanation.setText("");
        layoutSigns.removeAllViews();
        layoutHighwaycode.removeAllViews();
        View layoutTopExplanation = activity.findViewById(R.id.layout_top_explanation);
        layoutTopExplanation.setVisibility(View.VISIBLE);
    }

    /**
     * Expects the clicked view to be an ImageView and shows its current drawable in a dialog. The
     * no-title feature is requested before show is called.
     */
    private void showImage(View v) {
        AlertDialog dialog = new AlertDialog.Builder(activity).create();
        View dialogView = activity.getLayoutInflater().inflate(R.layout.dialog_image, null);
        ImageView imgDialog = dialogView.findViewById(R.id.imgDialog);
        imgDialog.setImageDrawable(((ImageView) v).getDrawable());
        dialog.setView(dialogView);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.show();
    }

    public void initializeExplanation(int questionId) {
        clearControls();

        // Becomes true once the text, any sign or any highway-code row is handled; it stays false
        // only when all three are empty.
        boolean isShowExplanation = false;

        Explanation explanation = DatabaseHelper.getQuestionLogic(activity.getApplicationContext()).getExplanation(questionId);

        if (explanation.text != null && !explanation.text.isEmpty()) {
            txtExplanation.setText(Html.fromHtml(explanation.text, null, new MyTagHandler()));
            isShowExplanation = true;
        } else {
            View layoutTopExplanation = activity.findViewById(R.id.layout_top_explanation);
            layoutTopExplanation.setVisibility(View.GONE);
        }

        // Rows get ids 1, 2, 3 and so on in order, signs first and then highway codes, so no two
        // generated rows share an id. The first row's BELOW anchor is 0, which RelativeLayout
        // reads as no anchor, so that row starts at the top.
        int lastViewId = 0;

        for (int i = 0; i < explanation.roadSigns.size(); i++) {
            // Each sign is built inside its own try, so a sign whose asset can't be opened is
            // logged and skipped while later signs still appear.
            try {
                int currentViewId = lastViewId + 1;

                RoadSign signRS = explanation.roadSigns.get(i);

                LinearLayout horizontalLayout = new LinearLayout(activity);
                RelativeLayout.LayoutParams rowParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                rowParams.addRule(RelativeLayout.BELOW, lastViewId);
                horizontalLayout.setId(currentViewId);
                horizontalLayout.setLayoutParams(rowParams);

                // Sign 162 is shown with the image above its description
                float weightImage = 0.75f;
                float weightText = 0.25f;
                if (signRS.id == 162) {
                    horizontalLayout.setOrientation(LinearLayout.VERTICAL);
                    weightImage = 1.0f;
                    weightText = 1.0f;
                }
                // Other signs share a horizontal row with image weight 0.75 and text weight 0.25;
                // sign 162 gives both a weight of 1.0.
                LinearLayout.LayoutParams linearLayoutImage = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, weightImage);
                LinearLayout.LayoutParams linearLayoutText = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, weightText);

                ImageView imgView = new ImageView(activity);
                // The image file is read from the "znaki-drogowe" assets folder using the sign's
                // image name. If the file is missing, open throws and the catch below handles it.
                Drawable drawable = Drawable.createFromStream(activity.getAssets().open("znaki-drogowe/" + signRS.image), null);
                imgView.setImageDrawable(drawable);
                imgView.setPadding(0, 0, 20, 0);
                if (signRS.id == 162) {
                    linearLayoutImage.gravity = Gravity.CENTER_VERTICAL;
                    imgView.setAdjustViewBounds(true);
                    linearLayoutText.gravity = Gravity.CENTER_VERTICAL;
                }
                imgView.setLayoutParams(linearLayoutImage);
                // The 200-pixel height cap only takes effect together with adjustViewBounds, so
                // both are set here for every sign except 162.
                if (signRS.id != 162) {
                    imgView.setAdjustViewBounds(true);
                    imgView.setMaxHeight(200);
                }
                imgView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showImage(view);
                    }
                });

                TextView txtExRS = new TextView(activity);
                txtExRS.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                // Example: symbol " A-7 " with importance "high" gives "A-7 - high", and with null
                // or empty importance it is just "A-7". The caption is shown in bold, followed by
                // a line break and the sign's HTML explanation.
                String desCaption = signRS.symbol.trim();
                if (signRS.importance != null && !signRS.importance.isEmpty()) {
                    desCaption = desCaption + " - " + signRS.importance.trim();
                }
                txtExRS.setText(Html.fromHtml("<b>" + desCaption + "</b><br/>" + signRS.explanation, null, new MyTagHandler()));
                txtExRS.setLayoutParams(linearLayoutText);
                txtExRS.setPadding(0, 0, 0, 0);

                horizontalLayout.addView(imgView);
                horizontalLayout.addView(txtExRS);

                lastViewId = currentViewId;

                // rowParams is the same object set on the row and passed to addView, so a
                // margin set here still applies.
                rowParams.bottomMargin = 40;
                layoutSigns.addView(horizontalLayout, rowParams);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // This line is outside the try, so a sign counts as shown even when building its row
            // failed.
            isShowExplanation = true;
        }

        for (int i = 0; i < explanation.highwayCodes.size(); i++) {
            HighwayCode highwayCode = explanation.highwayCodes.get(i);

            // An entry with a null description adds no row and takes no id.
            if (highwayCode.description != null) {
                int currentViewId = lastViewId + 1;

                LinearLayout horizontalLayout = new LinearLayout(activity);
                RelativeLayout.LayoutParams rowParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                rowParams.addRule(RelativeLayout.BELOW, lastViewId);
                rowParams.bottomMargin = 40;
                horizontalLayout.setId(currentViewId);
                horizontalLayout.setLayoutParams(rowParams);

                LinearLayout.LayoutParams linearLayoutSymbol = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 0.75f);
                LinearLayout.LayoutParams linearLayoutValue = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 0.25f);

                TextView txtSymbol = new TextView(activity);
                txtSymbol.setLayoutParams(linearLayoutSymbol);
                // Only the list entry at index 0 gets the paragraph sign; later rows leave this
                // first column empty.
                if (i == 0) {
                    txtSymbol.setText("§");
                }
                txtSymbol.setGravity(Gravity.CENTER_HORIZONTAL);
                // No unit is given, so 30 is in scaled pixels, unlike the 14 dip used for the
                // description.
                txtSymbol.setTextSize(30);

                TextView txtValue = new TextView(activity);
                txtValue.setLayoutParams(linearLayoutValue);
                txtValue.setText(Html.fromHtml(highwayCode.description, null, new MyTagHandler()));
                txtValue.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);

                horizontalLayout.addView(txtSymbol);
                horizontalLayout.addView(txtValue);

                layoutHighwaycode.addView(horizontalLayout, rowParams);

                lastViewId = currentViewId;
                isShowExplanation = true;
            }
        }

        // Reached when the text was empty, there were no signs and no highway code had a
        // description. The top section hidden earlier is shown again with a fixed placeholder
        // message.
        if (!isShowExplanation) {
            View layoutTopExplanation = activity.findViewById(R.id.layout_top_explanation);
            layoutTopExplanation.setVisibility(View.VISIBLE);

            txtExplanation.setText(Html.fromHtml("Pytanie w trakcie wyjaśniania.", null, new MyTagHandler()));
        }

    }
}
