/*
 * A DialogFragment whose onCreateView inflates dialog_about without attaching it to the container
 * and returns that view as the dialog's content.
 */
package com.mitatix.stickfighter.dialogs;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mitatix.stickfighter.R;

public class AboutDialogFragment extends DialogFragment
{
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View root = inflater.inflate(R.layout.dialog_about, container, false);

        return root;
    }
}
