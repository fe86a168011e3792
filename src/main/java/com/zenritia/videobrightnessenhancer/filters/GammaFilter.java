/*
 * Holds a gamma setting from a ruler picker and emits a luma expression that applies it. The
 * constructor finds the ruler, zeroes it and attaches a listener that copies every move into
 * _value; getGamma maps that raw value piecewise to the exponent used by getYuvManipulation.
 */
package com.zenritia.videobrightnessenhancer.filters;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import com.zenritia.videobrightnessenhancer.R;
import com.kevalpatel2106.rulerpicker.RulerValuePicker;
import com.kevalpatel2106.rulerpicker.RulerValuePickerListener;

public class GammaFilter extends FilterBase {
    private RulerValuePicker _gammaRuler;
    private float _value;

    public GammaFilter(Activity activity) {
        super(activity);

        _gammaRuler = _activity.findViewById(R.id.gamma_ruler);
        reset();

        initPickersListeners();
    }

    private void initPickersListeners() {
        _gammaRuler.setValuePickerListener(new RulerValuePickerListener() {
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
        final View gammaLayout = _activity.findViewById(R.id.gamma_filter_include_layout);
        gammaLayout.setVisibility(View.INVISIBLE);

        final View gammaChooserLayout = _activity.findViewById(R.id.layout_gamma_chooser);
        final TextView gammaTextView = _activity.findViewById(R.id.gamma_chooser_text);

        gammaChooserLayout.setOnClickListener(v -> {

            hideAllFilters();

            gammaLayout.setVisibility(View.VISIBLE);
            gammaChooserLayout.setAlpha(1.0f);
            gammaTextView.setTypeface(gammaTextView.getTypeface(), Typeface.BOLD);
        });
    }

    public String getYuvManipulation() {
        // Negative luma is clamped to 0 before pow and results above 1.0 are capped; y is raised
        // to 1/gamma, so gamma 1.0 leaves it unchanged and larger gammas brighten mid-tones, e.g.
        // gamma 2 turns 0.25 into 0.5.
        return "" +
                "if (y < 0.0) {" +
                "    y = 0.0;" +
                "} else {" +
                "    y = pow(y, 1.0/" + getGamma() + ");" +
                "    y = y > 1.0 ? 1.0 : y;" +
                "}";
    }

    public void reset() {
        _gammaRuler.selectValue(0);
        _value = 0;
    }

    public float getGamma() {
        // Negative raw values map linearly onto 0.1..1.0 and non-negative ones onto 1.0 upward:
        // -20 gives 0.1, -10 gives 0.55, 0 gives 1.0 and 20 gives 1.9.
        return (float) ((_value < 0) ?
                (((_value + 20) / 20f) * 0.9) + 0.1 : (((_value) / 20f) * 0.9) + 1.0);
    }
}
