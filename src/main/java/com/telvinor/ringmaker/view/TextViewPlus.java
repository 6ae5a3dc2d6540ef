/*
 * Extends TextView with three options read from the TextViewPlus styleable: a font loaded from
 * assets, a capitalization mode applied by setPlusText, and automatic shrinking of the text size.
 * When auto sizing is on, a global layout listener passes the current width to refitText on each
 * layout. refitText measures with a private copy of the paint and lowers the size until the text
 * fits or minTextSize stops it. initialise runs last in every constructor and sets the starting
 * max and min sizes.
 */
package com.telvinor.ringmaker.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.telvinor.ringmaker.R;

public class TextViewPlus extends TextView {

    private String textCapitalize;

    private float maxTextSize;
    private float minTextSize;
    private Paint textPaint;

    private void initialise() {
        // Measurement uses a separate copy of the view's paint, so trial sizes never change the
        // paint that draws the text.
        textPaint = new Paint();
        textPaint.set(this.getPaint());
        this.maxTextSize = 60;
        if (this.maxTextSize < 6) {
            maxTextSize = 60;
        }
        minTextSize = 5;
    }

    /**
     * Resize the font so the specified text fits in the text box, assuming the
     * text box is the specified width.
     */
    private void refitText(String text, int boxWidth) {
        int textWidth = 0;
        int availableWidth = 0;

        // When the width is zero or negative, as before the first layout, both widths stay 0. The
        // loop then skips, and the current maxTextSize is applied as is.
        if (boxWidth > 0)
        {
            textPaint.setTextSize(this.getTextSize());
            // Padding is subtracted so the text must fit the content area, not the whole view.
            availableWidth = boxWidth - this.getPaddingLeft()
                    - this.getPaddingRight();

            Rect bounds = new Rect();
            textPaint.getTextBounds(text, 0, text.length(), bounds);
            textWidth = bounds.width();

            // The search starts from the current size, so a refit can keep or shrink the text but
            // never enlarge it.
            maxTextSize = this.getTextSize();

        }

        // Shrinks in 2 px steps until the measured width fits, but not below minTextSize.
        while (textWidth > availableWidth && maxTextSize - 2 >= minTextSize) {
            // Example with size 20 and minTextSize 5: the loop tries 18, 16 and so on down to 6.
            // It stops there because 6 - 2 = 4 is below 5.
            maxTextSize -= 2;
            textPaint.setTextSize(maxTextSize);
            textWidth = (int) textPaint.measureText(text);
        }

        // The value is applied in raw pixels because getTextSize reports pixels; the default sp
        // unit would scale it a second time.
        this.setTextSize(TypedValue.COMPLEX_UNIT_PX, maxTextSize);
    }

    public TextViewPlus(Context context) {
        super(context);
        initialise();
    }

    public TextViewPlus(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCustomFont(context, attrs);
        setTextCapitalize(context, attrs);
        setAutoFontSize(context, attrs);
        initialise();
    }

    public TextViewPlus(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setCustomFont(context, attrs);
        setTextCapitalize(context, attrs);
        initialise();
    }

    private void setCustomFont(Context ctx, AttributeSet attrs) {
        TypedArray ta = ctx.obtainStyledAttributes(attrs, R.styleable.TextViewPlus);
        String customFont = ta.getString(R.styleable.TextViewPlus_customFont);
        setCustomFont(ctx, customFont);
        ta.recycle();
    }

    private void setTextCapitalize(Context ctx, AttributeSet attrs) {
        TypedArray ta = ctx.obtainStyledAttributes(attrs, R.styleable.TextViewPlus);
        textCapitalize = ta.getString(R.styleable.TextViewPlus_textCapitalize);
        ta.recycle();
    }

    public float getMaxTextSize() {
        return this.maxTextSize;
    }

    public float getMinTextSize() {
        return this.minTextSize;
    }

    public void setAutoFontSize(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.TextViewPlus);
        boolean autoFontSize = ta.getBoolean(R.styleable.TextViewPlus_autofontsize, false);
        setAutoFontSize(context, autoFontSize);
        ta.recycle();
    }

    public boolean setAutoFontSize(Context ctx, boolean state) {
        if (state) {

            final ViewTreeObserver vto = this.getViewTreeObserver();
            // Each call with true adds another listener. Every listener refits using the width at
            // the moment of that layout.
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                public void onGlobalLayout() {
                    refitText(getText().toString(), getWidth());
                }
            });
        }
        // Returns true whether or not a listener was added.
        return true;
    }

    public boolean setCustomFont(Context ctx, String asset) {
        Typeface tf = null;
        // Any exception while loading, such as a missing asset file, is caught. The current
        // typeface is then kept and false is returned.
        try {
            tf = Typeface.createFromAsset(ctx.getAssets(), asset);
            setTypeface(tf);
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * Once the view has a width, refitText overwrites maxTextSize with the current size, so this
     * value only takes effect before that.
     */
    public void setMaxTextSize(int pixel) {
        this.maxTextSize = pixel;
    }

    public void setMinTextSize(int pixel) {
        this.minTextSize = pixel;
    }

    public void setPlusText(CharSequence text) {
        // Empty or whitespace-only text is set unchanged, which also keeps big-first from calling
        // substring on an empty string.
        if (text == null || text.toString().trim().equals("")) {
            setText(text);
        } else if (textCapitalize != null && textCapitalize.trim().equals("big-all")) {
            text = text.toString().trim().toUpperCase();
            setText(text);
        } else if (textCapitalize != null && textCapitalize.trim().equals("big-first")) {
            // Example: "  hello World " becomes "Hello World". Only the first character changes
            // case.
            text = text.toString().trim().substring(0, 1).toUpperCase()
            + text.toString().trim().substring(1);
            setText(text);
        } else if (textCapitalize != null && textCapitalize.trim().equals("small-all")) {
            text = text.toString().trim().toLowerCase();
            setText(text);
        } else {
            // Any other or absent textCapitalize value sets the text without trimming.
            setText(text);
        }
    }
}
