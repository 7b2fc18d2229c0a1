/*
 * Inflates the source_item_puzzle card layout and keeps its CardView root and eight required
 * children in final fields. Both inflate overloads end in bind. bind looks up each child by id in
 * a fixed order and returns a full binding, or throws a NullPointerException that names the first
 * id not found.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.cardview.widget.CardView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welsatec.push.R;

/**
 * Binds the views of one puzzle feed card that SourceItemAdapter fills.
 */
public final class SourceItemPuzzleBinding implements ViewBinding {
  /**
   * Holds the root that bind cast to CardView; getRoot returns it.
   */
  @NonNull
  private final CardView rootView;

  @NonNull
  public final ImageView btnCollect;

  @NonNull
  public final ImageView icXf;

  @NonNull
  public final ImageView ivAvatar;

  @NonNull
  public final ImageView ivCover;

  @NonNull
  public final ImageView picVip;

  @NonNull
  public final TextView tvBought;

  @NonNull
  public final TextView tvLikeNum;

  @NonNull
  public final TextView tvTitle;

  /**
   * Private and called only by bind once all eight lookups have returned views, so no field is
   * null.
   */
  private SourceItemPuzzleBinding(@NonNull CardView rootView, @NonNull ImageView btnCollect, @NonNull ImageView icXf, @NonNull ImageView ivAvatar, @NonNull ImageView ivCover, @NonNull ImageView picVip, @NonNull TextView tvBought, @NonNull TextView tvLikeNum, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.btnCollect = btnCollect;
    this.icXf = icXf;
    this.ivAvatar = ivAvatar;
    this.ivCover = ivCover;
    this.picVip = picVip;
    this.tvBought = tvBought;
    this.tvLikeNum = tvLikeNum;
    this.tvTitle = tvTitle;
  }

  /**
   * Returns CardView rather than View, so card methods are available without a cast.
   */
  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  /**
   * Inflates without a parent, so the layout_ attributes on the root element do not yet take
   * effect.
   */
  @NonNull
  public static SourceItemPuzzleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SourceItemPuzzleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent shapes the root's layout params, but attach is false so inflate yields the card
    // root for bind; the addView below attaches it when asked.
    View root = inflater.inflate(R.layout.source_item_puzzle, parent, false);
    // With attachToParent true, parent must not be null.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SourceItemPuzzleBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one breaks out to the error below.
    int id;
    // Success returns inside the block; any break skips to the lines after it, with id still set
    // to the failed lookup.
    missingId: {
      // Lookup order fixes which id the error shows: if btnCollect and ivCover are both missing,
      // btnCollect is named.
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

      id = R.id.ivCover;
      ImageView ivCover = ViewBindings.findChildViewById(rootView, id);
      if (ivCover == null) {
        break missingId;
      }

      id = R.id.picVip;
      ImageView picVip = ViewBindings.findChildViewById(rootView, id);
      if (picVip == null) {
        break missingId;
      }

      id = R.id.tvBought;
      TextView tvBought = ViewBindings.findChildViewById(rootView, id);
      if (tvBought == null) {
        break missingId;
      }

      id = R.id.tvLikeNum;
      TextView tvLikeNum = ViewBindings.findChildViewById(rootView, id);
      if (tvLikeNum == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // All children were found; the cast still throws ClassCastException if the root view is not
      // a CardView.
      return new SourceItemPuzzleBinding((CardView) rootView, btnCollect, icXf, ivAvatar, ivCover, picVip, tvBought, tvLikeNum, tvTitle);
    }
    // Gives the id's full name in package:type/entry form, so the message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
