/*
 * Recolors and rescales a caller-supplied list of animation objects through a two-tab pager, with
 * a color page and a size page. Both pages are child fragments built when the dialog object is
 * constructed, so setOriginalColor can reach the color page before the dialog is shown. The caller
 * must pass the objects through setAnimationObjects before OK is pressed. OK writes the chosen
 * color into every object, scales all anchor points about one pivot point and dismisses; Cancel
 * dismisses and leaves the objects untouched.
 */
package com.mitatix.stickfighter.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import com.mitatix.stickfighter.R;
import com.mitatix.stickfighter.fragments.ChangeFigureColorFragment;
import com.mitatix.stickfighter.fragments.ScaleFigureFragment;
import com.mitatix.stickfighter.model.AnchorPoint;
import com.mitatix.stickfighter.model.AnimationObject;

import java.util.ArrayList;
import java.util.List;

public class ModifyFigureDialogFragment extends DialogFragment {
    /**
     * Created eagerly and kept for the dialog's lifetime, so the instance shown in the pager is
     * the same one that applyChanges later reads.
     */
    private ChangeFigureColorFragment mChangeColorFragment = new ChangeFigureColorFragment();
    private ScaleFigureFragment mScaleFragment = new ScaleFigureFragment();

    private ViewPager mViewPager;
    private ArrayList<AnimationObject> mAnimationObjects;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_modify_figure, container, false);
        mViewPager = (ViewPager)v.findViewById(R.id.viewPager);
        setupViewPager(mViewPager);

        TabLayout tabLayout = (TabLayout) v.findViewById(R.id.tabs);
        // Fixed mode with fill gravity splits the width evenly between the tabs;
        // setupWithViewPager takes the tab labels from the adapter's getPageTitle.
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        tabLayout.setupWithViewPager(mViewPager);

        Button okButton = (Button)v.findViewById(R.id.okButton);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Changes reach the shared objects only here, which is why Cancel needs no undo
                // step.
                applyChanges();
                dismiss();
            }
        });

        Button cancelButton = (Button)v.findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        return v;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // requestFeature must be called before the dialog gets its content, which DialogFragment
        // attaches after this method returns, so it is applied here to the newly built dialog.
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // Remove the default dialog title bar
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        return dialog;
    }

    private void setupViewPager(ViewPager viewPager) {
        Adapter adapter = new Adapter(getChildFragmentManager());
        // The order of the addFragment calls sets the tab order: color is tab 0 and size is tab 1.
        adapter.addFragment(mChangeColorFragment, getString(R.string.color));
        adapter.addFragment(mScaleFragment, getString(R.string.size));
        viewPager.setAdapter(adapter);
    }

    public void setAnimationObjects(ArrayList<AnimationObject> animationObjects) {
        mAnimationObjects = animationObjects;
    }

    public void setOriginalColor(int argbColor) {
        mChangeColorFragment.setOriginalColor(argbColor);
    }

    private void applyChanges() {
        adjustColor();
        adjustSize();
    }

    private void adjustColor() {
        int argbColor = mChangeColorFragment.getCurrentColor();
        for (AnimationObject animationObject : mAnimationObjects) {
            animationObject.SetArgbColor(argbColor);
        }
    }

    private void adjustSize() {
        // The scale factor is a whole percentage; 100 means unchanged, so that case skips every
        // anchor point.
        int scaleFactor = mScaleFragment.getScaleFactor();
        if (scaleFactor != 100) {
            // Dividing by 100.0f keeps the fraction: 150 gives 1.5, where integer division would
            // give 1.
            float factor = scaleFactor / 100.0f;
            // The pivot's coordinates are read once before the loop; every point moves along its
            // line from the pivot, and the pivot maps onto itself because its offset is zero.
            AnchorPoint translationPoint = FindTranslationPoint();
            float translationPointX = translationPoint.GetX();
            float translationPointY = translationPoint.GetY();
            for (AnimationObject animationObject : mAnimationObjects) {
                for (AnchorPoint anchorPoint : animationObject.GetAnchorPoints()) {
                    float x = anchorPoint.GetX();
                    float y = anchorPoint.GetY();
                    // Example with factor 1.5 and pivot (10, 10): a point at (20, 30) has offset
                    // (10, 20), which scales to (15, 30), so the point lands at (25, 40).
                    anchorPoint.SetPosition(
                            translationPointX + (x - translationPointX) * factor,
                            translationPointY + (y - translationPointY) * factor);
                }
            }
        }
    }

    /**
     * Scans objects in list order and each object's anchor points in order, and returns the first
     * match, or null when no anchor point has that type.
     */
    private AnchorPoint FindTranslationPoint() {
        AnchorPoint translationPoint = null;

        // The translation point is the first anchor point of type 2
        for (AnimationObject animationObject : mAnimationObjects) {
            for (AnchorPoint anchorPoint : animationObject.GetAnchorPoints()) {
                if (anchorPoint.GetAnchorPointType() == 2) {
                    translationPoint = anchorPoint;
                    // This break leaves only the inner loop; the null check below stops the outer
                    // loop.
                    break;
                }
            }
            if (translationPoint != null)
                break;
        }

        return translationPoint;
    }

    /**
     * Pager adapter backed by two parallel lists: title i belongs to fragment i, and addFragment
     * keeps them in step by appending to both.
     */
    private static class Adapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragments = new ArrayList<>();
        private final List<String> mFragmentTitles = new ArrayList<>();

        public Adapter(FragmentManager fm) {
            super(fm);
        }

        public void addFragment(Fragment fragment, String title) {
            mFragments.add(fragment);
            mFragmentTitles.add(title);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitles.get(position);
        }
    }
}
