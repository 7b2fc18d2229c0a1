/*
 * Binds calling_main_activity: a LinearLayout root with the btnBack ImageView and the
 * fragmentContainer FrameLayout. inflate(inflater) uses no parent, which suits an activity's
 * content view. bind then looks up btnBack before fragmentContainer and throws on the first one
 * absent.
 */
package binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welsatec.push.R;

/**
 * Binds calling_main_activity: back and the container of the call-show tabs.
 */
public final class CallingMainActivityBinding implements ViewBinding {
  /**
   * Filled by casting the view passed to bind, so bind must be given the LinearLayout root.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView btnBack;

  @NonNull
  public final FrameLayout fragmentContainer;

  private CallingMainActivityBinding(@NonNull LinearLayout rootView, @NonNull ImageView btnBack, @NonNull FrameLayout fragmentContainer) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.fragmentContainer = fragmentContainer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * A null parent means the root's layout_* attributes from the XML get no LayoutParams until the
   * view is placed.
   */
  @NonNull
  public static CallingMainActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CallingMainActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.calling_main_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CallingMainActivityBinding bind(@NonNull View rootView) {
    // The first missing view breaks out to the error below.
    int id;
    missingId: {
      id = R.id.btnBack;
      ImageView btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      // The search walks rootView's children in order and takes the first match, so if two views
      // share this id the earlier one wins.
      id = R.id.fragmentContainer;
      FrameLayout fragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (fragmentContainer == null) {
        break missingId;
      }

      // The LinearLayout cast throws ClassCastException if rootView is some other type.
      return new CallingMainActivityBinding((LinearLayout) rootView, btnBack, fragmentContainer);
    }
    // With btnBack found and fragmentContainer absent, id is R.id.fragmentContainer and that name
    // is reported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
