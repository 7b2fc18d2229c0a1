/*
 * Gives typed access to the activity_charge_pic_detail layout. inflate creates the view tree and
 * passes its root to bind, which resolves 21 required children by id, in field order, and hands
 * them with the ConstraintLayout root to the private constructor. If any child is missing, no
 * instance is built and a NullPointerException naming that id is thrown instead. All fields are
 * final and non-null, so code holding a binding can use any view without checks.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.sunfusheng.GlideImageView;
import com.welsatec.push.R;

/**
 * Binds the views of activity_charge_pic_detail that ChargePicDetailActivity uses. layoutBottom is a
 * direct child of the ConstraintLayout root, so its layout params are ConstraintLayout.LayoutParams.
 */
public final class ActivityChargePicDetailBinding implements ViewBinding {
  /**
   * Returned by getRoot with its concrete type, so callers need no cast to reach ConstraintLayout
   * methods.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Like every public view field here, set once and never null, because bind builds an instance
   * only after every lookup returned a view.
   */
  @NonNull
  public final LinearLayout btnDownload;

  @NonNull
  public final TextView btnSetCharge;

  @NonNull
  public final ImageView icShell;

  @NonNull
  public final ImageView ivAvatar;

  @NonNull
  public final ImageView ivBack;

  /**
   * Typed as GlideImageView from the com.sunfusheng library; the view in the layout must be of
   * that class or bind fails with ClassCastException.
   */
  @NonNull
  public final GlideImageView ivPic;

  @NonNull
  public final LinearLayout layoutBottom;

  @NonNull
  public final LinearLayout layoutCollect;

  /**
   * Must be a LottieAnimationView in the layout, for the same reason as ivPic.
   */
  @NonNull
  public final LottieAnimationView lottieLike;

  @NonNull
  public final ImageView picVip;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final RecyclerView rvTags;

  @NonNull
  public final TextView tvBought;

  @NonNull
  public final TextView tvCollect;

  @NonNull
  public final TextView tvCollectNum;

  @NonNull
  public final TextView tvDate;

  @NonNull
  public final TextView tvDayInfo;

  @NonNull
  public final TextView tvDownload;

  @NonNull
  public final TextView tvLikeNum;

  @NonNull
  public final TextView tvTime;

  @NonNull
  public final TextView tvTitle;

  /**
   * Private and only called from bind, so the argument order there must match this parameter order
   * exactly.
   */
  private ActivityChargePicDetailBinding(
      @NonNull ConstraintLayout rootView,
      @NonNull LinearLayout btnDownload,
      @NonNull TextView btnSetCharge,
      @NonNull ImageView icShell,
      @NonNull ImageView ivAvatar,
      @NonNull ImageView ivBack,
      @NonNull GlideImageView ivPic,
      @NonNull LinearLayout layoutBottom,
      @NonNull LinearLayout layoutCollect,
      @NonNull LottieAnimationView lottieLike,
      @NonNull ImageView picVip,
      @NonNull ProgressBar progressBar,
      @NonNull RecyclerView rvTags,
      @NonNull TextView tvBought,
      @NonNull TextView tvCollect,
      @NonNull TextView tvCollectNum,
      @NonNull TextView tvDate,
      @NonNull TextView tvDayInfo,
      @NonNull TextView tvDownload,
      @NonNull TextView tvLikeNum,
      @NonNull TextView tvTime,
      @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.btnDownload = btnDownload;
    this.btnSetCharge = btnSetCharge;
    this.icShell = icShell;
    this.ivAvatar = ivAvatar;
    this.ivBack = ivBack;
    this.ivPic = ivPic;
    this.layoutBottom = layoutBottom;
    this.layoutCollect = layoutCollect;
    this.lottieLike = lottieLike;
    this.picVip = picVip;
    this.progressBar = progressBar;
    this.rvTags = rvTags;
    this.tvBought = tvBought;
    this.tvCollect = tvCollect;
    this.tvCollectNum = tvCollectNum;
    this.tvDate = tvDate;
    this.tvDayInfo = tvDayInfo;
    this.tvDownload = tvDownload;
    this.tvLikeNum = tvLikeNum;
    this.tvTime = tvTime;
    this.tvTitle = tvTitle;
  }

