/*
 * Stand-in for the ruler picker widget's listener (com.kevalpatel2106:ruler-picker).
 */
package com.kevalpatel2106.rulerpicker;

public interface RulerValuePickerListener {
    void onValueChange(int selectedValue);

    void onIntermediateValueChange(int selectedValue);
}
