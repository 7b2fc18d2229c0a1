/*
 * Gives typed access to the views of the activity_theme_content layout. inflate expands the layout
 * and hands its root to bind. bind resolves eight children by id: an apply text view, a back
 * image, three LinearLayouts numbered 1 to 3 and three RecyclerViews with the same numbers. If any
 * child is absent, the whole binding is rejected. The instance holds only these final references
 * and keeps no other state.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welsatec.push.R;

/**
 * A theme: its wallpapers, widget previews and icons, each in its own section, and apply.
 */
public final class ActivityThemeContentBinding implements ViewBinding {
  /**
   * bind casts the view it receives to LinearLayout, so a layout with a different root class
   * cannot be bound.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView btnApply;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final LinearLayout layoutSec1;

  @NonNull
  public final LinearLayout layoutSec2;

  @NonNull
  public final LinearLayout layoutSec3;

  @NonNull
  public final RecyclerView rvSec1;

  @NonNull
  public final RecyclerView rvSec2;

  @NonNull
  public final RecyclerView rvSec3;

  /**
   * The constructor is reachable only from bind, and only after all eight lookups have succeeded.
   */
  private ActivityThemeContentBinding(@NonNull LinearLayout rootView, @NonNull TextView btnApply,
      @NonNull ImageView ivBack, @NonNull LinearLayout layoutSec1, @NonNull LinearLayout layoutSec2,
      @NonNull LinearLayout layoutSec3, @NonNull RecyclerView rvSec1, @NonNull RecyclerView rvSec2,
      @NonNull RecyclerView rvSec3) {
    this.rootView = rootView;
    this.btnApply = btnApply;
    this.ivBack = ivBack;
    this.layoutSec1 = layoutSec1;
    this.layoutSec2 = layoutSec2;
    this.layoutSec3 = layoutSec3;
    this.rvSec1 = rvSec1;
    this.rvSec2 = rvSec2;
    this.rvSec3 = rvSec3;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityThemeContentBinding inflate(@NonNull LayoutInflater inflater) {
    // This form passes a null parent and false, so layout_ attributes on the root element are
    // dropped.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityThemeContentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The attach flag is always false here so that the returned view is the layout root, not the
    // parent. The parent still lets the inflater generate LayoutParams that match it.
    View root = inflater.inflate(R.layout.activity_theme_content, parent, false);
    // With attachToParent true and a null parent, this addView call throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityThemeContentBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one breaks out to the error below.
    int id;
    missingId: {
      id = R.id.btnApply;
      // findChildViewById returns a generic type that is cast on assignment, so a view with this
      // id that is not a TextView throws ClassCastException here instead of giving null.
      TextView btnApply = ViewBindings.findChildViewById(rootView, id);
      if (btnApply == null) {
        break missingId;
      }

      id = R.id.ivBack;
      ImageView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.layoutSec1;
      LinearLayout layoutSec1 = ViewBindings.findChildViewById(rootView, id);
      if (layoutSec1 == null) {
        break missingId;
      }

      id = R.id.layoutSec2;
      LinearLayout layoutSec2 = ViewBindings.findChildViewById(rootView, id);
      if (layoutSec2 == null) {
        break missingId;
      }

      id = R.id.layoutSec3;
      LinearLayout layoutSec3 = ViewBindings.findChildViewById(rootView, id);
      if (layoutSec3 == null) {
        break missingId;
      }

      id = R.id.rvSec1;
      RecyclerView rvSec1 = ViewBindings.findChildViewById(rootView, id);
      if (rvSec1 == null) {
        break missingId;
      }

      id = R.id.rvSec2;
      RecyclerView rvSec2 = ViewBindings.findChildViewById(rootView, id);
      if (rvSec2 == null) {
        break missingId;
      }

      id = R.id.rvSec3;
      RecyclerView rvSec3 = ViewBindings.findChildViewById(rootView, id);
      if (rvSec3 == null) {
        break missingId;
      }

      // Reaching this line means every one of the eight lookups returned a view.
      return new ActivityThemeContentBinding((LinearLayout) rootView, btnApply, ivBack, layoutSec1,
          layoutSec2, layoutSec3, rvSec1, rvSec2, rvSec3);
    }
    // id holds the lookup that failed. If both rvSec2 and rvSec3 are missing, for example, the
    // message ends in id/rvSec2, because that lookup runs first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
