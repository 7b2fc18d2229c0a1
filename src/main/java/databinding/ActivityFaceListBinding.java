/*
 * Binds the face list screen's root LinearLayout and five child views: two buttons, a title, an
 * indicator and a ViewPager. Both inflate overloads end in bind, which looks up each child by id
 * in a fixed order. bind stops at the first absent view with an exception that names it, so an
 * instance exists only when all five views were found.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.welsatec.push.R;

import net.lucode.hackware.magicindicator.MagicIndicator;

/**
 * Binds activity_face_list: back, title and local-upload buttons, and one page per face category
 * with title tabs.
 */
public final class ActivityFaceListBinding implements ViewBinding {
  /**
   * Root of the tree; bind casts it to LinearLayout, so any other root class fails with
   * ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView btnBack;

  @NonNull
  public final TextView btnLocal;

  /**
   * Tab strip over viewPager; this class only holds the two views and links neither to the other.
   */
  @NonNull
  public final MagicIndicator indicator;

  @NonNull
  public final TextView title;

  @NonNull
  public final ViewPager viewPager;

  /**
   * Only bind calls this, with views in the same order as the parameters; btnLocal and title are
   * both TextViews, so swapping them would still compile.
   */
  private ActivityFaceListBinding(@NonNull LinearLayout rootView, @NonNull ImageView btnBack,
      @NonNull TextView btnLocal, @NonNull MagicIndicator indicator, @NonNull TextView title,
      @NonNull ViewPager viewPager) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnLocal = btnLocal;
    this.indicator = indicator;
    this.title = title;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityFaceListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates with attachToRoot false so that root is always the layout's own top view; a non-null
   * parent still supplies layout params, and attaching is left to addView.
   */
  @NonNull
  public static ActivityFaceListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_face_list, parent, false);
    // With attachToParent true, parent must not be null.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Throws NullPointerException for the first absent id, and ClassCastException if rootView is not
   * a LinearLayout.
   */
  @NonNull
  public static ActivityFaceListBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one breaks out to the error below.
    int id;
    // id is set before each lookup, so a break leaves it naming the view that was missing; a
    // lookup added without updating id would report the wrong name.
    missingId: {
      id = R.id.btnBack;
      ImageView btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btnLocal;
      TextView btnLocal = ViewBindings.findChildViewById(rootView, id);
      if (btnLocal == null) {
        break missingId;
      }

      id = R.id.indicator;
      MagicIndicator indicator = ViewBindings.findChildViewById(rootView, id);
      if (indicator == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.viewPager;
      ViewPager viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      // Runs only after all five lookups succeeded.
      return new ActivityFaceListBinding((LinearLayout) rootView, btnBack, btnLocal, indicator,
          title, viewPager);
    }
    // Example: with indicator absent, id is R.id.indicator and the message names indicator.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
