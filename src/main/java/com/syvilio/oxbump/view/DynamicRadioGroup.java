/*
 * Shows a horizontal row of radio buttons built from a string-array resource, where each button
 * takes an equal share of the width. Calling setItems replaces any earlier buttons and selects the
 * first one.
 */
package com.syvilio.oxbump.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.syvilio.oxbump.R;

public class DynamicRadioGroup extends RadioGroup {
    public DynamicRadioGroup(Context context) {
        super(context);
        init();
    }

    public DynamicRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
    }

    /**
     * Each string becomes a button whose id is its index, so check(0) selects the first item. For
     * example, a three-item array yields ids 0, 1 and 2.
     */
    public void setItems(int resId) {
        String[] items = getContext().getResources().getStringArray(resId);

        removeAllViews();
        for (int i = 0; i < items.length; i++) {
            addView(createRadioButton(i, items[i]));
        }

        check(0);
    }

    private RadioButton createRadioButton(int i, String text) {
        LinearLayout.LayoutParams params = generateDefaultLayoutParams();
        params.weight = 1.0f;
        // A zero width with weight 1 makes the horizontal layout split the row equally among all
        // buttons.
        params.width = 0;
        params.height = LayoutParams.WRAP_CONTENT;

        RadioButton button = (RadioButton) LayoutInflater
                .from(getContext()).inflate(R.layout.item_restriction_selector, this, false);
        button.setLayoutParams(params);
        // Because the id equals the position, the checked id maps straight back to the array
        // index.
        button.setId(i);
        button.setText(text);
        return button;
    }
}
