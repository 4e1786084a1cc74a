/*
 * Shows brightness, contrast and saturation seek bars and turns each bar's position into a value
 * for an EditListener. A drag reports onEditsReset when the bar is touched, value changes while it
 * moves, and onEditsApplied on release. With no listener set, all events are dropped. The bars
 * exist only after onCreateView, so resetSeekBars must not be called before it.
 */
package com.callavex.girl.bikini.photo.suit.tools;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatSeekBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.callavex.girl.bikini.photo.suit.R;

public class EditFragment extends Fragment implements SeekBar.OnSeekBarChangeListener {
    AppCompatSeekBar brightnessSeekBar, contrastSeekBar, saturationSeekBar;
    private EditListener editListener;

    /**
     * Restores the starting positions set in onCreateView. Each setProgress that moves a bar also
     * goes through onProgressChanged, so a listener receives the neutral values: brightness 0,
     * contrast 1.0 and saturation 1.0.
     */
    public void resetSeekBars() {
        brightnessSeekBar.setProgress(100);
        contrastSeekBar.setProgress(0);
        saturationSeekBar.setProgress(10);
    }

    public void setEditListener(EditListener editListener) {
        this.editListener = editListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.gbpfragment_edit_image, container, false);
        brightnessSeekBar = view.findViewById(R.id.seekbar_brightness);
        contrastSeekBar = view.findViewById(R.id.seekbar_contrast);
        saturationSeekBar = view.findViewById(R.id.seekbar_saturation);

        brightnessSeekBar.setMax(200);
        brightnessSeekBar.setProgress(100);

        contrastSeekBar.setMax(20);
        contrastSeekBar.setProgress(0);

        saturationSeekBar.setMax(30);
        saturationSeekBar.setProgress(10);

        // Listeners are attached after the starting positions are set, so creating the view sends
        // no values to the listener.
        brightnessSeekBar.setOnSeekBarChangeListener(this);
        contrastSeekBar.setOnSeekBarChangeListener(this);
        saturationSeekBar.setOnSeekBarChangeListener(this);

        return view;
    }

    /**
     * The fromUser flag is ignored, so programmatic moves are reported like drags. Brightness
     * 0..200 becomes -100..100. Contrast 0..20 is shifted to 10..30 and scaled to 1.0..3.0.
     * Saturation 0..30 scales to 0.0..3.0; for example, progress 15 gives 1.5.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {

        if (editListener != null) {
            if (seekBar.getId() == R.id.seekbar_brightness) {
                editListener.onBrightnessChanged(progress - 100);
            }
            if (seekBar.getId() == R.id.seekbar_contrast) {
                progress += 10;
                editListener.onContrastChanged(.10f * progress);
            }
            if (seekBar.getId() == R.id.seekbar_saturation) {
                editListener.onSaturationChanged(.10f * progress);
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        if (editListener != null) {
            editListener.onEditsReset();
        }

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (editListener != null) {
            editListener.onEditsApplied();
        }

    }


    public interface EditListener {
        void onEditsReset();

        void onBrightnessChanged(int progress);

        void onContrastChanged(float progress);

        void onSaturationChanged(float progress);

        void onEditsApplied();

    }
}
