/*
 * Holds brightness and contrast settings picked on two ruler pickers and turns them into one line
 * of luma arithmetic. The constructor finds each ruler, zeroes it, then attaches listeners that
 * copy every ruler move into a float field; getBrightness and getContrast map those raw values to
 * coefficients, and getYuvManipulation embeds them in the returned expression. initChoosers, run
 * by the base constructor, wires the two chooser buttons that reveal each panel.
 */
package com.zenritia.videobrightnessenhancer.filters;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import com.zenritia.videobrightnessenhancer.R;
import com.kevalpatel2106.rulerpicker.RulerValuePicker;
import com.kevalpatel2106.rulerpicker.RulerValuePickerListener;

public class BrightnessContrastFilter extends FilterBase {
    private RulerValuePicker _brightnessRuler;
    private RulerValuePicker _contrastRuler;
    private float _brightnessValue;
    private float _contrastValue;

    public BrightnessContrastFilter(Activity activity) {
        super(activity);

        _brightnessRuler = _activity.findViewById(R.id.brightness_ruler);
        resetBrightness();

        _contrastRuler = _activity.findViewById(R.id.contrast_ruler);
        resetContrast();

        initPickersListeners();
    }

    private void initPickersListeners() {
        // Both final and intermediate changes update the field, so the value tracks the ruler
        // while it is still being dragged.
        _brightnessRuler.setValuePickerListener(new RulerValuePickerListener() {
            @Override
            public void onValueChange(int selectedValue) {
                _brightnessValue = selectedValue;
            }

            @Override
            public void onIntermediateValueChange(int selectedValue) {
                _brightnessValue = selectedValue;
            }
        });

        _contrastRuler.setValuePickerListener(new RulerValuePickerListener() {
            @Override
            public void onValueChange(int selectedValue) {
                _contrastValue = selectedValue;
            }

            @Override
            public void onIntermediateValueChange(int selectedValue) {
                _contrastValue = selectedValue;
            }
        });
    }

    @Override
    public void initChoosers() {
        final View brightnessLayout = _activity.findViewById(R.id.brightness_filter_include_layout);
        final TextView brightnessTextView = _activity.findViewById(R.id.brightness_chooser_text);
        // Panels start hidden; a chooser tap clears every panel via hideAllFilters and then
        // reveals only its own, bolding its label.
        brightnessLayout.setVisibility(View.INVISIBLE);

        final View brightnessChooserLayout = _activity.findViewById(R.id.layout_brightness_chooser);
        brightnessChooserLayout.setOnClickListener(v -> {

            hideAllFilters();

            brightnessLayout.setVisibility(View.VISIBLE);
            brightnessChooserLayout.setAlpha(1.0f);
            brightnessTextView.setTypeface(brightnessTextView.getTypeface(), Typeface.BOLD);
        });

        final View contrastLayout = _activity.findViewById(R.id.contrast_filter_include_layout);
        final TextView contrastTextView = _activity.findViewById(R.id.contrast_chooser_text);
        contrastLayout.setVisibility(View.INVISIBLE);

        final View contrastChooserLayout = _activity.findViewById(R.id.layout_contrast_chooser);
        contrastChooserLayout.setOnClickListener(v -> {

            hideAllFilters();

            contrastLayout.setVisibility(View.VISIBLE);
            contrastChooserLayout.setAlpha(1.0f);
            contrastTextView.setTypeface(contrastTextView.getTypeface(), Typeface.BOLD);
        });
    }

    public String getYuvManipulation() {
        // Contrast stretches luma around mid-grey 0.5 and brightness adds an offset; with both
        // rulers at 0 this yields y = 1.0 * (y - 0.5) + 0.5 + 0.0, leaving y unchanged.
        return "y = " + getContrast() + " * (y - 0.5) + 0.5 + " + getBrightness() + "; \n";
    }

    public void resetContrast(){
        _contrastRuler.selectValue(0);
        _contrastValue = 0;
    }

    public void resetBrightness(){
        _brightnessRuler.selectValue(0);
        _brightnessValue = 0;
    }

    /**
     * Raw -20, 0 and 20 map to -1, 0 and 1.
     */
    public float getBrightness(){
        // [0 ... 40] -> [-1 ... 1]
        return ((_brightnessValue + 20) / 40f)*2 - 1;
    }

    /**
     * Raw 0 maps to 1.0, the neutral contrast; -20 gives -4 and 20 gives 6.
     */
    public float getContrast(){
        // [0 ... 40] -> [-4 ... 6]
        return ((_contrastValue + 20) / 40f)*10 - 4;
    }
}
