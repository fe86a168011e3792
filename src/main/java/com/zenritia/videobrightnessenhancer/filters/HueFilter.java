/*
 * Holds a hue shift from a ruler picker and renders it either as an ffmpeg hue filter or as a
 * statement on an hsv array. The constructor finds the ruler, zeroes it and attaches a listener
 * that copies each move into _value, which getHue returns unchanged.
 */
package com.zenritia.videobrightnessenhancer.filters;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import com.zenritia.videobrightnessenhancer.R;
import com.kevalpatel2106.rulerpicker.RulerValuePicker;
import com.kevalpatel2106.rulerpicker.RulerValuePickerListener;

public class HueFilter extends FilterBase {
    private RulerValuePicker _hueRuler;
    private float _value;

    public HueFilter(Activity activity) {
        super(activity);

        _hueRuler = _activity.findViewById(R.id.hue_ruler);
        reset();

        initPickersListeners();
    }

    private void initPickersListeners() {
        _hueRuler.setValuePickerListener(new RulerValuePickerListener() {
            @Override
            public void onValueChange(int selectedValue) {
                _value = selectedValue;
            }

            @Override
            public void onIntermediateValueChange(int selectedValue) {
                _value = selectedValue;
            }
        });
    }

    @Override
    public void initChoosers() {
        final View hueLayout = _activity.findViewById(R.id.hue_filter_include_layout);
        hueLayout.setVisibility(View.INVISIBLE);

        final View hueChooserLayout = _activity.findViewById(R.id.layout_hue_chooser);
        final TextView hueTextView = _activity.findViewById(R.id.hue_chooser_text);

        hueChooserLayout.setOnClickListener(v -> {

            hideAllFilters();

            hueLayout.setVisibility(View.VISIBLE);
            hueChooserLayout.setAlpha(1.0f);
            hueTextView.setTypeface(hueTextView.getTypeface(), Typeface.BOLD);
        });
    }

    /**
     * Passes the raw value as the hue filter's h option, which ffmpeg reads as an angle in
     * degrees.
     */
    public String getFfmpegManipulation() {
        return "hue=h=" + getHue();
    }

    public String getHSVManipulation() {
        // Same shift as a fraction of a full turn added to hsv[0]: raw 90 becomes 0.25 and raw 0
        // adds 0.0.
        return "hsv[0] = hsv[0] + " + getHue()/360f + ";";
    }

    public float getHue() {
        return _value;
    }

    public void reset() {
        _hueRuler.selectValue(0);
        _value = 0;
    }
}
