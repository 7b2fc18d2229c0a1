/*
 * Binds an item layout rooted in a CardView to seven ImageView and three TextView children, held
 * as public final fields. inflate creates the view tree and hands it to bind. bind looks up each
 * child by id in a fixed order and builds the binding only when all ten are found. The first
 * missing child becomes a NullPointerException naming its id, so callers get either a fully filled
 * binding or an exception, never a partial one.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welsatec.push.R;

public final class SourceFaceGlobalItemBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final ImageView bg;

  @NonNull
  public final ImageView btnCollect;

  @NonNull
  public final ImageView icXf;

  @NonNull
  public final ImageView ivAvatar;

  @NonNull
  public final ImageView ivWechatMask;

  @NonNull
  public final ImageView pic;

  @NonNull
  public final ImageView picVip;

  @NonNull
  public final TextView tvBought;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final TextView tvUsedCount;

  /**
   * Private, so instances come only from bind, and only after every lookup has returned a non-null
   * view.
   */
  private SourceFaceGlobalItemBinding(@NonNull CardView rootView, @NonNull ImageView bg,
      @NonNull ImageView btnCollect, @NonNull ImageView icXf, @NonNull ImageView ivAvatar,
      @NonNull ImageView ivWechatMask, @NonNull ImageView pic, @NonNull ImageView picVip,
      @NonNull TextView tvBought, @NonNull TextView tvTitle, @NonNull TextView tvUsedCount) {
    this.rootView = rootView;
    this.bg = bg;
    this.btnCollect = btnCollect;
    this.icXf = icXf;
    this.ivAvatar = ivAvatar;
    this.ivWechatMask = ivWechatMask;
    this.pic = pic;
    this.picVip = picVip;
    this.tvBought = tvBought;
    this.tvTitle = tvTitle;
    this.tvUsedCount = tvUsedCount;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static SourceFaceGlobalItemBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no container-derived layout params and is attached nowhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SourceFaceGlobalItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is given only so the inflater can create layout params that suit it. Attaching is
    // left to addView below, because inflating with attach true would return the parent instead of
    // the item root that bind expects.
    View root = inflater.inflate(R.layout.source_item_face_global, parent, false);
    // A null parent combined with attachToParent true makes addView throw a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SourceFaceGlobalItemBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // Any break leaves this block with id still holding the id of the view that was not found. The
    // block cannot end normally, because its last statement returns.
    missingId: {
      id = R.id.bg;
      // findChildViewById searches the views beneath rootView and yields null when none carries
      // the id.
      ImageView bg = ViewBindings.findChildViewById(rootView, id);
      if (bg == null) {
        break missingId;
      }

      id = R.id.btnCollect;
      ImageView btnCollect = ViewBindings.findChildViewById(rootView, id);
      if (btnCollect == null) {
        break missingId;
      }

      id = R.id.icXf;
      ImageView icXf = ViewBindings.findChildViewById(rootView, id);
      if (icXf == null) {
        break missingId;
      }

      id = R.id.ivAvatar;
      ImageView ivAvatar = ViewBindings.findChildViewById(rootView, id);
      if (ivAvatar == null) {
        break missingId;
      }

      id = R.id.ivWechatMask;
      ImageView ivWechatMask = ViewBindings.findChildViewById(rootView, id);
      if (ivWechatMask == null) {
        break missingId;
      }

      id = R.id.pic;
      ImageView pic = ViewBindings.findChildViewById(rootView, id);
      if (pic == null) {
        break missingId;
      }

      id = R.id.pic_vip;
      ImageView picVip = ViewBindings.findChildViewById(rootView, id);
      if (picVip == null) {
        break missingId;
      }

      id = R.id.tv_bought;
      TextView tvBought = ViewBindings.findChildViewById(rootView, id);
      if (tvBought == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.tv_used_count;
      TextView tvUsedCount = ViewBindings.findChildViewById(rootView, id);
      if (tvUsedCount == null) {
        break missingId;
      }

      // Casting the root to CardView throws a ClassCastException if the layout root is some other
      // type. This cast is only reached after all ten lookups have succeeded.
      return new SourceFaceGlobalItemBinding((CardView) rootView, bg, btnCollect, icXf, ivAvatar,
          ivWechatMask, pic, picVip, tvBought, tvTitle, tvUsedCount);
    }
    // Example: if bg and btnCollect are found but icXf is not, id equals R.id.icXf here. The
    // message then carries that resource's full package, type and entry name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
