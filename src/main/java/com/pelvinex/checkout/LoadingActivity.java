/*
 * Shows a full-screen loader. On creation it inflates the layout, enlarges the loader and pads the
 * close button when the display is wider than 1440 pixels, and applies localized accessibility
 * descriptions. On resume, on API 24 and later, the loader's AnimatedVectorDrawable is started,
 * and an end callback restarts it until the mStopAnimation flag is set; onPause stops the
 * drawable. The static counters sequenceA and sequenceB are advanced modulo 128 by nearly every
 * method, so their values depend on the order of calls. Localized keys come from decodeText, which
 * decodes character pairs with four static key characters.
 */
package com.pelvinex.checkout;

import android.app.Activity;
import android.graphics.Point;
import android.graphics.drawable.Animatable2;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

/**
 * The class is responsible for displaying the loader animation
 */
class LoadingActivity extends Activity {
    /**
     * Width threshold in pixels, compared with the width from Display.getSize. A width of exactly
     * 1440 still counts as mobile because the tests use a strict greater-than.
     */
    private static final int MAX_MOBILE_WIDTH = 1440;
    /**
     * Scaled by display density before use, so with density 2.0 the loader becomes 300 by 300
     * pixels.
     */
    private static final int TABLET_LOADER_SIZE_PX = 150;
    private static final int TABLET_BUTTON_MARGINS_PX = 24;
    /**
     * Read by the end callback through isAnimationStopped. onResume clears it so a resumed loader
     * keeps looping.
     */
    private boolean mStopAnimation = false;

    /**
     * Shared counter kept in 0..127 by the % 128 updates; it starts at 1.
     */
    private static int sequenceA = 1;

    /**
     * Static accessor used by the anonymous callback in onResume. Worked example: if sequenceA is
     * 1, i is 78, so sequenceB becomes 78 and sequenceA becomes (78 + 39) % 128 = 117.
     */
    static boolean isAnimationStopped(LoadingActivity activity) {
        final int i = LoadingActivity.sequenceA + 77;
        int next = i % 128;
        LoadingActivity.sequenceB = next;
        boolean stopAnimation = activity.mStopAnimation;
        if (i % 2 != 0) {
            int quotient = 37 / 0;
        }
        next += 39;
        LoadingActivity.sequenceA = next % 128;
        return stopAnimation;
    }

