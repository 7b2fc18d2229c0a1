/*
 * Binds the item_launch layout to four typed child views under a LinearLayout root. inflate builds
 * the view tree and hands it to bind. bind searches for each child by id in a fixed order and
 * returns a holder only when all four are present. Since the fields are final and set once, a
 * caller can keep the binding for the row's lifetime instead of searching again.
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

import com.welsatec.push.R;

/**
 * One icon of a theme: the icon, the app chosen for it and the choose button.
 */
public final class ItemLaunchBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView btnChoose;

  @NonNull
  public final ImageView ivAppEmpty;

  @NonNull
  public final ImageView ivAppIcon;

  @NonNull
  public final ImageView ivDetail;

  /**
   * Only bind calls this constructor, after every lookup has returned a non-null view.
   */
  private ItemLaunchBinding(@NonNull LinearLayout rootView, @NonNull TextView btnChoose,
      @NonNull ImageView ivAppEmpty, @NonNull ImageView ivAppIcon, @NonNull ImageView ivDetail) {
    this.rootView = rootView;
    this.btnChoose = btnChoose;
    this.ivAppEmpty = ivAppEmpty;
    this.ivAppIcon = ivAppIcon;
    this.ivDetail = ivDetail;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemLaunchBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemLaunchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used for layout params only; addView below does the attaching, so a null
    // parent with attachToParent true throws NullPointerException.
    View root = inflater.inflate(R.layout.item_launch, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemLaunchBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one breaks out to the error below.
    int id;
    // If several children are missing, the error names only the first in this order: btnChoose,
    // ivAppEmpty, ivAppIcon, ivDetail.
    missingId: {
      id = R.id.btnChoose;
      TextView btnChoose = ViewBindings.findChildViewById(rootView, id);
      if (btnChoose == null) {
        break missingId;
      }

      id = R.id.ivAppEmpty;
      ImageView ivAppEmpty = ViewBindings.findChildViewById(rootView, id);
      if (ivAppEmpty == null) {
        break missingId;
      }

      id = R.id.ivAppIcon;
      ImageView ivAppIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivAppIcon == null) {
        break missingId;
      }

      id = R.id.ivDetail;
      ImageView ivDetail = ViewBindings.findChildViewById(rootView, id);
      if (ivDetail == null) {
        break missingId;
      }

      // Throws ClassCastException if the view handed to bind is not a LinearLayout.
      return new ItemLaunchBinding((LinearLayout) rootView, btnChoose, ivAppEmpty, ivAppIcon,
          ivDetail);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
