/*
 * Tracks a rotation in quarter turns, advanced by each tap on the rotate chooser, and converts it
 * into an ffmpeg transpose chain.
 */
package com.zenritia.videobrightnessenhancer.filters;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import com.zenritia.videobrightnessenhancer.R;

public class RotateFilter extends FilterBase {

    private float _value;

    public RotateFilter (Activity activity) {
        super(activity);
        _value = 0;

        reset();
    }

    @Override
    public void initChoosers() {
        final View rotateChooserLayout = _activity.findViewById(R.id.layout_rotate_chooser);
        final TextView rotateTextView = _activity.findViewById(R.id.rotate_chooser_text);

        rotateChooserLayout.setOnClickListener(v -> {

            hideAllFilters();

            rotateChooserLayout.setAlpha(1.0f);
            rotateTextView.setTypeface(rotateTextView.getTypeface(), Typeface.BOLD);
            togleRotationDegrees();
        });
    }

    public void reset() {
        _value = 0;
    }

    /**
     * Cycles 0, 90, 180, 270 and back to 0, so toggling and reset keep the value inside the four
     * cases getFfmpegFilter accepts.
     */
    public void togleRotationDegrees() {
        _value += 90;
        if(_value == 360) { _value = 0; }
    }

    public float getRotation(){
        return _value;
    }

    /**
     * transpose=2 turns the frame 90 degrees counter-clockwise, so larger angles repeat it: 180
     * uses two and 270 uses three; 0 returns an empty string.
     */
    public String getFfmpegFilter() {
        if (getRotation() == 0) {
            return "";
        } else if (getRotation() == 90) {
            return "transpose=2";
        } else if (getRotation() == 180) {
            return "transpose=2,transpose=2";
        } else if (getRotation() == 270) {
            return "transpose=2,transpose=2,transpose=2";
        } else {
            throw new RuntimeException("Unsupported Rotation");
        }
    }
}
