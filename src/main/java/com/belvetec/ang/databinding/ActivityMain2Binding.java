/*
 * Binds the views of the activity_main2 layout to typed fields. inflate builds the view tree
 * without attaching it, adds it to the parent if asked, and passes it to bind. bind looks up seven
 * child views by ID and builds an immutable binding from them. If any lookup fails, bind throws a
 * NullPointerException naming the missing resource, so a caller gets either a complete binding or
 * none. The root must be a RelativeLayout, because bind casts it.
 */
package com.belvetec.ang.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.tabs.TabLayout;
import com.belvetec.ang.R;

public final class ActivityMain2Binding implements ViewBinding {
  @NonNull
  public final FrameLayout FrameLayoutAd;

  @NonNull
  public final ImageView ImageView1;

  @NonNull
  public final Spinner Spinner1;

  @NonNull
  public final TextView TextView4;

  @NonNull
  public final RelativeLayout lb;

  @NonNull
  public final LottieAnimationView lottie;

  @NonNull
  public final TabLayout tabBar;

  @NonNull
  private final RelativeLayout rootView;

  /**
   * Private, so instances come only from bind, after every child view has been found non-null.
   */
  private ActivityMain2Binding(@NonNull RelativeLayout rootView, @NonNull FrameLayout FrameLayoutAd,
      @NonNull ImageView ImageView1, @NonNull Spinner Spinner1, @NonNull TextView TextView4,
      @NonNull RelativeLayout lb, @NonNull LottieAnimationView lottie, @NonNull TabLayout tabBar) {
    this.rootView = rootView;
    this.FrameLayoutAd = FrameLayoutAd;
    this.ImageView1 = ImageView1;
    this.Spinner1 = Spinner1;
    this.TextView4 = TextView4;
    this.lb = lb;
    this.lottie = lottie;
    this.tabBar = tabBar;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMain2Binding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and false, so the root gets no layout params from a parent and is
    // returned unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMain2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false and then calling addView keeps the returned root the
    // inflated view, not the parent. When attachToParent is true, parent must be non-null or
    // addView fails.
    View root = inflater.inflate(R.layout.activity_main2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMain2Binding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Each step stores its ID in id before searching. A break out of this labeled block therefore
    // leaves id holding the first view that was not found, in the order shown.
    missingId: {
      id = R.id.FrameLayoutAd;
      FrameLayout FrameLayoutAd = ViewBindings.findChildViewById(rootView, id);
      if (FrameLayoutAd == null) {
        break missingId;
      }

      id = R.id.ImageView1;
      ImageView ImageView1 = ViewBindings.findChildViewById(rootView, id);
      if (ImageView1 == null) {
        break missingId;
      }

      id = R.id.Spinner1;
      Spinner Spinner1 = ViewBindings.findChildViewById(rootView, id);
      if (Spinner1 == null) {
        break missingId;
      }

      id = R.id.TextView4;
      TextView TextView4 = ViewBindings.findChildViewById(rootView, id);
      if (TextView4 == null) {
        break missingId;
      }

      id = R.id.lb;
      RelativeLayout lb = ViewBindings.findChildViewById(rootView, id);
      if (lb == null) {
        break missingId;
      }

      id = R.id.lottie;
      LottieAnimationView lottie = ViewBindings.findChildViewById(rootView, id);
      if (lottie == null) {
        break missingId;
      }

      id = R.id.tabBar;
      TabLayout tabBar = ViewBindings.findChildViewById(rootView, id);
      if (tabBar == null) {
        break missingId;
      }

      // The cast requires the layout root to be a RelativeLayout; any other root type throws
      // ClassCastException here.
      return new ActivityMain2Binding((RelativeLayout) rootView, FrameLayoutAd, ImageView1,
          Spinner1, TextView4, lb, lottie, tabBar);
    }
    // Turns the numeric ID into its resource name for the message. For example, a missing lottie
    // view gives a name ending in "id/lottie".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
