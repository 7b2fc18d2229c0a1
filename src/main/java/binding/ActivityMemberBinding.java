/*
 * Holds typed references to the four views of the activity_member layout under its
 * ConstraintLayout root. inflate builds the view tree from the layout and hands the root to bind.
 * bind finds each child by id and throws if any is absent, so an instance only exists with every
 * field set.
 */
package binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welsatec.push.R;

/**
 * Binds the member screen: the fragment container and the discount button with its rate and countdown.
 */
public final class ActivityMemberBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout container;

  @NonNull
  public final LinearLayout discountButton;

  @NonNull
  public final TextView discountMessage;

  @NonNull
  public final TextView discountRate;

  /**
   * Private, so instances come only from bind, after every lookup has succeeded.
   */
  private ActivityMemberBinding(@NonNull ConstraintLayout rootView, @NonNull FrameLayout container, @NonNull LinearLayout discountButton, @NonNull TextView discountMessage, @NonNull TextView discountRate) {
    this.rootView = rootView;
    this.container = container;
    this.discountButton = discountButton;
    this.discountMessage = discountMessage;
    this.discountRate = discountRate;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMemberBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater has nothing to build the root's LayoutParams from, so the
    // root's layout_* attributes in the XML are not applied.
    return inflate(inflater, null, false);
  }

  /**
   * The layout is inflated with attachToParent false even when attaching, so parent only supplies
   * layout params. addView then attaches the root before binding.
   */
  @NonNull
  public static ActivityMemberBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_member, parent, false);
    // With attachToParent true, parent must not be null.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMemberBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one breaks out to the error below.
    int id;
    missingId: {
      id = R.id.container;
      FrameLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.discountButton;
      LinearLayout discountButton = ViewBindings.findChildViewById(rootView, id);
      if (discountButton == null) {
        break missingId;
      }

      id = R.id.discountMessage;
      TextView discountMessage = ViewBindings.findChildViewById(rootView, id);
      if (discountMessage == null) {
        break missingId;
      }

      id = R.id.discountRate;
      TextView discountRate = ViewBindings.findChildViewById(rootView, id);
      if (discountRate == null) {
        break missingId;
      }

      // The cast assumes rootView is the layout's own ConstraintLayout root; any other view type
      // throws ClassCastException.
      return new ActivityMemberBinding((ConstraintLayout) rootView, container, discountButton, discountMessage, discountRate);
    }
    // id still holds the lookup that failed. If both discountButton and discountRate are absent,
    // only discountButton is reported, since it is checked first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
