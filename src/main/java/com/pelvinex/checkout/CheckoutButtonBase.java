package com.pelvinex.checkout;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.strings.cipher.StringCipher;

import java.util.EnumSet;

/**
 * <p>The Visa Checkout button base class.</p>
 *
 * <p>The base Visa Checkout button implementation. Code common to the button types
 * is located here.</p>
 *
 ******************************************************************************/
abstract class CheckoutButtonBase extends ViewGroup
{
    private static final String TAG = CheckoutButtonBase.class.getSimpleName();

    int mWidth = 0;
    int mHeight = 0;

   	private CheckoutStorage mStorage;
    String buttonColor;

    CheckoutWebView mCachedWebView;
    private static final String BTN_HTML;
    private static final String BTN_ACCESSIBILITY_TEXT;

    // key and encoded data used by the decoder of the cached button load strings
    private static final long CACHE_TEXT_KEY = 9217359816077036722L;
    private static final char[] CACHE_TEXT_DATA = {};

    /**
     * Constructor for creating the button in code.
     *
     */
    public CheckoutButtonBase(Context context)
    {
        super(context);
        init(context);
    }
    /**
     * Constructor that is called by the inflater for the layout.
     *
     */
    public CheckoutButtonBase(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        // check if the user defined button color in the layout
        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.VisaCheckoutButton,
                0, 0);

