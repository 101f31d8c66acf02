/*
 * Builds a menu entry in code from the partial_menu layout, with a title and two drawables passed
 * to the constructor. A touch listener switches the title and background colors between two fixed
 * schemes depending on the touch action, and turns a release into a click.
 */
package pl.norvoria.controls;

import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import pl.norvoria.R;

public class MenuLayout extends RelativeLayout {

    private TextView mTxtMenu;
    private LinearLayout mBgMenu;
    private ImageView mImgMenu;
    private ImageView mImgCircleMenu;

    public MenuLayout(Context context, String title, int menu, int menuCircle) {
        super(context);

        init();

        mTxtMenu.setText(title);
        mImgMenu.setImageDrawable(context.getResources().getDrawable(menu));
        mImgCircleMenu.setImageDrawable(context.getResources().getDrawable(menuCircle));
    }

    private void init() {
        inflate(getContext(), R.layout.partial_menu, this);
        mTxtMenu = findViewById(R.id.txtMenu);
        mBgMenu = findViewById(R.id.bgMenu);
        mImgMenu = findViewById(R.id.imgMenu);
        mImgCircleMenu = findViewById(R.id.imgCircleMenu);

        // Highlights the item while touched, restores it on release or cancel
        this.setOnTouchListener((view, event) -> {
            // On release or cancel the white-on-green scheme is applied, and on every other
            // action, such as down or move, the green-on-white one. Only a release calls
            // performClick, and only a release returns false; every other event is reported as
            // consumed.
            boolean isPress = event.getAction() == MotionEvent.ACTION_UP;
            boolean isCancel = event.getAction() == MotionEvent.ACTION_CANCEL;

            menu_onClick(isPress || isCancel);

            if (isPress) {
                performClick();
            }

            return !isPress || isCancel;
        });
    }

    private void menu_onClick(boolean pressed) {
        if (pressed) {
            mTxtMenu.setTextColor(Color.parseColor("#FFFFFF"));
            mTxtMenu.setBackgroundColor(Color.parseColor("#2bb673"));
            mBgMenu.setBackgroundColor(Color.parseColor("#b2000000"));

        } else {
            mTxtMenu.setTextColor(Color.parseColor("#2bb673"));
            mTxtMenu.setBackgroundColor(Color.parseColor("#FFFFFF"));
            mBgMenu.setBackgroundColor(Color.parseColor("#b22bb673"));
        }

    }
}
