/*
 * Base screen for the linking steps. It inflates one layout holding a big device icon, a
 * frame-animation view, a description, two progress areas and a success button. Subclasses switch
 * between these states through protected setters. The view fields are only assigned in
 * onCreateView, so the setters work from onViewCreated on, not in onCreate. A FrameAnimationPlayer
 * drives the animation view; it is stopped before each new sequence and when the view is
 * destroyed. Tapping the success button ends the setup wizard through the inherited controller.
 */
package com.obladex.prometheus.ui.onboarding.linking;

import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obladex.prometheus.R;
import com.obladex.prometheus.common.view.FrameAnimationPlayer;
import com.obladex.prometheus.common.widget.MaterialButton;
import com.obladex.prometheus.ui.onboarding.SetupWizardFragment;

public class LinkStepFragment extends SetupWizardFragment {
  private ImageView mBigIcon;
  private ImageView mAnimationView;
  private TextView mStepDescription;
  private View mNormalProgress;
  private View mBottomProgress;
  private TextView mBottomProgressText;
  private View mSuccessSpacer;
  private MaterialButton mSuccessButton;
  private FrameAnimationPlayer mAnimationPlayer;

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_link_step, container, false);
    mBigIcon = (ImageView) view.findViewById(R.id.big_icon);
    mAnimationView = (ImageView) view.findViewById(R.id.animation_view);
    mStepDescription = (TextView) view.findViewById(R.id.step_description);
    mNormalProgress = view.findViewById(R.id.normal_progress);
    mBottomProgress = view.findViewById(R.id.bottom_progress);
    mBottomProgressText = (TextView) view.findViewById(R.id.bottom_progress_text);
    mSuccessSpacer = view.findViewById(R.id.spacer_success);
    mSuccessButton = (MaterialButton) view.findViewById(R.id.btn_success);
    // The player is bound to this view instance, so a recreated view gets a new player.
    mAnimationPlayer = new FrameAnimationPlayer(mAnimationView);
    return view;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Paints the root white after the base class has done its own view setup.
    view.setBackgroundColor(getResources().getColor(R.color.white));
  }

  protected void setImagesCenterInside(boolean centerInside) {
    // true gives CENTER_INSIDE, which never scales the image up; false gives FIT_CENTER, which
    // scales it up or down to fit the view.
    ImageView.ScaleType scaleType = centerInside ? ImageView.ScaleType.CENTER_INSIDE : ImageView.ScaleType.FIT_CENTER;
    mBigIcon.setScaleType(scaleType);
    mAnimationView.setScaleType(scaleType);
  }

  protected void setBigIcon(@DrawableRes int iconRes) {
    mBigIcon.setImageResource(iconRes);
  }

  protected void attemptToPlayAnimation(String[] animationFrames) {
    // Stopping first means a null or empty list still halts the previous sequence and leaves
    // nothing running.
    mAnimationPlayer.stop();
    if (animationFrames != null && animationFrames.length > 0) {
      mAnimationPlayer.removeAllFrames();
      // A 33 ms delay per frame is about 30 frames per second.
      mAnimationPlayer.addAllFrames(animationFrames, 33);
      mAnimationPlayer.start();
    }
  }

  protected void stopAnimation() {
    mAnimationPlayer.stop();
  }

  protected void setStepDescription(String text) {
    mStepDescription.setText(text);
  }

  protected void setNormalProgressVisible(boolean visible) {
    mNormalProgress.setVisibility(visible ? View.VISIBLE : View.GONE);
  }

  protected void setBottomProgress(boolean visible, String text) {
    if (visible) {
      mBottomProgress.setVisibility(View.VISIBLE);
      mBottomProgressText.setText(text);
    } else {
      mBottomProgress.setVisibility(View.GONE);
    }
  }

  protected void setSuccessButton(boolean visible, String text) {
    if (visible) {
      mSuccessButton.setVisibility(View.VISIBLE);
      mSuccessButton.setText(text);
      mSuccessButton.setOnClickListener(new OnSuccessClickListener());
      // The spacer fills the slot only while the button is hidden, and the other way round.
      mSuccessSpacer.setVisibility(View.GONE);
    } else {
      mSuccessButton.setVisibility(View.GONE);
      // Clearing the listener keeps a hidden button from ending setup.
      mSuccessButton.setOnClickListener(null);
      mSuccessSpacer.setVisibility(View.VISIBLE);
    }
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Stops the player so it no longer updates an image view whose fragment view has been torn
    // down.
    stopAnimation();
  }

  private class OnSuccessClickListener implements View.OnClickListener {
    @Override
    public void onClick(View v) {
      // mSetupWizardController is inherited from SetupWizardFragment. The inner class reads it at
      // click time.
      mSetupWizardController.exitSetup(0);
    }
  }
}
