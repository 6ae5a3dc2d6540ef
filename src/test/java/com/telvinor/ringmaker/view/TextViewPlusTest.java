/*
 * Checks two attributes of TextViewPlus. textCapitalize chooses how setPlusText changes case.
 * autofontsize makes the view shrink its text after a global layout pass until it fits the width
 * inside the padding, but never below getMinTextSize.
 */
package com.telvinor.ringmaker.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.AttributeSet;
import android.util.TypedValue;

import com.telvinor.ringmaker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Native graphics lets Paint measure real text widths, which the fit checks rely on.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class TextViewPlusTest {

    @Test
    public void setPlusTextCapitalisesByItsAttribute() {
        String[][] cases = { { "big-all", "HELLO WORLD" }, { "big-first", "Hello World" },
                { "small-all", "hello world" }, { "other", " hello World " } };
        for (String[] c : cases) {
            AttributeSet attrs = Robolectric.buildAttributeSet()
                    .addAttribute(R.attr.textCapitalize, c[0]).build();
            TextViewPlus view = new TextViewPlus(RuntimeEnvironment.getApplication(), attrs);
            view.setPlusText(" hello World ");
            assertEquals(c[0], c[1], view.getText().toString());
        }
    }

    /** Lays the view out width px wide, 10 px padding each side, and lets it refit. */
    private static TextViewPlus autoFit(float textSize, int width) {
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.autofontsize, "true").build();
        TextViewPlus view = new TextViewPlus(RuntimeEnvironment.getApplication(), attrs);
        view.setText("hello world");
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        view.setPadding(10, 0, 10, 0);
        view.layout(0, 0, width, 50);
        // The refit runs on the global-layout callback, sent here by hand after layout().
        view.getViewTreeObserver().dispatchOnGlobalLayout();
        return view;
    }

    @Test
    public void autoFontSizeShrinksTextOnlyToFitAndNotBelowTheMinimum() {
        TextViewPlus fits = autoFit(14, 300);
        assertEquals(14, fits.getTextSize(), 0);

        // 120 px minus 20 px of padding leaves 100 px for the text.
        TextViewPlus wide = autoFit(60, 120);
        assertTrue(wide.getTextSize() < 60);
        assertTrue(wide.getPaint().measureText("hello world") <= 100);

        // 15 px minus the padding leaves no room, so only the lower bound on size can hold.
        TextViewPlus noRoom = autoFit(60, 15);
        assertTrue(noRoom.getTextSize() >= noRoom.getMinTextSize());
    }
}
