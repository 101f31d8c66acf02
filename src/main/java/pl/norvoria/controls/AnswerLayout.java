/*
 * Drives the answer controls of a quiz question: a yes/no pair when typeQuestion is 1, and three
 * A/B/C panels for any other type. Clicks report the chosen index to the AnswerListener and
 * recolour the controls. initAnswers resets everything and shows the matching group. For finished
 * questions, setCorrect disables input and marks answers with check and cross icons. Both
 * constructors look up the same view ids, one under a given root view and one in the activity, and
 * then wire the click handlers.
 */
package pl.norvoria.controls;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import pl.norvoria.R;
import pl.norvoria.models.Item;
import pl.norvoria.models.Question;
import pl.norvoria.utils.Util;

public class AnswerLayout {

    /**
     * Receives 0 for yes and 1 for no, or 0, 1 and 2 for panels A, B and C.
     */
    public interface AnswerListener {
        void onSelect(int index);
    }
    private final Activity activity;
    private final AnswerListener listener;
    private final LinearLayout answerLayout_1;
    private final LinearLayout answerLayout_2;
    private final LinearLayout btnYes;
    private final LinearLayout btnNo;
    private final TextView txtAnswerA;
    private final TextView txtAnswerB;
    private final TextView txtAnswerC;
    private final LinearLayout panelAnswerA;
    private final LinearLayout panelAnswerB;
    private final LinearLayout panelAnswerC;
    private final ImageView imgYes;
    private final ImageView imgNo;
    private final ImageView imgA;
    private final ImageView imgB;
    private final ImageView imgC;
    private final TextView answerAchck;
    private final TextView answerBchck;
    private final TextView answerCchck;

    /**
     * The root view must contain every id looked up here, since later methods use these fields
     * directly.
     */
    public AnswerLayout(Activity activity, View rootView, AnswerListener listener) {
        this.activity = activity;
        this.listener = listener;
        answerLayout_1 = rootView.findViewById(R.id.answer_layout_1);
        answerLayout_2 = rootView.findViewById(R.id.answer_layout_2);

        btnYes = rootView.findViewById(R.id.btnYes);
        btnNo = rootView.findViewById(R.id.btnNo);

        txtAnswerA = rootView.findViewById(R.id.txtAnswerA);
        txtAnswerB = rootView.findViewById(R.id.txtAnswerB);
        txtAnswerC = rootView.findViewById(R.id.txtAnswerC);

        panelAnswerA = rootView.findViewById(R.id.panelAnswerA);
        panelAnswerB = rootView.findViewById(R.id.panelAnswerB);
        panelAnswerC = rootView.findViewById(R.id.panelAnswerC);

        imgYes = rootView.findViewById(R.id.imgYes);
        imgNo = rootView.findViewById(R.id.imgNo);

        imgA = rootView.findViewById(R.id.imgA);
        imgB = rootView.findViewById(R.id.imgB);
        imgC = rootView.findViewById(R.id.imgC);

        answerAchck = rootView.findViewById(R.id.answerAchck);
        answerBchck = rootView.findViewById(R.id.answerBchck);
        answerCchck = rootView.findViewById(R.id.answerCchck);

        initEvents();
    }
    /**
     * Same lookups as the root-view constructor, but searched in the activity's content view.
     */
    public AnswerLayout(Activity activity, AnswerListener listener) {
        this.activity = activity;
        this.listener = listener;
        answerLayout_1 = activity.findViewById(R.id.answer_layout_1);
        answerLayout_2 = activity.findViewById(R.id.answer_layout_2);

        btnYes = activity.findViewById(R.id.btnYes);
        btnNo = activity.findViewById(R.id.btnNo);

        txtAnswerA = activity.findViewById(R.id.txtAnswerA);
        txtAnswerB = activity.findViewById(R.id.txtAnswerB);
        txtAnswerC = activity.findViewById(R.id.txtAnswerC);

        panelAnswerA = activity.findViewById(R.id.panelAnswerA);
        panelAnswerB = activity.findViewById(R.id.panelAnswerB);
        panelAnswerC = activity.findViewById(R.id.panelAnswerC);

        imgYes = activity.findViewById(R.id.imgYes);
        imgNo = activity.findViewById(R.id.imgNo);

        imgA = activity.findViewById(R.id.imgA);
        imgB = activity.findViewById(R.id.imgB);
        imgC = activity.findViewById(R.id.imgC);

        answerAchck = activity.findViewById(R.id.answerAchck);
        answerBchck = activity.findViewById(R.id.answerBchck);
        answerCchck = activity.findViewById(R.id.answerCchck);

        initEvents();
    }

