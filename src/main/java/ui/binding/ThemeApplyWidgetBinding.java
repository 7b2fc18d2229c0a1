/*
 * Inflates or wraps theme_apply_widget, whose root is a ScrollView, and returns four section
 * containers and four RecyclerViews. inflate builds the tree detached, attaches it only on
 * request, and passes the root to bind. bind looks up all eight ids in a fixed order, throwing a
 * NullPointerException that names the first missing one. An instance exists only after every
 * lookup succeeded, so all its fields are non-null.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welsatec.push.R;

/**
 * The widget page of a theme: four sections of previews by module type.
 */
public final class ThemeApplyWidgetBinding implements ViewBinding {
  /**
   * Typed ScrollView because bind casts the root to that class; a layout with a different root
   * class fails that cast.
   */
  @NonNull
  private final ScrollView rootView;

  /**
   * Each section container is found by its own id, separately from its RecyclerView; bind searches
   * both from the root and does not check that a list sits inside its section.
   */
  @NonNull
  public final LinearLayout layoutSec1;

  @NonNull
  public final LinearLayout layoutSec2;

  @NonNull
  public final LinearLayout layoutSec3;

  @NonNull
  public final LinearLayout layoutSec4;

  @NonNull
  public final RecyclerView rvSec1;

  @NonNull
  public final RecyclerView rvSec2;

  @NonNull
  public final RecyclerView rvSec3;

  @NonNull
  public final RecyclerView rvSec4;

  private ThemeApplyWidgetBinding(@NonNull ScrollView rootView, @NonNull LinearLayout layoutSec1,
      @NonNull LinearLayout layoutSec2, @NonNull LinearLayout layoutSec3,
      @NonNull LinearLayout layoutSec4, @NonNull RecyclerView rvSec1, @NonNull RecyclerView rvSec2,
      @NonNull RecyclerView rvSec3, @NonNull RecyclerView rvSec4) {
    this.rootView = rootView;
    this.layoutSec1 = layoutSec1;
    this.layoutSec2 = layoutSec2;
    this.layoutSec3 = layoutSec3;
    this.layoutSec4 = layoutSec4;
    this.rvSec1 = rvSec1;
    this.rvSec2 = rvSec2;
    this.rvSec3 = rvSec3;
    this.rvSec4 = rvSec4;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * A null parent leaves the root unattached and without layout parameters from a container.
   */
  @NonNull
  public static ThemeApplyWidgetBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ThemeApplyWidgetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.theme_apply_widget, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ThemeApplyWidgetBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one breaks out to the error below.
    int id;
    missingId: {
      // All four layouts are looked up before any RecyclerView, so if layoutSec3 and rvSec1 are
      // both missing, the error names layoutSec3.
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

      id = R.id.layoutSec4;
      LinearLayout layoutSec4 = ViewBindings.findChildViewById(rootView, id);
      if (layoutSec4 == null) {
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

      id = R.id.rvSec4;
      RecyclerView rvSec4 = ViewBindings.findChildViewById(rootView, id);
      if (rvSec4 == null) {
        break missingId;
      }

      // The root must be a ScrollView, or this cast throws ClassCastException.
      return new ThemeApplyWidgetBinding((ScrollView) rootView, layoutSec1, layoutSec2, layoutSec3,
          layoutSec4, rvSec1, rvSec2, rvSec3, rvSec4);
    }
    // id holds the last id tried, which is the missing one, and getResourceName gives its full
    // name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
