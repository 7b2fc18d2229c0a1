/*
 * Inflates or wraps charge_video_detail and keeps typed references to twenty-three of its views:
 * images, text labels, two Lottie animation views, a tag list and several containers. Both inflate
 * overloads end in bind, which checks the ids one after another in alphabetical field order. It
 * builds the instance only when every lookup succeeds. Every field is required, so a layout
 * lacking any one of these ids cannot be bound at all, and bind throws with the first absent id's
 * resource name.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.welsatec.push.R;

/**
 * Binds the views of charge_video_detail that ChargeVideoDetailActivity uses. clGuide is a direct
 * child of the ConstraintLayout root; the video view is added into videoParent at run time.
 */
public final class ChargeVideoDetailBinding implements ViewBinding {
  /**
   * Root of the inflated tree, typed ConstraintLayout because bind casts the passed view to it.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * A nested ConstraintLayout of the same type as the root. getRoot returns the root, not this
   * one.
   */
  @NonNull
  public final ConstraintLayout clGuide;

  /**
   * flLike, lotLike, tvLike and likeNum are four separate lookups. Renaming any of their ids in
   * the layout breaks only the matching lookup, which then throws at bind.
   */
  @NonNull
  public final FrameLayout flLike;

  /**
   * A RecyclerView, so it shows nothing until a caller sets a layout manager and an adapter; the
   * binding sets neither.
   */
  @NonNull
  public final RecyclerView gridTags;

  @NonNull
  public final ImageView icShell;

  @NonNull
  public final ImageView ivAvatar;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final ImageView ivCover;

  @NonNull
  public final ImageView ivWallpaper;

  @NonNull
  public final TextView likeNum;

  @NonNull
  public final LinearLayout loadingLayout;

  /**
   * Both Lottie views are only held here. Playing, pausing or cancelling their animations is left
   * to callers.
   */
  @NonNull
  public final LottieAnimationView lotLike;

  @NonNull
  public final LottieAnimationView lotLoading;

  @NonNull
  public final TextView numText;

  @NonNull
  public final ImageView picVip;

  @NonNull
  public final TextView tvAnim;

  @NonNull
  public final TextView tvBought;

  @NonNull
  public final TextView tvContent;

  @NonNull
  public final TextView tvDate;

  @NonNull
  public final TextView tvDown;

  @NonNull
  public final TextView tvLike;

  @NonNull
  public final TextView tvTime;

  @NonNull
  public final TextView tvWeek;

  /**
   * Only the container is bound; any view added to it later is not a field of this class.
   */
  @NonNull
  public final FrameLayout videoParent;

