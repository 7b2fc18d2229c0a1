/*
 * Binds the ten child views of the face_alpha_activity layout, whose root is a ConstraintLayout,
 * to typed final fields. Callers either inflate the layout through one of the two inflate methods,
 * which end in bind, or pass an already inflated tree to bind directly. bind looks each id up in a
 * fixed order and builds the instance only when every view is present; otherwise it throws a
 * NullPointerException naming the first absent id. The instance then holds references into that
 * one tree and never searches it again.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welsatec.push.R;

public final class FaceAlphaActivityBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView btnOk;

  @NonNull
  public final CardView card;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final ImageView ivSomeApp;

  @NonNull
  public final ImageView ivSource;

  @NonNull
  public final FrameLayout layoutTitle;

  @NonNull
  public final SeekBar seek;

  @NonNull
  public final TextView tagAlpha;

  @NonNull
  public final TextView tvPro;

  @NonNull
  public final TextView tvTitle;

  private FaceAlphaActivityBinding(@NonNull ConstraintLayout rootView, @NonNull TextView btnOk,
      @NonNull CardView card, @NonNull ImageView ivBack, @NonNull ImageView ivSomeApp,
      @NonNull ImageView ivSource, @NonNull FrameLayout layoutTitle, @NonNull SeekBar seek,
      @NonNull TextView tagAlpha, @NonNull TextView tvPro, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.btnOk = btnOk;
    this.card = card;
    this.ivBack = ivBack;
    this.ivSomeApp = ivSomeApp;
    this.ivSource = ivSource;
    this.layoutTitle = layoutTitle;
    this.seek = seek;
    this.tagAlpha = tagAlpha;
    this.tvPro = tvPro;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FaceAlphaActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the inflated root gets no LayoutParams from a parent and is attached
    // nowhere, so the caller must place it in a hierarchy itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FaceAlphaActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false is passed even when attaching: with true, LayoutInflater returns parent rather than
    // the inflated root, and bind would then search the wrong view. A non-null parent still
    // supplies the root's LayoutParams.
    View root = inflater.inflate(R.layout.face_alpha_activity, parent, false);
    if (attachToParent) {
      // attachToParent set to true requires a non-null parent; with null, this addView call throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FaceAlphaActivityBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.btnOk;
      TextView btnOk = ViewBindings.findChildViewById(rootView, id);
      if (btnOk == null) {
        break missingId;
      }

      id = R.id.card;
      CardView card = ViewBindings.findChildViewById(rootView, id);
      if (card == null) {
        break missingId;
      }

      // The failure message uses the id's spelling, so a missing ivBack is reported as a name
      // ending in id/iv_back, not as the field name.
      id = R.id.iv_back;
      ImageView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.ivSomeApp;
      ImageView ivSomeApp = ViewBindings.findChildViewById(rootView, id);
      if (ivSomeApp == null) {
        break missingId;
      }

      id = R.id.ivSource;
      ImageView ivSource = ViewBindings.findChildViewById(rootView, id);
      if (ivSource == null) {
        break missingId;
      }

      id = R.id.layoutTitle;
      FrameLayout layoutTitle = ViewBindings.findChildViewById(rootView, id);
      if (layoutTitle == null) {
        break missingId;
      }

      id = R.id.seek;
      SeekBar seek = ViewBindings.findChildViewById(rootView, id);
      if (seek == null) {
        break missingId;
      }

      id = R.id.tagAlpha;
      TextView tagAlpha = ViewBindings.findChildViewById(rootView, id);
      if (tagAlpha == null) {
        break missingId;
      }

      id = R.id.tvPro;
      TextView tvPro = ViewBindings.findChildViewById(rootView, id);
      if (tvPro == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // The cast runs only after all ten lookups succeed; a root that is not a ConstraintLayout
      // passes every lookup and fails here with ClassCastException.
      return new FaceAlphaActivityBinding((ConstraintLayout) rootView, btnOk, card, ivBack,
          ivSomeApp, ivSource, layoutTitle, seek, tagAlpha, tvPro, tvTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