    /**
     * This method is invoked when the activity is called.
     *
     * @param savedInstanceState - reference to a Bundle object
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        final int i = LoadingActivity.sequenceA + 35;
        LoadingActivity.sequenceB = i % 128;
        super.onCreate(savedInstanceState);

        // The layout must be set before the helpers below, since each looks up views by id and
        // would get null otherwise.
        setContentView(R.layout.activity_loading);

        // set the proper margins for the close button
        setCloseImageButtonMargins();

        setLoaderViewLayoutSize();

        setLocalizedStrings();

        final int p = LoadingActivity.sequenceA + 117;
        LoadingActivity.sequenceB = p % 128;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reset on every resume so a flag set by an earlier pause does not keep the new animation
        // from repeating.
        mStopAnimation = false;

        ImageView loaderView = (ImageView) findViewById(R.id.imageViewLoader);

        Drawable richAnim = loaderView.getDrawable();

        // Animatable2 callbacks need API 24, so on older devices the drawable is left unstarted.
        final int API_LEVEL = (Build.VERSION.SDK_INT);
        final int API_N_OR_LATER = 24;
        if (API_LEVEL >= API_N_OR_LATER) {
            final int i = LoadingActivity.sequenceA + 107;
            LoadingActivity.sequenceB = i % 128;
            if (i % 2 != 0) {
                Object[] objArr = null;
                int length = objArr.length;
            }
            // Any other drawable type is shown as it is, without looping.
            if (!(richAnim instanceof AnimatedVectorDrawable)) {
                return;
            }
            final AnimatedVectorDrawable avd = (AnimatedVectorDrawable) richAnim;
            final LoadingActivity activity = this;

            // The callback from an earlier resume is dropped first, so only one is registered.
            avd.clearAnimationCallbacks();
            avd.registerAnimationCallback(new Animatable2.AnimationCallback() {
                @Override
                public void onAnimationEnd(final Drawable drawable) {
                    // Called when a single run finishes. Calling start() here begins the next run,
                    // giving a loop that ends only once the flag is set.
                    super.onAnimationEnd(drawable);

                    // restart the animation until it is stopped
                    if (drawable instanceof AnimatedVectorDrawable && !LoadingActivity.isAnimationStopped(activity)) {
                        ((AnimatedVectorDrawable) drawable).start();
                    }
                }
            });

            // Starting after registration ensures the end of the first run already reaches the
            // callback.
            avd.start();

            final int p = LoadingActivity.sequenceB + 125;
            LoadingActivity.sequenceA = p % 128;
        }
    }

    @Override
    public void onPause() {
        final int i = LoadingActivity.sequenceB + 115;
        LoadingActivity.sequenceA = i % 128;
        Drawable richAnim;
        // The parity of the freshly updated counter picks the branch. The else branch sets the
        // stop flag so the end callback no longer restarts the drawable, and returns below API 24,
        // where nothing was started.
        if (i % 2 == 0) {
            super.onPause();

            mStopAnimation = false;
            ImageView loaderView = (ImageView) findViewById(R.id.imageViewLoader);
            richAnim = loaderView.getDrawable();
            final int API_LEVEL = (Build.VERSION.SDK_INT);
            if (API_LEVEL < 2) {
                return;
            }
        } else {
            super.onPause();

            mStopAnimation = true;
            ImageView loaderView = (ImageView) findViewById(R.id.imageViewLoader);
            richAnim = loaderView.getDrawable();
            final int API_LEVEL = (Build.VERSION.SDK_INT);
            if (API_LEVEL < 24) {
                return;
            }
        }
        int counter = LoadingActivity.sequenceB;
        LoadingActivity.sequenceA = (counter + 99) % 128;
        // Stopping ends the current run, and the flag set above keeps the end callback from
        // starting another.
        if (richAnim instanceof AnimatedVectorDrawable) {
            counter += 37;
            LoadingActivity.sequenceA = counter % 128;
            if (counter % 2 == 0) {
                ((AnimatedVectorDrawable) richAnim).stop();
                Object[] objArr = null;
                int length = objArr.length;
            } else {
                ((AnimatedVectorDrawable) richAnim).stop();
            }
        }
    }

    /**
     * This method is responsible for hiding close button
     *
     */
    void hideCancelButton() {
        final int i = LoadingActivity.sequenceB + 65;
        LoadingActivity.sequenceA = i % 128;
        ImageButton closeImageButton = (ImageButton) findViewById(R.id.closeImageButton);

        // GONE rather than INVISIBLE, so the button also gives up its layout space. The method is
        // package-private for callers in the same package.
        closeImageButton.setVisibility(View.GONE);
        final int p = LoadingActivity.sequenceA + 111;
        LoadingActivity.sequenceB = p % 128;
    }

