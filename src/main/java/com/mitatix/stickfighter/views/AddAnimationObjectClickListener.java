/*
 * Click handler for the toolbar's add-object button: it passes the click and its view to the
 * toolbar's current listener, and does nothing while no listener is set.
 */
package com.mitatix.stickfighter.views;

import android.view.View;

class AddAnimationObjectClickListener implements View.OnClickListener {
    final EditorToolbar toolbar;

    AddAnimationObjectClickListener(EditorToolbar toolbar) {
        this.toolbar = toolbar;
    }

    @Override
    public void onClick(View v) {
        if (this.toolbar.interactionListener != null) {
            toolbar.interactionListener.onAddAnimationObjectClicked(v);
        }
    }
}