    private void initEvents() {
        // The listener runs first. The green and grey highlight is then drawn only outside
        // immediate mode, so in immediate mode whatever the listener draws stays.
        btnYes.setOnClickListener(v -> {
            listener.onSelect(0);
            if (!isImmediately) {
                btnYes.setBackgroundColor(Util.getColor(activity, R.color.color_green));
                btnNo.setBackgroundColor(Util.getColor(activity, R.color.color_grey));
            }
        });

        btnNo.setOnClickListener(v -> {
            listener.onSelect(1);
            if (!isImmediately) {
                btnYes.setBackgroundColor(Util.getColor(activity, R.color.color_grey));
                btnNo.setBackgroundColor(Util.getColor(activity, R.color.color_green));
            }
        });

        View.OnClickListener answerOnClick = this::answer_OnClick;
        // Tags carry each panel's index so one shared click handler can tell the panels apart.
        panelAnswerA.setTag(0);
        panelAnswerB.setTag(1);
        panelAnswerC.setTag(2);
        panelAnswerA.setOnClickListener(answerOnClick);
        panelAnswerB.setOnClickListener(answerOnClick);
        panelAnswerC.setOnClickListener(answerOnClick);
    }

    /**
     * Stays false until setImmediatelyAnswer, and nothing resets it. It affects only the yes/no
     * buttons, not the A/B/C panels.
     */
    private boolean isImmediately;

    public void setImmediatelyAnswer() {
        isImmediately = true;
    }
    /**
     * Highlights the tapped panel and resets the other two. Tapping B, which has tag 1, turns B's
     * check label green with white text on grey, while A and C return to the unselected look.
     */
    public void answer_OnClick(View v) {
        int index = (int) v.getTag();

        abcOnSelect(panelAnswerA, answerAchck, txtAnswerA, imgA, index == 0);
        abcOnSelect(panelAnswerB, answerBchck, txtAnswerB, imgB, index == 1);
        abcOnSelect(panelAnswerC, answerCchck, txtAnswerC, imgC, index == 2);

        // Notified after the restyling, so any styling the listener applies to the panels is not
        // overwritten here.
        listener.onSelect(index);
    }

    /**
     * The selected branch changes only colours and leaves visibility and enabled state as they
     * were. The unselected branch fully restores a panel: label shown, result icon hidden, grey
     * label, grey text on white, panel enabled.
     */
    private void abcOnSelect(LinearLayout pnl, TextView answer, TextView txt, ImageView img, boolean isSelected) {
        if (isSelected) {
            answer.setBackgroundColor(Util.getColor(activity, R.color.color_green));
            txt.setBackgroundColor(Util.getColor(activity, R.color.color_grey));
            txt.setTextColor(Color.WHITE);
        } else {
            answer.setVisibility(View.VISIBLE);
            img.setVisibility(View.GONE);
            answer.setBackgroundColor(Util.getColor(activity, R.color.color_grey));
            txt.setBackgroundColor(Color.WHITE);
            txt.setTextColor(Util.getColor(activity, R.color.color_grey));
            pnl.setEnabled(true);
        }
    }

    /**
     * For a finished question, setCorrect runs before the group is made visible. The A/B/C path
     * reads items 0 to 2, so those questions need at least three items.
     */
    public void initAnswers(Question question, boolean isFinished, int selectedIndex) {
        answerLayout_1.setVisibility(View.GONE);
        answerLayout_2.setVisibility(View.GONE);
        // Clears marks and disabled states left from a previous question before anything new is
        // drawn.
        resetAnswers();

        if (isFinished) {
            setCorrect(question, selectedIndex);
        }

        // Any type other than 1 is treated as a three-option question.
        if (question.typeQuestion == 1) {
            answerLayout_1.setVisibility(View.VISIBLE);
        } else {
            answerLayout_2.setVisibility(View.VISIBLE);
            txtAnswerA.setText(question.items.get(0).name);
            txtAnswerB.setText(question.items.get(1).name);
            txtAnswerC.setText(question.items.get(2).name);
        }
    }