        try {
            String btnColor = a.getString(R.styleable.VisaCheckoutButton_buttonColor);
            if (btnColor != null){
                buttonColor = btnColor;
            }
        } finally {
            a.recycle();
        }
        init(context);

    }
    /**
     * Constructor that is called for creating a CheckoutButton programmatically with a button color.
     *
     */
    public CheckoutButtonBase(Context context, String buttonColor)
    {
        super(context);
        this.buttonColor = buttonColor;
        init(context);
    }

    /**
     * Initializes the SDK and sets a transparent background.
     */
    void init(Context context)
    {
        SdkInitializer.start();
        setBackgroundColor(getResources().getColor(R.color.transparent));
    }

    /**
     * Setup the bridge between the webview and javascript.
     *
     */
    abstract void setupBridge(Context context, final CheckoutConfig config, final VisaCheckoutSdk.VisaCheckoutResultListener resultListener);
    /**
     * Constructs the final Visa Checkout button HTML.
     *
     */
    abstract void getFinalButtonHTML();
    /**
     * Cleans up the javascript bridge in the webview.
     */
    abstract void cleanBridges();

   /**
    * Cleans up the button handlers. This should be called before changing any button handlers.
    */
   void cleanButton()
   {
       // clean up bridges that all the button types use
       cleanBridges();

       // remove and destroy the CachedWebView
       if(mCachedWebView != null)
       {
           this.removeView(mCachedWebView);
           mCachedWebView.destroy();
           mCachedWebView = null;
       }
   }

   /**
    * Reloads the button. Note that this clears everything, so any listeners should be re-added by the caller.
    *
    */
   void reloadButton(Context context, final CheckoutConfig config, final VisaCheckoutSdk.VisaCheckoutResultListener resultListener)
   {
       // reset the bridge helper
       BridgeHelper.clear();

       // clean up the bridge
       cleanBridges();
       setupBridge(context, config, resultListener);
   }

    // callback when the button's enabled state changes
    final void onButtonEnabledHelper(boolean isEnabled, String callId)
    {
        this.setClickable(isEnabled);
        d("").intern();
    }

    // callback when the button has finished loading
    final void onButtonFinishedLoadingHelper(final String buttonHTML, final String accessibilityText)
    {
        // if the cached browser hasn't been created, create it now
        if(mCachedWebView == null)
        {
            mCachedWebView = new CheckoutWebView(getContext());
            this.addView(mCachedWebView);
        }

        // if the button html is not null, cache it
        if(buttonHTML != null)
        {
            cacheHtml(buttonHTML);
        }

        // if the button accessibility text is not null, cache it and use it as the content description
        if(accessibilityText != null)
        {
            cacheAccessibilityText(accessibilityText);
            setAccessibilityContentDescription(accessibilityText);
        }

		// constructs the final HTML doc for the webview to present to the user
        getFinalButtonHTML();
    }

    /**
     * Loads the button HTML and the accessibility text from the cache if they are available.
     */
    final void loadFromCache(final Context context)
    {
        // check that the storage object exists, if not create a new one
        if(mStorage == null)
        {
            try
            {
                mStorage = new CheckoutStorage(getContext(), d("").intern());
            }
            catch(Exception e){}
        }

        try
        {
            mStorage.load(BTN_HTML, new CheckoutStorage.StorageCallback()
            {
                @Override
                public final void onValue(Object value)
                {
                    loadButtonFromCache(value.toString(), context);
                }});

        }
        catch(Exception e){}

        try
        {
            mStorage.load(BTN_ACCESSIBILITY_TEXT, new CheckoutStorage.StorageCallback()
            {
                @Override
                public final void onValue(Object value)
                {
                    loadAccessibilityTextFromCache(value.toString(), context);
                }});
        }
        catch(Exception e){}
    }

   /**
    * Reads in the cached version of the button html and loads it into the view.
    */
   final void loadButtonFromCache(final String html, final Context context)
   {
       ((Activity) context).runOnUiThread(new Runnable()
       {
           @Override
           public final void run()
           {
               // destroy the cached webview if it exists
               if(mCachedWebView != null)
               {
                   removeView(mCachedWebView);
                   mCachedWebView.destroy();
               }

               // now make a new cached webview just for our button
               mCachedWebView = new CheckoutWebView(context);
               mCachedWebView.loadDataWithBaseURL("", html, decodeCacheText(0, 9, '\ue2ef').intern(), decodeCacheText(9, 5, '\0').intern(), "");
               decodeCacheText(14, 13, '\0').intern();
               decodeCacheText(27, 33, '\ue03b').intern();
               addView(mCachedWebView);
           }
       });
   }

   // decoder for the strings used when loading the cached button
   private static String decodeCacheText(int offset, int length, char mask)
   {
       char[] chars = new char[length];
       for (int index = 0; index < length; index++)
       {
           chars[index] = (char) (int) (CACHE_TEXT_DATA[offset + index] ^ index * CACHE_TEXT_KEY ^ mask);
       }
       return new String(chars);
   }

   /**
    * Sets the cached accessibility text as the content description.
    */
   final void loadAccessibilityTextFromCache(final String text, final Context context)
   {
       ((Activity) context).runOnUiThread(new Runnable()
       {
           @Override
           public final void run()
           {
               // set the accessibility text received from cache as content description
               setAccessibilityContentDescription(text);
           }
       });
   }

    // cache the accessibility text value
    final void cacheAccessibilityText(String textBtnAccessibilityText)
    {
        EnumSet<StorageFlag> flags = EnumSet.noneOf(StorageFlag.class);
        try
        {
            mStorage.store(BTN_ACCESSIBILITY_TEXT, textBtnAccessibilityText, flags, "");
        }
        catch(Exception e)
        {
            d("").intern();
            e.getMessage();
        }
    }

    // cache the button html now
    final void cacheHtml(String value)
    {
        EnumSet<StorageFlag> flags = EnumSet.noneOf(StorageFlag.class);

        try
        {
            mStorage.store(BTN_HTML, value, flags, "");
        }
        catch(Exception e)
        {
            d("").intern();
            e.getMessage();
        }
    }

    /**
     * Sets the text to be read by screenreaders. The child views are hidden from
     * accessibility services and the text is set as the content description of this view.
     *
     *
     * @param content  text that the user will hear when using screenreaders
     */
    public void setAccessibilityContentDescription(String content)
    {
        // if the cached webview is not null hide it from assistive technologies
        if (mCachedWebView != null)
        {
            // hide the webview from accessibility services
            mCachedWebView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
        }

        for(int i = 0; i < this.getChildCount(); i++)
        {
            View child = this.getChildAt(i);
            if(child != null)
            {
                // clear the child's description and hide it from accessibility services
                child.setContentDescription(null);
                child.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
            }
        }

        // now push the ACTUAL set content into the content description
        if (content != null)
        {
            // set content description of the layout
            this.setContentDescription(content);
        }
    }

    // convenience string decoder
    private static String d(String encoded)
    {
        if (encoded == null)
        {
            throw new NullPointerException();
        }
        char[] sc = encoded.toCharArray();
        char[] dc = new char[sc.length];
        char[] sd = new char[2];
        for (int idx = 0; idx < sc.length; idx += 2)
        {
            sd[0] = sc[idx];
            sd[1] = sc[idx + 1];
            StringCipher.transform(sd, keyA, keyB, keyC, keyD);
            dc[idx] = sd[0];
            dc[idx + 1] = sd[1];
        }
        return new String(dc, 1, (int) dc[0]);
    }

    private static char keyA;
    private static char keyB;
    private static char keyC;
    private static char keyD;

    static
    {
        // the keys must be set before any string is decoded
        initKeys();
        BTN_HTML = d("").intern();
        BTN_ACCESSIBILITY_TEXT = d("").intern();
    }

    static void initKeys()
    {
        keyA = '\ud483';
        keyB = '\ub9a5';
        keyC = '\ua320';
        keyD = '\u03c9';
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        final int width = r - l;
        final int height = b - t;

        // every child fills the whole button
        for (int i = 0; i < getChildCount(); i++)
        {
            View child = getChildAt(i);
            if (child != null)
            {
                child.layout(0, 0, width, height);
            }
        }

        mWidth = Math.max(width, mWidth);
        mHeight = Math.max(height, mHeight);
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        cleanButton();
        if (mStorage != null)
        {
            mStorage.close();
            mStorage = null;
        }
        SdkBootstrap.reset();
    }
}
