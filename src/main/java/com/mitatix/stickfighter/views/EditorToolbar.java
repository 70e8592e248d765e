/*
 * Compound toolbar view for the frame editor. It inflates its button layout and wires each
 * floating button to a small listener class that forwards to one shared EditorToolbarListener. It
 * also exposes methods that enable, disable, tint and animate those buttons and three progress
 * bars. The listener classes read package-visible fields of this view, so the previous-frame
 * button, the move handle, the two frame progress bars and the listener field must stay
 * package-visible. previousFrameEnabled holds the intended state of the previous-frame button so
 * that enableFrameButtons can restore it after disableFrameButtons. Clicks that arrive before
 * setOnInteractionListener is called are dropped by the forwarding listeners.
 */
package com.mitatix.stickfighter.views;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.support.design.widget.FloatingActionButton;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.mitatix.stickfighter.activities.R;

public class EditorToolbar extends LinearLayout {
	private FloatingActionButton saveFrameButton;
	private FloatingActionButton changeActionModeButton;
	private FloatingActionButton addAnimationObjectButton;
	private FloatingActionButton nextFrameButton;
	FloatingActionButton previousFrameButton;
	FloatingActionButton moveHandleButton;
	private ProgressBar saveFrameProgressBar;
	ProgressBar previousFrameProgressBar;
	ProgressBar nextFrameProgressBar;
	private boolean layoutReady;
	/**
	 * Starts true, so enablePreviousFrame does nothing until disablePreviousFrame has run; both
	 * methods act only when the requested state differs from this flag, so repeated calls do
	 * nothing.
	 */
	private boolean previousFrameEnabled = true;
	/**
	 * Read by all five click listeners and the touch listener, each of which checks it for null
	 * before forwarding; it stays null until setOnInteractionListener is called.
	 */
	EditorToolbarListener interactionListener = null;

	public EditorToolbar(Context context) {
		this(context, null);
	}

	public EditorToolbar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Every constructor ends here. Views are looked up in the inflated root before listeners are
	 * attached, and each lookup assumes its id exists in the layout; otherwise the
	 * setOnClickListener calls below throw a NullPointerException.
	 */
	public EditorToolbar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// The layout is inflated with no parent and then added as the only child, so the XML
		// layout_ attributes of its root are not applied and addView gives it this layout's
		// default parameters.
		View rootView = inflate(getContext(), R.layout.editor_toolbar, null);
		addView(rootView);
		layoutReady = true;

		// Grab references to UI elements we need to access at runtime.
		this.saveFrameButton = (FloatingActionButton) rootView
				.findViewById(R.id.SaveFrameButton);
		this.changeActionModeButton = (FloatingActionButton) rootView
				.findViewById(R.id.ChangeActionModeButton);
		this.addAnimationObjectButton = (FloatingActionButton) rootView
				.findViewById(R.id.AddAnimationObjectButton);
		this.nextFrameButton = (FloatingActionButton) rootView
				.findViewById(R.id.NextFrameButton);
		this.previousFrameButton = (FloatingActionButton) rootView
				.findViewById(R.id.PreviousFrameButton);
		this.moveHandleButton = (FloatingActionButton) rootView
				.findViewById(R.id.MoveEditToolbarImageView);
		this.saveFrameProgressBar = (ProgressBar) rootView
				.findViewById(R.id.saveFrameProgressBar);
		this.previousFrameProgressBar = (ProgressBar) rootView
				.findViewById(R.id.previousFrameProgressBar);
		this.nextFrameProgressBar = (ProgressBar) rootView
				.findViewById(R.id.nextFrameProgressBar);

