/*
 * Footer view for a pull-to-load layout: it inflates the shared refresh layout, centres it, and
 * reacts to the load callbacks by changing the state text and stopping or starting a repeating
 * spinner rotation on the progress image. The rotation animation is loaded once per instance and
 * reattached whenever the image has lost it, so the before and loading callbacks always have an
 * animation to act on.
 */
package com.zalrotia.sdk2.views.pulltorefresh;

import android.content.Context;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrotia.sdk2.R;
import com.zalrotia.sdk2.views.pulltorefresh.listeners.BottomRefreshListener;

public class BottomSwipeRefreshLayout extends LinearLayout implements BottomRefreshListener {
  private final Animation rotation;
  private final ImageView ivHeaderProgress;
  private final TextView tvHeaderState;

  public BottomSwipeRefreshLayout(Context context) {
    super(context);

    rotation = AnimationUtils.loadAnimation(context, R.anim.spinner_rotation);
    rotation.setRepeatCount(Animation.INFINITE);

    LayoutParams params = new LayoutParams(
      LayoutParams.WRAP_CONTENT,
      LayoutParams.WRAP_CONTENT);
    addView(inflate(context, R.layout.layout_default_refresh, null), params);

    this.setGravity(Gravity.CENTER);

    ivHeaderProgress = findViewById(R.id.ivHeaderProgress);
    tvHeaderState = findViewById(R.id.tvHeaderState);

    ivHeaderProgress.setAnimation(rotation);
  }

  @Override
  public void onLoadAfter(int overScrollHeight) {
    tvHeaderState.setText(R.string.release_to_refresh);
  }

  @Override
  public void onLoadBefore(int overScrollHeight) {
    Animation animation;
    // Reattaches the shared rotation if the image lost it, then cancels it, so the spinner stays
    // still while the user is still pulling.
    if (ivHeaderProgress.getAnimation() == null) {
      ivHeaderProgress.setAnimation(rotation);
      animation = rotation;
    } else {
      animation = ivHeaderProgress.getAnimation();
    }

    animation.cancel();
    tvHeaderState.setText(R.string.pull_to_refresh);
  }

  @Override
  public void onLoadCancel(int overScrollHeight) {
    tvHeaderState.setText(R.string.cancel);
  }

  @Override
  public void onLoadComplete(int overScrollHeight, boolean isSuccess) {
    tvHeaderState.setText(R.string.load_complete);
  }

  @Override
  public void onLoadReady(int overScrollHeight) {
  }

  @Override
  public void onLoading(int overScrollHeight) {
    if (ivHeaderProgress.getAnimation() == null) {
      ivHeaderProgress.setAnimation(rotation);
    }

    // Restarts the spinner from the current time; the null check above guarantees that
    // getAnimation returns an animation here.
    ivHeaderProgress.getAnimation().startNow();

    tvHeaderState.setText(R.string.loading);
  }
}
