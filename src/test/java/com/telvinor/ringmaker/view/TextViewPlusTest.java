package com.telvinor.ringmaker.view;

import static org.junit.Assert.assertEquals;

import android.util.AttributeSet;

import com.telvinor.ringmaker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
}
