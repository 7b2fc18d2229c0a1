/*
 * Binds the item_vip_product layout: a FrameLayout root holding a product card with its price
 * texts, badge, auto-renew row and question icon. inflate builds the view and passes it to bind,
 * which resolves eight children by id and builds the holder only after all are found. Each public
 * field is final, so a list row can cache the binding and set texts and visibility through it
 * without further lookups. Any missing child stops binding with a NullPointerException naming that
 * id.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welsatec.push.R;

/**
 * Binds one VIP product card of the product grid.
 */
public final class ItemVipProductBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView btnQuestion;

  @NonNull
  public final ConstraintLayout cardProduct;

  @NonNull
  public final LinearLayout layoutAutoRenew;

  @NonNull
  public final TextView tvBadge;

  @NonNull
  public final TextView tvPrice;

  @NonNull
  public final TextView tvPriceTip;

  @NonNull
  public final TextView tvProductName;

  @NonNull
  public final TextView tvSubPrice;

  /**
   * Private: instances come only from bind, so no field is ever null.
   */
  private ItemVipProductBinding(@NonNull FrameLayout rootView, @NonNull ImageView btnQuestion, @NonNull ConstraintLayout cardProduct, @NonNull LinearLayout layoutAutoRenew, @NonNull TextView tvBadge, @NonNull TextView tvPrice, @NonNull TextView tvPriceTip, @NonNull TextView tvProductName, @NonNull TextView tvSubPrice) {
    this.rootView = rootView;
    this.btnQuestion = btnQuestion;
    this.cardProduct = cardProduct;
    this.layoutAutoRenew = layoutAutoRenew;
    this.tvBadge = tvBadge;
    this.tvPrice = tvPrice;
    this.tvPriceTip = tvPriceTip;
    this.tvProductName = tvProductName;
    this.tvSubPrice = tvSubPrice;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemVipProductBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemVipProductBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflater from attaching while still using the parent's layout
    // params, so the view is added at most once.
    View root = inflater.inflate(R.layout.item_vip_product, parent, false);
    // With attachToParent true, parent must not be null.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemVipProductBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one breaks out to the error below.
    int id;
    // Lookups run in field order, starting at btnQuestion. If several children are missing, only
    // the first one reached is reported; for example, if tvBadge and tvPrice were both absent, the
    // message names tvBadge.
    missingId: {
      id = R.id.btnQuestion;
      ImageView btnQuestion = ViewBindings.findChildViewById(rootView, id);
      if (btnQuestion == null) {
        break missingId;
      }

      id = R.id.cardProduct;
      // findChildViewById returns its result cast to the declared type, so a view of another class
      // under this id throws ClassCastException here rather than yielding null.
      ConstraintLayout cardProduct = ViewBindings.findChildViewById(rootView, id);
      if (cardProduct == null) {
        break missingId;
      }

      id = R.id.layoutAutoRenew;
      LinearLayout layoutAutoRenew = ViewBindings.findChildViewById(rootView, id);
      if (layoutAutoRenew == null) {
        break missingId;
      }

      id = R.id.tvBadge;
      TextView tvBadge = ViewBindings.findChildViewById(rootView, id);
      if (tvBadge == null) {
        break missingId;
      }

      id = R.id.tvPrice;
      TextView tvPrice = ViewBindings.findChildViewById(rootView, id);
      if (tvPrice == null) {
        break missingId;
      }

      id = R.id.tvPriceTip;
      TextView tvPriceTip = ViewBindings.findChildViewById(rootView, id);
      if (tvPriceTip == null) {
        break missingId;
      }

      id = R.id.tvProductName;
      TextView tvProductName = ViewBindings.findChildViewById(rootView, id);
      if (tvProductName == null) {
        break missingId;
      }

      id = R.id.tvSubPrice;
      TextView tvSubPrice = ViewBindings.findChildViewById(rootView, id);
      if (tvSubPrice == null) {
        break missingId;
      }

      // The root cast needs a FrameLayout; another root type throws ClassCastException.
      return new ItemVipProductBinding((FrameLayout) rootView, btnQuestion, cardProduct, layoutAutoRenew, tvBadge, tvPrice, tvPriceTip, tvProductName, tvSubPrice);
    }
    // The exception message carries the resource name of the id that stopped the lookups.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