  private ChargeVideoDetailBinding(
      @NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clGuide,
      @NonNull FrameLayout flLike,
      @NonNull RecyclerView gridTags,
      @NonNull ImageView icShell,
      @NonNull ImageView ivAvatar,
      @NonNull ImageView ivBack,
      @NonNull ImageView ivCover,
      @NonNull ImageView ivWallpaper,
      @NonNull TextView likeNum,
      @NonNull LinearLayout loadingLayout,
      @NonNull LottieAnimationView lotLike,
      @NonNull LottieAnimationView lotLoading,
      @NonNull TextView numText,
      @NonNull ImageView picVip,
      @NonNull TextView tvAnim,
      @NonNull TextView tvBought,
      @NonNull TextView tvContent,
      @NonNull TextView tvDate,
      @NonNull TextView tvDown,
      @NonNull TextView tvLike,
      @NonNull TextView tvTime,
      @NonNull TextView tvWeek,
      @NonNull FrameLayout videoParent) {
    // Stores each found view as passed. The argument order must match the call at the end of bind:
    // many parameters share a type, so a swapped pair would still compile and silently wire the
    // wrong view.
    this.rootView = rootView;
    this.clGuide = clGuide;
    this.flLike = flLike;
    this.gridTags = gridTags;
    this.icShell = icShell;
    this.ivAvatar = ivAvatar;
    this.ivBack = ivBack;
    this.ivCover = ivCover;
    this.ivWallpaper = ivWallpaper;
    this.likeNum = likeNum;
    this.loadingLayout = loadingLayout;
    this.lotLike = lotLike;
    this.lotLoading = lotLoading;
    this.numText = numText;
    this.picVip = picVip;
    this.tvAnim = tvAnim;
    this.tvBought = tvBought;
    this.tvContent = tvContent;
    this.tvDate = tvDate;
    this.tvDown = tvDown;
    this.tvLike = tvLike;
    this.tvTime = tvTime;
    this.tvWeek = tvWeek;
    this.videoParent = videoParent;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChargeVideoDetailBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent, so the root gets no container layout params and stays unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChargeVideoDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only guides layout params here. Attaching is done separately below, and it needs a
    // non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.charge_video_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChargeVideoDetailBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one breaks out to the error below.
    int id;
    missingId: {
      // Lookup order decides which id is reported when several are missing. For example, with both
      // tvDate and ivCover absent, ivCover is checked first, so it is the one named in the
      // exception.
      id = R.id.clGuide;
      ConstraintLayout clGuide = ViewBindings.findChildViewById(rootView, id);
      if (clGuide == null) {
        break missingId;
      }

      id = R.id.flLike;
      FrameLayout flLike = ViewBindings.findChildViewById(rootView, id);
      if (flLike == null) {
        break missingId;
      }

      id = R.id.gridTags;
      RecyclerView gridTags = ViewBindings.findChildViewById(rootView, id);
      if (gridTags == null) {
        break missingId;
      }

      id = R.id.icShell;
      ImageView icShell = ViewBindings.findChildViewById(rootView, id);
      if (icShell == null) {
        break missingId;
      }

      id = R.id.ivAvatar;
      ImageView ivAvatar = ViewBindings.findChildViewById(rootView, id);
      if (ivAvatar == null) {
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

      id = R.id.ivWallpaper;
      ImageView ivWallpaper = ViewBindings.findChildViewById(rootView, id);
      if (ivWallpaper == null) {
        break missingId;
      }

      id = R.id.likeNum;
      TextView likeNum = ViewBindings.findChildViewById(rootView, id);
      if (likeNum == null) {
        break missingId;
      }

      id = R.id.loadingLayout;
      LinearLayout loadingLayout = ViewBindings.findChildViewById(rootView, id);
      if (loadingLayout == null) {
        break missingId;
      }

      id = R.id.lotLike;
      LottieAnimationView lotLike = ViewBindings.findChildViewById(rootView, id);
      if (lotLike == null) {
        break missingId;
      }

      id = R.id.lotLoading;
      LottieAnimationView lotLoading = ViewBindings.findChildViewById(rootView, id);
      if (lotLoading == null) {
        break missingId;
      }

      id = R.id.numText;
      TextView numText = ViewBindings.findChildViewById(rootView, id);
      if (numText == null) {
        break missingId;
      }

      id = R.id.picVip;
      ImageView picVip = ViewBindings.findChildViewById(rootView, id);
      if (picVip == null) {
        break missingId;
      }

      id = R.id.tvAnim;
      TextView tvAnim = ViewBindings.findChildViewById(rootView, id);
      if (tvAnim == null) {
        break missingId;
      }

      id = R.id.tvBought;
      TextView tvBought = ViewBindings.findChildViewById(rootView, id);
      if (tvBought == null) {
        break missingId;
      }

      id = R.id.tvContent;
      TextView tvContent = ViewBindings.findChildViewById(rootView, id);
      if (tvContent == null) {
        break missingId;
      }

      id = R.id.tvDate;
      TextView tvDate = ViewBindings.findChildViewById(rootView, id);
      if (tvDate == null) {
        break missingId;
      }

      id = R.id.tvDown;
      TextView tvDown = ViewBindings.findChildViewById(rootView, id);
      if (tvDown == null) {
        break missingId;
      }

      id = R.id.tvLike;
      TextView tvLike = ViewBindings.findChildViewById(rootView, id);
      if (tvLike == null) {
        break missingId;
      }

      id = R.id.tvTime;
      TextView tvTime = ViewBindings.findChildViewById(rootView, id);
      if (tvTime == null) {
        break missingId;
      }

      id = R.id.tvWeek;
      TextView tvWeek = ViewBindings.findChildViewById(rootView, id);
      if (tvWeek == null) {
        break missingId;
      }

      id = R.id.videoParent;
      FrameLayout videoParent = ViewBindings.findChildViewById(rootView, id);
      if (videoParent == null) {
        break missingId;
      }

      // Reached only after all twenty-three lookups returned non-null. The cast of rootView
      // happens last, so a wrong root type surfaces as ClassCastException instead of the
      // missing-view message.
      return new ChargeVideoDetailBinding((ConstraintLayout) rootView, 
          clGuide,
          flLike,
          gridTags,
          icShell,
          ivAvatar,
          ivBack,
          ivCover,
          ivWallpaper,
          likeNum,
          loadingLayout,
          lotLike,
          lotLoading,
          numText,
          picVip,
          tvAnim,
          tvBought,
          tvContent,
          tvDate,
          tvDown,
          tvLike,
          tvTime,
          tvWeek,
          videoParent);
    }
    // Converts the id that broke the search into its resource name, of the form package:id/tvDate,
    // so the message points at the layout entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