		// Set up event handlers.
		this.saveFrameButton.setOnClickListener(new SaveFrameClickListener(this));
		this.changeActionModeButton.setOnClickListener(new ChangeActionModeClickListener(this));
		this.addAnimationObjectButton.setOnClickListener(new AddAnimationObjectClickListener(this));
		this.nextFrameButton.setOnClickListener(new NextFrameClickListener(this));
		this.previousFrameButton.setOnClickListener(new PreviousFrameClickListener(this));
		// The move handle takes raw touch events rather than clicks so the listener can follow a
		// drag; the listener's return value decides whether the gesture is consumed.
		this.moveHandleButton.setOnTouchListener(new MoveHandleTouchListener(this));
	}

	/**
	 * Cancels any running animation, makes the bar visible, then grows it from 90% to full size
	 * about its centre over the platform's medium animation time.
	 */
	public void showSaveFrameProgress() {
		saveFrameProgressBar.clearAnimation();
		saveFrameProgressBar.setVisibility(View.VISIBLE);
		final int mediumAnimationDuration = saveFrameProgressBar.getContext()
				.getResources()
				.getInteger(android.R.integer.config_mediumAnimTime);
		ScaleAnimation animation = new ScaleAnimation(0.9f, 1.0f, 0.9f, 1.0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		animation.setDuration(mediumAnimationDuration);
		saveFrameProgressBar.startAnimation(animation);
	}

	/**
	 * Does nothing if the button is already enabled. Otherwise it enables the button, records the
	 * new state, and fades the background tint from the disabled to the enabled colour over the
	 * medium animation time, or sets the enabled colour at once when animate is false.
	 */
	public void enablePreviousFrame(boolean animate) {
		if (!previousFrameEnabled) {
			previousFrameButton.setEnabled(true);
			previousFrameEnabled = true;
			int targetColor = previousFrameButton
					.getContext()
					.getResources()
					.getColor(
							R.color.editor_toolbar_mini_button_enabled);
			int sourceColor = previousFrameButton
					.getContext()
					.getResources()
					.getColor(
							R.color.editor_toolbar_mini_button_disabled);
			final int mediumAnimationDuration = previousFrameButton.getContext()
					.getResources()
					.getInteger(android.R.integer.config_mediumAnimTime);
							
			if (animate) {

				ValueAnimator colorAnimation = ValueAnimator.ofObject(
						new ArgbEvaluator(), sourceColor, targetColor);
				// Each animation frame hands the interpolated ARGB value to the listener, which
				// applies it as the button's background tint.
				colorAnimation
						.addUpdateListener(new PreviousFrameEnableTintListener(this));
				colorAnimation.setDuration(mediumAnimationDuration);
				colorAnimation.start();
			} else {
				previousFrameButton.setBackgroundTintList(ColorStateList
						.valueOf(targetColor));
			}
		}
	}

	public void showPreviousFrameProgress() {
		// Clearing comes before setting VISIBLE so that a running hide animation is stopped first;
		// its end callback then cannot fire afterwards and make the bar INVISIBLE again.
		previousFrameProgressBar.clearAnimation();
		previousFrameProgressBar
				.setVisibility(View.VISIBLE);
		final int mediumAnimationDuration = previousFrameProgressBar
				.getContext().getResources()
				.getInteger(android.R.integer.config_mediumAnimTime);
		ScaleAnimation animation = new ScaleAnimation(0.9f, 1.0f, 0.9f, 1.0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		animation.setDuration(mediumAnimationDuration);
		previousFrameProgressBar
				.startAnimation(animation);
	}

	/**
	 * Mirror of enablePreviousFrame. Here targetColor also holds the enabled colour and
	 * sourceColor the disabled one, and the animation runs from the enabled colour to the disabled
	 * one; without animation the disabled colour is set directly.
	 */
	public void disablePreviousFrame(boolean animate) {
		if (previousFrameEnabled) {
			// The button is disabled at once, so it stops taking clicks before the colour fade
			// finishes.
			previousFrameButton.setEnabled(false);
			previousFrameEnabled = false;
			int targetColor = previousFrameButton
					.getContext()
					.getResources()
					.getColor(
							R.color.editor_toolbar_mini_button_enabled);
			int sourceColor = previousFrameButton
					.getContext()
					.getResources()
					.getColor(
							R.color.editor_toolbar_mini_button_disabled);
			final int mediumAnimationDuration = previousFrameButton.getContext()
					.getResources()
					.getInteger(android.R.integer.config_mediumAnimTime);

			if (animate) {
				ValueAnimator colorAnimation = ValueAnimator.ofObject(
						new ArgbEvaluator(), targetColor, sourceColor);
				colorAnimation
						.addUpdateListener(new PreviousFrameDisableTintListener(this) );
				colorAnimation.setDuration(mediumAnimationDuration);
				colorAnimation.start();
			} else {
				previousFrameButton.setBackgroundTintList(ColorStateList
						.valueOf(sourceColor));
			}
		}
	}

	/**
	 * Shrinks the bar from full size to 90% about its centre. The listener makes it INVISIBLE at
	 * the end, because without fillAfter the bar would return to full size and stay shown.
	 */
	public void hidePreviousFrameProgress() {
		previousFrameProgressBar.clearAnimation();
		final int mediumAnimationDuration = previousFrameProgressBar
				.getContext().getResources()
				.getInteger(android.R.integer.config_mediumAnimTime);
		ScaleAnimation animation = new ScaleAnimation(1.0f, 0.9f, 1.0f, 0.9f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		animation.setDuration(mediumAnimationDuration);
		animation.setAnimationListener(new PreviousFrameProgressHideListener(this));
		previousFrameProgressBar
				.startAnimation(animation);
	}

	public void showNextFrameProgress() {
		// Cleared before being made visible for the same reason as the previous-frame bar.
		nextFrameProgressBar.clearAnimation();
		nextFrameProgressBar
				.setVisibility(View.VISIBLE);
		final int mediumAnimationDuration = nextFrameProgressBar.getContext()
				.getResources()
				.getInteger(android.R.integer.config_mediumAnimTime);
		ScaleAnimation animation = new ScaleAnimation(0.9f, 1.0f, 0.9f, 1.0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		animation.setDuration(mediumAnimationDuration);
		nextFrameProgressBar.startAnimation(animation);
	}

	/**
	 * Same shrink-then-hide sequence as hidePreviousFrameProgress, applied to the next-frame bar
	 * and ended by NextFrameProgressHideListener.
	 */
	public void hideNextFrameProgress() {
		nextFrameProgressBar.clearAnimation();
		final int mediumAnimationDuration = nextFrameProgressBar.getContext()
				.getResources()
				.getInteger(android.R.integer.config_mediumAnimTime);
		ScaleAnimation animation = new ScaleAnimation(1.0f, 0.9f, 1.0f, 0.9f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		animation.setDuration(mediumAnimationDuration);
		animation.setAnimationListener(new NextFrameProgressHideListener(this));
		nextFrameProgressBar
				.startAnimation(animation);
	}

	/**
	 * Disables all six buttons, including the move handle. It leaves previousFrameEnabled
	 * untouched so that enableFrameButtons can return the previous-frame button to its earlier
	 * state.
	 */
	public void disableFrameButtons() {
		saveFrameButton.setEnabled(false);
		addAnimationObjectButton.setEnabled(false);
		changeActionModeButton.setEnabled(false);
		nextFrameButton.setEnabled(false);
		previousFrameButton.setEnabled(false);
		moveHandleButton.setEnabled(false);

	}

	public void enableFrameButtons() {
		saveFrameButton.setEnabled(true);
		addAnimationObjectButton.setEnabled(true);
		changeActionModeButton.setEnabled(true);
		nextFrameButton.setEnabled(true);
		// Restored from the flag rather than forced to true, so a button disabled through
		// disablePreviousFrame stays disabled.
		previousFrameButton.setEnabled(previousFrameEnabled);
		moveHandleButton.setEnabled(true);
	}

	/**
	 * Setting both containers to GONE removes the frame navigation buttons and their space from
	 * the layout; the lookup searches this view's whole hierarchy, including the inflated root.
	 */
	public void hideFrameNavigationButtons() {
		findViewById(
				R.id.previousFrameButtonContainer).setVisibility(View.GONE);
		findViewById(R.id.nextFrameButtonContainer).setVisibility(
				View.GONE);
	}

	/**
	 * Maps modes 0, 1 and 2 to three icons on the mode button; any other value leaves the current
	 * icon unchanged.
	 */
	public void setActiveActionMode(int actionMode) {
		switch(actionMode) {
		case 0:
			changeActionModeButton.setImageResource(R.drawable.ic_action_open_with_white18dp);
			break;
		case 1:
			changeActionModeButton.setImageResource(R.drawable.ic_action_photo_size_select_large_white18dp);
			break;
		case 2:
			changeActionModeButton.setImageResource(R.drawable.ic_action_flip_white18dp);
			break;
		}
	}

	/**
	 * Replaces any earlier listener; passing null makes every button click do nothing and makes
	 * the move handle return false.
	 */
	public void setOnInteractionListener(EditorToolbarListener listener) {
		this.interactionListener = listener;
	}
}
