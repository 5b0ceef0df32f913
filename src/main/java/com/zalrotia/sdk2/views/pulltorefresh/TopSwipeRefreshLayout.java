/*
 * Header shown above the list during pull to refresh: it inflates the shared refresh layout and,
 * for most refresh callbacks, updates the state text and stops or starts a repeating spinner
 * rotation on the progress image. The rotation is loaded once per instance and reattached whenever
 * the image has lost it.
 */
package com.zalrotia.sdk2.views.pulltorefresh;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrotia.sdk2.R;
import com.zalrotia.sdk2.views.pulltorefresh.listeners.TopRefreshListener;

public class TopSwipeRefreshLayout extends LinearLayout implements TopRefreshListener {
  private final Animation rotation;
  private final ImageView ivHeaderProgress;
  private final TextView tvHeaderState;

  public TopSwipeRefreshLayout(Context context) {
    super(context);
    rotation = AnimationUtils.loadAnimation(context, R.anim.spinner_rotation);
    rotation.setRepeatCount(Animation.INFINITE);

    LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    addView(inflate(context, R.layout.layout_default_refresh, null), params);

    this.setGravity(0x11);


    ivHeaderProgress = findViewById(R.id.ivHeaderProgress);
    tvHeaderState = findViewById(R.id.tvHeaderState);

    ivHeaderProgress.setAnimation(rotation);// set the initial animation

  }

  @Override
  public int getRefreshHeight() {
    // Reports zero as this header's refresh height; none of the callbacks below read their
    // overScrollHeight or refreshHeight arguments.
    return 0;
  }

  @Override
  public void onRefreshAfter(int overScrollHeight, int refreshHeight) {
    tvHeaderState.setText(R.string.release_to_refresh);
  }

  @Override
  public void onRefreshBefore(int overScrollHeight, int refreshHeight) {
    Animation animation;
    // Ensure that it must have Animation effect
    if (ivHeaderProgress.getAnimation() == null) {
      ivHeaderProgress.setAnimation(rotation);
      animation = rotation;
    } else {
      animation = ivHeaderProgress.getAnimation();
    }

    // Cancels the spinner while the user is still pulling, so it only turns once onRefreshing
    // starts it.
    animation.cancel();

    tvHeaderState.setText(R.string.pull_to_refresh);
  }

  @Override
  public void onRefreshCancel(int overScrollHeight, int refreshHeight) {
    tvHeaderState.setText(R.string.cancel);
  }

  @Override
  public void onRefreshComplete(int overScrollHeight, int refreshHeight, boolean isSuccess) {
    tvHeaderState.setText(R.string.load_complete);
  }

  @Override
  public void onRefreshReady(int overScrollHeight, int refreshHeight) {
  }

  @Override
  public void onRefreshing(int overScrollHeight, int refreshHeight) {
    // If the animation is empty, set it first, then start it.
    if (ivHeaderProgress.getAnimation() == null) {
      ivHeaderProgress.setAnimation(rotation);
    }
    // startNow begins the animation from the current time; the check above ensures the image has
    // an animation to start.
    ivHeaderProgress.getAnimation().startNow();

    tvHeaderState.setText(R.string.loading);
  }
}
