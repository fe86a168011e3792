/*
 * Shared base for the filter choosers of an editing screen, holding the activity whose views every
 * filter looks up by id. The constructor stores the activity and then calls the subclass's
 * initChoosers to attach click handlers, and each handler calls hideAllFilters before highlighting
 * its own chooser, so only one chooser appears selected at a time.
 */
package com.zenritia.videobrightnessenhancer.filters;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import com.zenritia.videobrightnessenhancer.R;

public abstract class FilterBase {

    protected final Activity _activity;
    /**
     * Alpha applied to every chooser that is not the current selection; the chosen one is set back
     * to 1.0 by its click handler.
     */
    public static final float CHOOSER_UNSELECTED_ALPHA = 0.65f;

    public FilterBase(Activity activity) {
        _activity = activity;

        // initChoosers runs before the subclass constructor body, so an override may use _activity
        // but still sees subclass fields at their default values.
        initChoosers();
    }

    public abstract void initChoosers();

    /**
     * Resets the whole chooser bar, including choosers of filters other than the caller: the six
     * panels with settings are made invisible, and all eight chooser buttons, rotate and flip
     * included, are dimmed and unbolded.
     */
    public void hideAllFilters() {
        final View brightnessLayout = _activity.findViewById(R.id.brightness_filter_include_layout);
        final View brightnessChooserLayout = _activity.findViewById(R.id.layout_brightness_chooser);
        final TextView brightnessTextView = _activity.findViewById(R.id.brightness_chooser_text);
        // INVISIBLE rather than GONE keeps each panel's space in the layout.
        brightnessLayout.setVisibility(View.INVISIBLE);
        brightnessChooserLayout.setAlpha(CHOOSER_UNSELECTED_ALPHA);
        // Typeface.create derives a non-bold face from the current one; passing NORMAL straight to
        // setTypeface would keep a face that is already bold.
        brightnessTextView.setTypeface(Typeface.create(brightnessTextView.getTypeface(), Typeface.NORMAL));

        final View contrastLayout = _activity.findViewById(R.id.contrast_filter_include_layout);
        final View contrastChooserLayout = _activity.findViewById(R.id.layout_contrast_chooser);
        final TextView contrastTextView = _activity.findViewById(R.id.contrast_chooser_text);
        contrastLayout.setVisibility(View.INVISIBLE);
        contrastChooserLayout.setAlpha(CHOOSER_UNSELECTED_ALPHA);
        contrastTextView.setTypeface(Typeface.create(contrastTextView.getTypeface(), Typeface.NORMAL));

        final View saturationLayout = _activity.findViewById(R.id.saturation_filter_include_layout);
        final View saturationChooserLayout = _activity.findViewById(R.id.layout_saturation_chooser);
        final TextView saturationTextView = _activity.findViewById(R.id.saturation_chooser_text);
        saturationLayout.setVisibility(View.INVISIBLE);
        saturationChooserLayout.setAlpha(CHOOSER_UNSELECTED_ALPHA);
        saturationTextView.setTypeface(Typeface.create(saturationTextView.getTypeface(), Typeface.NORMAL));

        final View gammaLayout = _activity.findViewById(R.id.gamma_filter_include_layout);
        final View gammaChooserLayout = _activity.findViewById(R.id.layout_gamma_chooser);
        final TextView gammaTextView = _activity.findViewById(R.id.gamma_chooser_text);
        gammaLayout.setVisibility(View.INVISIBLE);
        gammaChooserLayout.setAlpha(CHOOSER_UNSELECTED_ALPHA);
        gammaTextView.setTypeface(Typeface.create(gammaTextView.getTypeface(), Typeface.NORMAL));

        final View hueLayout = _activity.findViewById(R.id.hue_filter_include_layout);
        final View hueChooserLayout = _activity.findViewById(R.id.layout_hue_chooser);
        final TextView hueTextView = _activity.findViewById(R.id.hue_chooser_text);
        hueLayout.setVisibility(View.INVISIBLE);
        hueChooserLayout.setAlpha(CHOOSER_UNSELECTED_ALPHA);
        hueTextView.setTypeface(Typeface.create(hueTextView.getTypeface(), Typeface.NORMAL));

        final View sharpnessLayout = _activity.findViewById(R.id.sharpen_filter_include_layout);
        final View sharpnessChooserLayout = _activity.findViewById(R.id.layout_sharpness_chooser);
        final TextView sharpnessTextView = _activity.findViewById(R.id.sharpness_chooser_text);
        sharpnessLayout.setVisibility(View.INVISIBLE);
        sharpnessChooserLayout.setAlpha(CHOOSER_UNSELECTED_ALPHA);
        sharpnessTextView.setTypeface(Typeface.create(sharpnessTextView.getTypeface(), Typeface.NORMAL));

        // Rotate and flip act on tap and have no settings panel, so only their chooser button is
        // reset.
        final View rotateChooserLayout = _activity.findViewById(R.id.layout_rotate_chooser);
        final TextView rotateTextView = _activity.findViewById(R.id.rotate_chooser_text);
        rotateChooserLayout.setAlpha(CHOOSER_UNSELECTED_ALPHA);
        rotateTextView.setTypeface(Typeface.create(rotateTextView.getTypeface(), Typeface.NORMAL));

        final View flipChooserLayout = _activity.findViewById(R.id.layout_flip_chooser);
        final TextView flipTextView = _activity.findViewById(R.id.flip_chooser_text);
        flipChooserLayout.setAlpha(CHOOSER_UNSELECTED_ALPHA);
        flipTextView.setTypeface(Typeface.create(flipTextView.getTypeface(), Typeface.NORMAL));
    }
}