  /**
   * Narrows ViewBinding's View return type to ConstraintLayout.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityChargePicDetailBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means the root's layout_* attributes are not applied and the view is not
    // attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityChargePicDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching even when attachToParent is true, so parent only supplies layout
    // params; the explicit addView then attaches, and throws NullPointerException if parent is
    // null.
    View root = inflater.inflate(R.layout.activity_charge_pic_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityChargePicDetailBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one breaks out to the error below.
    int id;
    missingId: {
      // Lookups run in field order, so when several views are missing only the earliest one is
      // reported; later lookups never run.
      id = R.id.btnDownload;
      LinearLayout btnDownload = ViewBindings.findChildViewById(rootView, id);
      if (btnDownload == null) {
        break missingId;
      }

      id = R.id.btnSetCharge;
      TextView btnSetCharge = ViewBindings.findChildViewById(rootView, id);
      if (btnSetCharge == null) {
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

      id = R.id.ivPic;
      // The generic lookup casts to GlideImageView on assignment, so a view of another class with
      // this id throws ClassCastException here, not the missing-view error.
      GlideImageView ivPic = ViewBindings.findChildViewById(rootView, id);
      if (ivPic == null) {
        break missingId;
      }

      id = R.id.layoutBottom;
      LinearLayout layoutBottom = ViewBindings.findChildViewById(rootView, id);
      if (layoutBottom == null) {
        break missingId;
      }

      id = R.id.layoutCollect;
      LinearLayout layoutCollect = ViewBindings.findChildViewById(rootView, id);
      if (layoutCollect == null) {
        break missingId;
      }

      id = R.id.lottieLike;
      // Same generic cast as ivPic: only a LottieAnimationView passes.
      LottieAnimationView lottieLike = ViewBindings.findChildViewById(rootView, id);
      if (lottieLike == null) {
        break missingId;
      }

      id = R.id.picVip;
      ImageView picVip = ViewBindings.findChildViewById(rootView, id);
      if (picVip == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.rvTags;
      // A RecyclerView found here has no adapter or layout manager yet; bind only looks it up.
      RecyclerView rvTags = ViewBindings.findChildViewById(rootView, id);
      if (rvTags == null) {
        break missingId;
      }

      id = R.id.tvBought;
      TextView tvBought = ViewBindings.findChildViewById(rootView, id);
      if (tvBought == null) {
        break missingId;
      }

      id = R.id.tvCollect;
      TextView tvCollect = ViewBindings.findChildViewById(rootView, id);
      if (tvCollect == null) {
        break missingId;
      }

      id = R.id.tvCollectNum;
      TextView tvCollectNum = ViewBindings.findChildViewById(rootView, id);
      if (tvCollectNum == null) {
        break missingId;
      }

      id = R.id.tvDate;
      TextView tvDate = ViewBindings.findChildViewById(rootView, id);
      if (tvDate == null) {
        break missingId;
      }

      id = R.id.tvDayInfo;
      TextView tvDayInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvDayInfo == null) {
        break missingId;
      }

      id = R.id.tvDownload;
      TextView tvDownload = ViewBindings.findChildViewById(rootView, id);
      if (tvDownload == null) {
        break missingId;
      }

      id = R.id.tvLikeNum;
      TextView tvLikeNum = ViewBindings.findChildViewById(rootView, id);
      if (tvLikeNum == null) {
        break missingId;
      }

      id = R.id.tvTime;
      TextView tvTime = ViewBindings.findChildViewById(rootView, id);
      if (tvTime == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // Reached only when all 21 lookups returned views. Several arguments share a type, such as
      // the TextViews from tvBought to tvTitle, so swapping two of them would still compile but
      // bind the wrong views. A root that is not a ConstraintLayout throws ClassCastException at
      // this cast.
      return new ActivityChargePicDetailBinding((ConstraintLayout) rootView, 
          btnDownload,
          btnSetCharge,
          icShell,
          ivAvatar,
          ivBack,
          ivPic,
          layoutBottom,
          layoutCollect,
          lottieLike,
          picVip,
          progressBar,
          rvTags,
          tvBought,
          tvCollect,
          tvCollectNum,
          tvDate,
          tvDayInfo,
          tvDownload,
          tvLikeNum,
          tvTime,
          tvTitle);
    }
    // id holds the lookup that failed; for example, if tvDate is absent, every lookup from
    // btnDownload through tvCollectNum succeeded, and getResourceName turns R.id.tvDate into its
    // full package:type/entry name.
    String missingId = rootView.getResources().getResourceName(id);
    // The exception type is NullPointerException although nothing was dereferenced; the message is
    // the only place that says which view is missing.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