    /**
     * This method is responsible for managing the dynamic fragment layout.  If the
     * device's screen width is greater than the threshold size, the close button
     * gets tablet margins.
     *
     */
    private void setCloseImageButtonMargins() {

        // get the size of the display
        Point size = new Point();
        // Width in pixels, used only to tell tablets from phones.
        Display display = getWindowManager().getDefaultDisplay();
        display.getSize(size);
        final ImageButton imageButton = (ImageButton) findViewById(R.id.closeImageButton);

        ViewGroup.LayoutParams lp = imageButton.getLayoutParams();
        // Margins can only be set when the parent supplies margin-capable params; otherwise the
        // button keeps its layout margins.
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            final int i = LoadingActivity.sequenceB + 27;
            LoadingActivity.sequenceA = i % 128;
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) lp;
            if (size.x > MAX_MOBILE_WIDTH) {
                // set the top and end margins of the image button
                float density = getResources().getDisplayMetrics().density;
                // With density 3.0 the margin is 24 × 3.0 = 72 pixels. The cast truncates any
                // fractional result.
                int size2 = (int) (TABLET_BUTTON_MARGINS_PX * density);
                // setMargins zeroes left, right and bottom and sets the top. setMarginEnd then
                // sets the end side, which follows layout direction in right-to-left locales.
                mlp.setMargins(0, size2, 0, 0);

                // set the end margin of the image button
                mlp.setMarginEnd(size2);

                // The params object was changed in place, so a new layout pass has to be requested
                // for the margins to apply.
                imageButton.requestLayout();
                final int p = LoadingActivity.sequenceA + 107;
                LoadingActivity.sequenceB = p % 128;
            }
        }
    }

    /**
     * This method is responsible for managing the dynamic loader layout.
     *
     */
    private void setLoaderViewLayoutSize() {

        // get the size of the display
        Point size = new Point();
        Display display = getWindowManager().getDefaultDisplay();
        display.getSize(size);
        ImageView imageView = (ImageView) findViewById(R.id.imageViewLoader);
        ViewGroup.LayoutParams lp = imageView.getLayoutParams();

        // only perform for tablet devices
        if (size.x > MAX_MOBILE_WIDTH) {
            final int p = LoadingActivity.sequenceA + 33;
            LoadingActivity.sequenceB = p % 128;

            float density = getResources().getDisplayMetrics().density;
            // Width and height use the same value, keeping the loader square; with density 1.5
            // both are 225 pixels.
            lp.width = (int) (TABLET_LOADER_SIZE_PX * density);
            lp.height = (int) (TABLET_LOADER_SIZE_PX * density);

            // Reassigning the params makes the view lay out again at the new size.
            imageView.setLayoutParams(lp);
        }
        final int i = LoadingActivity.sequenceA + 111;
        LoadingActivity.sequenceB = i % 128;
        if (i % 2 != 0) {
            int quotient = 91 / 0;
        }
    }

    /**
     * This method is responsible for setting the localized string
     *
     */
    private void setLocalizedStrings() {
        // Each key is decoded and interned before lookup in LocalizedStrings.
        String closeAnnounce = LocalizedStrings.get(decodeText("").intern());
        String loaderAnnounce = LocalizedStrings.get(decodeText("").intern());

        ImageButton closeImageButton = (ImageButton) findViewById(R.id.closeImageButton);
        ImageView loaderView = (ImageView) findViewById(R.id.imageViewLoader);

        // Null or empty results are skipped, so the views keep the content descriptions they
        // already had.
        if (!(TextUtils.isEmpty(closeAnnounce))) {
            final int i = LoadingActivity.sequenceB + 31;
            LoadingActivity.sequenceA = i % 128;
            closeImageButton.setContentDescription(closeAnnounce);
        }
        if (!(TextUtils.isEmpty(loaderAnnounce))) {
            final int i = LoadingActivity.sequenceA + 105;
            LoadingActivity.sequenceB = i % 128;
            loaderView.setContentDescription(loaderAnnounce);
        }

        final int p = LoadingActivity.sequenceB + 107;
        LoadingActivity.sequenceA = p % 128;
    }

    /**
     * Four key characters passed unchanged to CharPairCipher.decode for every pair.
     */
    private static char keyFirst = '\ueb2b';
    private static char keySecond = '\u6842';
    private static char keyThird = '\u00bd';
    private static char keyFourth = '\ud53f';

    /**
     * Second shared counter, also kept in 0..127. It starts at 0 and is declared after its first
     * uses, which Java allows for static fields.
     */
    private static int sequenceB = 0;

    // decodes the text pairwise; the first decoded char holds the text length
    private static String decodeText(String encodedStr) {
        int counter = LoadingActivity.sequenceB;
        LoadingActivity.sequenceA = (counter + 51) % 128;
        char[] workArrY = null;
        if (encodedStr != null) {
            counter += 65;
            LoadingActivity.sequenceA = counter % 128;
            workArrY = encodedStr.toCharArray();
        }
        char cEe = keyFirst;
        char cKk = keySecond;
        char cRR = keyThird;
        char cZz = keyFourth;
        // Output has the same length as the input. The input length must be even, because each
        // step reads indexes i2 and i2 + 1.
        char[] resultArr = new char[workArrY.length];
        char[] tempArr = new char[2];
        int i2 = 0;
        while (i2 < workArrY.length) {
            final int p = LoadingActivity.sequenceB + 95;
            LoadingActivity.sequenceA = p % 128;
            tempArr[0] = workArrY[i2];
            tempArr[1] = workArrY[i2 + 1];
            // Decodes the pair in place in tempArr, then copies the two chars to the same
            // positions in resultArr.
            com.text.cipher.CharPairCipher.decode(tempArr, cEe, cKk, cRR, cZz);
            resultArr[i2] = tempArr[0];
            resultArr[i2 + 1] = tempArr[1];
            i2 += 2;
        }
        // The first decoded char is a count, not text. If it decodes to 5, the result is the five
        // chars at indexes 1 through 5, and any chars after them are dropped. The count must not
        // exceed the decoded length minus one, or the String constructor throws.
        final int resultLength = resultArr[0];
        String result = new String(resultArr, 1, resultLength);
        final int i = LoadingActivity.sequenceB + 111;
        LoadingActivity.sequenceA = i % 128;
        if (i % 2 == 0) {
            Object[] objArr = null;
            int length = objArr.length;
        }
        return result;
    }
}
