/*
 * Click handler that lowers the owning scale fragment's value by 5 through adjustScale, so 100
 * becomes 95.
 */
package com.mitatix.stickfighter.fragments;

import android.view.View;

class DecreaseScaleListener implements View.OnClickListener
{
    final ScaleFactorFragment owner;

    DecreaseScaleListener(ScaleFactorFragment scaleFactorFragment)
    {
        this.owner = scaleFactorFragment;
    }

    @Override
    public void onClick(View view)
    {
        this.owner.adjustScale(-5.0f);
    }
}
