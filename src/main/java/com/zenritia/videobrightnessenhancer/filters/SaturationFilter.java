/*
 * Holds a saturation setting from a ruler picker and emits chroma arithmetic that applies it. The
 * constructor finds the ruler, zeroes it and attaches a listener that copies each move into
 * _value; getSaturation maps that value piecewise to a scale factor that getYuvManipulation writes
 * into the expression three times.
 */
package com.zenritia.videobrightnessenhancer.filters;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import com.zenritia.videobrightnessenhancer.R;
import com.kevalpatel2106.rulerpicker.RulerValuePicker;
import com.kevalpatel2106.rulerpicker.RulerValuePickerListener;

public class SaturationFilter extends FilterBase {
    private RulerValuePicker _saturationRuler;
    private float _value;

    public SaturationFilter(Activity activity) {
        super(activity);

        _saturationRuler = _activity.findViewById(R.id.saturation_ruler);
        reset();

        initPickersListeners();
    }

    private void initPickersListeners() {
        _saturationRuler.setValuePickerListener(new RulerValuePickerListener() {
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
        final View saturationLayout = _activity.findViewById(R.id.saturation_filter_include_layout);
        saturationLayout.setVisibility(View.INVISIBLE);

        final View saturationChooserLayout = _activity.findViewById(R.id.layout_saturation_chooser);
        final TextView saturationTextView = _activity.findViewById(R.id.saturation_chooser_text);

        saturationChooserLayout.setOnClickListener(v -> {

            hideAllFilters();

            saturationLayout.setVisibility(View.VISIBLE);
            saturationChooserLayout.setAlpha(1.0f);
            saturationTextView.setTypeface(saturationTextView.getTypeface(), Typeface.BOLD);
        });
    }

    public String getYuvManipulation() {
        // Scales u and v by the factor; the emitted if compares two literals, so at the neutral
        // factor 1.0 the text reads if (1.0 != 1.0) and the chroma lines are skipped.
        return "" +
                "if (" + getSaturation() + " != 1.0) " +
                "{u = " + getSaturation() + " * (u - 0.0) + 0.0 ; \n" +
                "v = " + getSaturation() + " * (v - 0.0) + 0.0 ; \n}";
    }

    public float getSaturation() {
         // Negative raw values map onto 0..1 and non-negative ones onto 1 upward: -20 gives 0, -10
         // gives 0.5, 0 gives 1 and 20 gives 3.
         return _value < 0 ?
                (_value + 20) / 20f : ((_value) / 20f) * 2f + 1f;
    }

    public void reset(){
        _saturationRuler.selectValue(0);
        _value = 0;
    }
}
