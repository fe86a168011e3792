/*
 * Stand-in for the ruler picker widget (com.kevalpatel2106:ruler-picker), which no registry here
 * serves: a View that tells its listener the value picked.
 */
package com.kevalpatel2106.rulerpicker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class RulerValuePicker extends View {
    private RulerValuePickerListener _listener;

    public RulerValuePicker(Context context) {
        super(context);
    }

    public RulerValuePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setValuePickerListener(RulerValuePickerListener listener) {
        _listener = listener;
    }

    public void selectValue(int value) {
        if (_listener != null) {
            _listener.onValueChange(value);
        }
    }
}
