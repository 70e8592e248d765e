/*
 * Holds a scale percentage in an editable text field that starts at "100". The increase and
 * decrease buttons change it by 5 through adjustScale. getScale parses the text and falls back to
 * 100 when parsing fails. onCreateView must run before getScale or adjustScale, because scaleField
 * is set only there.
 */
package com.mitatix.stickfighter.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.mitatix.stickfighter.activities.R;

public class ScaleFactorFragment extends Fragment
{
    private final String defaultScale = "100";

    private EditText scaleField;

    final void adjustScale(float f) {
        // A field holding "abc" reads as 100, so a step of +5 writes "105". A step of -5 from "3"
        // writes "-2", and nothing clamps the result.
        this.scaleField.setText(String.valueOf((int) (f + ((float) getScale()))));
    }

    public int getScale() {
        String obj = this.scaleField.getText().toString();
        try
        {
            // Empty text, non-digits, or numbers outside the int range all throw, and the catch
            // then returns 100.
            return Integer.parseInt(obj);
        }
        catch (Exception unused)
        {
            return 100;
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = layoutInflater.inflate(R.layout.fragment_figure_scale, viewGroup, false);
        this.scaleField = (EditText) inflate.findViewById(R.id.scaleFactorEditText);
        this.scaleField.setText(this.defaultScale);
        // The watcher is added after the default text is set, so it never sees that first "100".
        this.scaleField.addTextChangedListener(new ScaleTextWatcher(this));

        inflate.findViewById(R.id.increaseButton).setOnClickListener(new IncreaseScaleListener(this));
        inflate.findViewById(R.id.decreaseButton).setOnClickListener(new DecreaseScaleListener(this));
        return inflate;
    }
}
