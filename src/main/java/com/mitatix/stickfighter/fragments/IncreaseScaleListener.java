/*
 * Click handler that raises the owning scale fragment's value by 5 through adjustScale, so 100
 * becomes 105.
 */
package com.mitatix.stickfighter.fragments;

import android.view.View;

class IncreaseScaleListener implements View.OnClickListener
{
    final ScaleFactorFragment owner;

    IncreaseScaleListener(ScaleFactorFragment scaleFactorFragment)
    {
        this.owner = scaleFactorFragment;
    }

    @Override
    public void onClick(View view)
    {
        this.owner.adjustScale(5.0f);
    }
}
