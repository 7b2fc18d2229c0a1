/*
 * Inflates or wraps the fragment_tab_main_face view tree and returns typed references to its nine
 * required children. Both inflate overloads inflate the layout detached, optionally add it to a
 * parent, and then hand the root to bind. bind looks each child up by id in a fixed order and
 * either builds the holder or throws a NullPointerException naming the first id it could not find.
 * The constructor is private and only bind calls it, after every lookup succeeded, so no public
 * field is ever null and none can be reassigned.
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
import androidx.viewpager.widget.ViewPager;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welsatec.push.R;

/**
 * Binds fragment_tab_main_face: search, settings, the three skin page buttons with their marks
 * and the pager.
 */
public final class TabMainFaceBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot; it is typed LinearLayout because bind casts the root
   * to that class.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView btnSearch;

  @NonNull
  public final ImageView btnSettings;

  /**
   * btnA and indicatorA are independent fields, each found by its own id; the binding itself ties
   * no button to its mark.
   */
  @NonNull
  public final TextView btnA;

  @NonNull
  public final View indicatorA;

  @NonNull
  public final TextView btnB;

  @NonNull
  public final View indicatorB;

  @NonNull
  public final TextView btnC;

  @NonNull
  public final View indicatorC;

  @NonNull
  public final ViewPager viewPager;

  private TabMainFaceBinding(@NonNull LinearLayout rootView, @NonNull TextView btnSearch, @NonNull ImageView btnSettings, @NonNull TextView btnA, @NonNull View indicatorA, @NonNull TextView btnB, @NonNull View indicatorB, @NonNull TextView btnC, @NonNull View indicatorC, @NonNull ViewPager viewPager) {
    this.rootView = rootView;
    this.btnSearch = btnSearch;
    this.btnSettings = btnSettings;
    this.btnA = btnA;
    this.indicatorA = indicatorA;
    this.btnB = btnB;
    this.indicatorB = indicatorB;
    this.btnC = btnC;
    this.indicatorC = indicatorC;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Passes a null parent, so the root is not attached and gets no layout parameters from a
   * container; the caller must add getRoot() somewhere itself.
   */
  @NonNull
  public static TabMainFaceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TabMainFaceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is never told to attach, because with attachment it would return the parent
    // instead of the inflated root, and bind needs the root; attaching, when asked, is done by
    // hand with addView.
    View root = inflater.inflate(R.layout.fragment_tab_main_face, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TabMainFaceBinding bind(@NonNull View rootView) {
    // The first missing view breaks out to the error below.
    int id;
    missingId: {
      id = R.id.btnSearch;
      TextView btnSearch = ViewBindings.findChildViewById(rootView, id);
      if (btnSearch == null) {
        break missingId;
      }

      id = R.id.btnSettings;
      ImageView btnSettings = ViewBindings.findChildViewById(rootView, id);
      if (btnSettings == null) {
        break missingId;
      }

      id = R.id.btnA;
      TextView btnA = ViewBindings.findChildViewById(rootView, id);
      if (btnA == null) {
        break missingId;
      }

      id = R.id.indicatorA;
      View indicatorA = ViewBindings.findChildViewById(rootView, id);
      if (indicatorA == null) {
        break missingId;
      }

      id = R.id.btnB;
      TextView btnB = ViewBindings.findChildViewById(rootView, id);
      if (btnB == null) {
        break missingId;
      }

      id = R.id.indicatorB;
      View indicatorB = ViewBindings.findChildViewById(rootView, id);
      if (indicatorB == null) {
        break missingId;
      }

      id = R.id.btnC;
      TextView btnC = ViewBindings.findChildViewById(rootView, id);
      if (btnC == null) {
        break missingId;
      }

      id = R.id.indicatorC;
      View indicatorC = ViewBindings.findChildViewById(rootView, id);
      if (indicatorC == null) {
        break missingId;
      }

      id = R.id.viewPager;
      ViewPager viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      // Even with all children found, this cast throws ClassCastException if the layout's top
      // element is not a LinearLayout.
      return new TabMainFaceBinding((LinearLayout) rootView, btnSearch, btnSettings, btnA, indicatorA, btnB, indicatorB, btnC, indicatorC, viewPager);
    }
    // id still holds the value set just before the failed lookup: if btnSearch, btnSettings and
    // btnA are found but indicatorA is not, id is R.id.indicatorA and getResourceName gives its
    // full name in package:id/indicatorA form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
