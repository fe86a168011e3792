/*
 * Keeps an on/off horizontal mirror setting that each tap on the flip chooser toggles, and reports
 * it as an ffmpeg filter name.
 */
package com.zenritia.videobrightnessenhancer.filters;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import com.zenritia.videobrightnessenhancer.R;

public class FlipFilter extends FilterBase {

    private boolean _value;

    public FlipFilter(Activity activity) {
        super(activity);
        _value = false;

        reset();
    }

    @Override
    public void initChoosers() {
        final View flipChooserLayout = _activity.findViewById(R.id.layout_flip_chooser);
        final TextView flipTextView = _activity.findViewById(R.id.flip_chooser_text);

        // Each tap flips the state, so two taps return to unflipped; there is no panel to show.
        flipChooserLayout.setOnClickListener(v -> {

            hideAllFilters();

            flipChooserLayout.setAlpha(1.0f);
            flipTextView.setTypeface(flipTextView.getTypeface(), Typeface.BOLD);
            toggle();
        });
    }

    /**
     * Returns hflip when mirrored and an empty string otherwise, so callers must handle an empty
     * filter.
     */
    public String getFfmpegFilter() {
        if(getIsFlipped()) {
            return "hflip";
        } else {
            return "";
        }
    }

    public void reset() {
        _value = false;
    }

    public void toggle() {
        _value = !_value;
    }

    public boolean getIsFlipped(){
        return _value;
    }
}