    /**
     * Returns both answer groups to the unanswered state: A/B/C panels unselected and enabled,
     * yes/no buttons grey and enabled, yes/no icons hidden.
     */
    private void resetAnswers() {
        abcOnSelect(panelAnswerA, answerAchck, txtAnswerA, imgA, false);
        abcOnSelect(panelAnswerB, answerBchck, txtAnswerB, imgB, false);
        abcOnSelect(panelAnswerC, answerCchck, txtAnswerC, imgC, false);

        btnYes.setBackgroundColor(Util.getColor(activity, R.color.color_grey));
        btnNo.setBackgroundColor(Util.getColor(activity, R.color.color_grey));
        imgYes.setVisibility(View.GONE);
        imgNo.setVisibility(View.GONE);
        btnYes.setEnabled(true);
        btnNo.setEnabled(true);
    }

    /**
     * A null question leaves everything unchanged. The A/B/C check labels are hidden even for
     * yes/no questions.
     */
    public void setCorrect(Question ques, int selectedIndex) {
        if (ques != null) {
            List<Item> items = ques.items;
            answerAchck.setVisibility(View.GONE);
            answerBchck.setVisibility(View.GONE);
            answerCchck.setVisibility(View.GONE);
            if (ques.typeQuestion == 1) {
                btnYes.setEnabled(false);
                btnNo.setEnabled(false);

                imgYes.setVisibility(View.VISIBLE);
                imgNo.setVisibility(View.VISIBLE);

                // Only the chosen button is coloured: green if its own item is correct and red
                // otherwise. With item 0 correct and selectedIndex 1, the no button turns red.
                if (selectedIndex == 0) {
                    btnYes.setBackgroundColor(Util.getColor(activity, items.get(0).isCorrect() ? R.color.color_green : R.color.color_red));
                } else if (selectedIndex == 1) {
                    btnNo.setBackgroundColor(Util.getColor(activity, items.get(1).isCorrect() ? R.color.color_green : R.color.color_red));
                }

                // The icons depend only on item 0: if it is correct, yes gets the checkmark and no
                // the cross; otherwise the icons are swapped.
                if (items.get(0).isCorrect()) {
                    imgYes.setImageDrawable(Util.getDrawable(activity, R.drawable.checkmark_green));
                    imgNo.setImageDrawable(Util.getDrawable(activity, R.drawable.times_red));
                } else {
                    imgYes.setImageDrawable(Util.getDrawable(activity, R.drawable.times_red));
                    imgNo.setImageDrawable(Util.getDrawable(activity, R.drawable.checkmark_green));
                }
            } else {
                panelAnswerA.setEnabled(false);
                panelAnswerB.setEnabled(false);
                panelAnswerC.setEnabled(false);

                imgA.setVisibility(View.VISIBLE);
                imgB.setVisibility(View.VISIBLE);
                imgC.setVisibility(View.VISIBLE);

                // Every option starts with a cross, and exactly one cross is replaced with a
                // checkmark below.
                imgA.setImageDrawable(Util.getDrawable(activity, R.drawable.times_red));
                imgB.setImageDrawable(Util.getDrawable(activity, R.drawable.times_red));
                imgC.setImageDrawable(Util.getDrawable(activity, R.drawable.times_red));

                // The chosen answer gets white text on grey; right or wrong is shown only by the
                // icons. Any other selectedIndex highlights nothing.
                if (selectedIndex == 0) {
                    txtAnswerA.setBackgroundColor(Util.getColor(activity, R.color.color_grey));
                    txtAnswerA.setTextColor(Color.WHITE);
                } else if (selectedIndex == 1) {
                    txtAnswerB.setBackgroundColor(Util.getColor(activity, R.color.color_grey));
                    txtAnswerB.setTextColor(Color.WHITE);
                } else if (selectedIndex == 2) {
                    txtAnswerC.setBackgroundColor(Util.getColor(activity, R.color.color_grey));
                    txtAnswerC.setTextColor(Color.WHITE);
                }

                // A takes the checkmark if item 0 is correct, then B if item 1 is. If neither is
                // correct, C gets it without item 2 being checked.
                if (items.get(0).isCorrect()) {
                    imgA.setImageDrawable(Util.getDrawable(activity, R.drawable.checkmark_green));
                } else if (items.get(1).isCorrect()) {
                    imgB.setImageDrawable(Util.getDrawable(activity, R.drawable.checkmark_green));
                } else {
                    imgC.setImageDrawable(Util.getDrawable(activity, R.drawable.checkmark_green));
                }
            }
        }
    }

}
