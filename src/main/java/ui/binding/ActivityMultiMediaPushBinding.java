/*
 * Gives typed access to the activity_multi_media_push layout. inflate creates the view tree and
 * passes its root to bind, which resolves 14 required children by id, in field order, and hands
 * them with the FrameLayout root to the private constructor. The first missing child stops the
 * lookups and raises a NullPointerException naming its resource. Every field is final and set
 * once, so a binding never holds a null view.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.sunfusheng.GlideImageView;
import com.welsatec.push.R;

/**
 * Binds the views of activity_multi_media_push that MultiMediaPushActivity uses: the picture panel,
 * the video panel with its loading overlay, the back button and the three action buttons.
 */
public final class ActivityMultiMediaPushBinding implements ViewBinding {
  /**
   * getRoot returns this with its concrete FrameLayout type.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout flVideo;

  /**
   * Typed as FrameLayout, like flVideo, picLayout, videoLayout and the root, so a mix-up among
   * these compiles but binds the wrong container.
   */
  @NonNull
  public final FrameLayout imvPush;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final ImageView ivCover;

  @NonNull
  public final ImageView ivOriginalFunc;

  /**
   * Must be a GlideImageView from the com.sunfusheng library in the layout; another class with
   * this id makes bind throw ClassCastException.
   */
  @NonNull
  public final GlideImageView ivWallpaper;

  @NonNull
  public final LinearLayout llDesktop;

  @NonNull
  public final LinearLayout llHomelock;

  @NonNull
  public final LinearLayout llOriginal;

  /**
   * Must be a LottieAnimationView in the layout, for the same reason as ivWallpaper.
   */
  @NonNull
  public final LottieAnimationView loadingView;

  @NonNull
  public final FrameLayout picLayout;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView tvFunc;

  @NonNull
  public final FrameLayout videoLayout;

  /**
   * Private, so instances come only from bind; the argument order there must follow this parameter
   * list.
   */
  private ActivityMultiMediaPushBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout flVideo,
      @NonNull FrameLayout imvPush, @NonNull ImageView ivBack, @NonNull ImageView ivCover,
      @NonNull ImageView ivOriginalFunc, @NonNull GlideImageView ivWallpaper,
      @NonNull LinearLayout llDesktop, @NonNull LinearLayout llHomelock,
      @NonNull LinearLayout llOriginal, @NonNull LottieAnimationView loadingView,
      @NonNull FrameLayout picLayout, @NonNull ProgressBar progressBar, @NonNull TextView tvFunc,
      @NonNull FrameLayout videoLayout) {
    this.rootView = rootView;
    this.flVideo = flVideo;
    this.imvPush = imvPush;
    this.ivBack = ivBack;
    this.ivCover = ivCover;
    this.ivOriginalFunc = ivOriginalFunc;
    this.ivWallpaper = ivWallpaper;
    this.llDesktop = llDesktop;
    this.llHomelock = llHomelock;
    this.llOriginal = llOriginal;
    this.loadingView = loadingView;
    this.picLayout = picLayout;
    this.progressBar = progressBar;
    this.tvFunc = tvFunc;
    this.videoLayout = videoLayout;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMultiMediaPushBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means the root's layout_* attributes are not applied and the view stays
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMultiMediaPushBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches; parent only supplies layout params, and the addView below attaches
    // it or throws NullPointerException when parent is null.
    View root = inflater.inflate(R.layout.activity_multi_media_push, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMultiMediaPushBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.flVideo;
      // Lookups run in field order, so when several views are missing only the earliest one is
      // reported.
      FrameLayout flVideo = ViewBindings.findChildViewById(rootView, id);
      if (flVideo == null) {
        break missingId;
      }

      id = R.id.imvPush;
      FrameLayout imvPush = ViewBindings.findChildViewById(rootView, id);
      if (imvPush == null) {
        break missingId;
      }

      id = R.id.ivBack;
      ImageView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.ivCover;
      ImageView ivCover = ViewBindings.findChildViewById(rootView, id);
      if (ivCover == null) {
        break missingId;
      }

      id = R.id.ivOriginalFunc;
      ImageView ivOriginalFunc = ViewBindings.findChildViewById(rootView, id);
      if (ivOriginalFunc == null) {
        break missingId;
      }

      id = R.id.ivWallpaper;
      // The generic lookup casts on assignment, so a view with this id of another class throws
      // ClassCastException here rather than the missing-view error.
      GlideImageView ivWallpaper = ViewBindings.findChildViewById(rootView, id);
      if (ivWallpaper == null) {
        break missingId;
      }

      id = R.id.llDesktop;
      LinearLayout llDesktop = ViewBindings.findChildViewById(rootView, id);
      if (llDesktop == null) {
        break missingId;
      }

      id = R.id.llHomelock;
      LinearLayout llHomelock = ViewBindings.findChildViewById(rootView, id);
      if (llHomelock == null) {
        break missingId;
      }

      id = R.id.llOriginal;
      LinearLayout llOriginal = ViewBindings.findChildViewById(rootView, id);
      if (llOriginal == null) {
        break missingId;
      }

      id = R.id.loadingView;
      LottieAnimationView loadingView = ViewBindings.findChildViewById(rootView, id);
      if (loadingView == null) {
        break missingId;
      }

      id = R.id.picLayout;
      FrameLayout picLayout = ViewBindings.findChildViewById(rootView, id);
      if (picLayout == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.tvFunc;
      TextView tvFunc = ViewBindings.findChildViewById(rootView, id);
      if (tvFunc == null) {
        break missingId;
      }

      id = R.id.videoLayout;
      FrameLayout videoLayout = ViewBindings.findChildViewById(rootView, id);
      if (videoLayout == null) {
        break missingId;
      }

      // Reached only after all 14 lookups succeed; a root that is not a FrameLayout throws
      // ClassCastException at this cast.
      return new ActivityMultiMediaPushBinding((FrameLayout) rootView, flVideo, imvPush, ivBack,
          ivCover, ivOriginalFunc, ivWallpaper, llDesktop, llHomelock, llOriginal, loadingView,
          picLayout, progressBar, tvFunc, videoLayout);
    }
    // For example, if llHomelock is absent, flVideo through llDesktop were found, llOriginal
    // onward were never looked up, and the message carries llHomelock's full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
