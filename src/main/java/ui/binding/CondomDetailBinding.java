/*
 * Gives typed access to the condom_detail layout: two ImageViews and two TextViews under a
 * LinearLayout root. inflate builds the layout and passes the root to bind. bind looks up the four
 * children by id in a fixed order and throws on the first that is missing. The resulting instance
 * holds only final references set once by the private constructor.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welsatec.push.R;

/**
 * Binds condom_detail: one picture of a suit with the buttons that apply it.
 */
public final class CondomDetailBinding implements ViewBinding {
  /**
   * bind casts the given view to LinearLayout, so a root of another class makes binding fail with
   * ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView btnBack;

  @NonNull
  public final TextView btnSetFace;

  @NonNull
  public final TextView btnSetPaper;

  @NonNull
  public final ImageView ivDetail;

  /**
   * The constructor is private and is called only from bind, after all four lookups have returned
   * views.
   */
  private CondomDetailBinding(@NonNull LinearLayout rootView, @NonNull ImageView btnBack, @NonNull TextView btnSetFace, @NonNull TextView btnSetPaper, @NonNull ImageView ivDetail) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnSetFace = btnSetFace;
    this.btnSetPaper = btnSetPaper;
    this.ivDetail = ivDetail;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CondomDetailBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, there are no LayoutParams for the root, so its layout_ attributes are
    // dropped.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CondomDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // If attachToParent is true and parent is null, addView below throws NullPointerException.
    View root = inflater.inflate(R.layout.condom_detail, parent, false);
    // The inflate call above always passes false, so root is the layout's own root view, and this
    // addView is the only step that attaches it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CondomDetailBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one breaks out to the error below.
    int id;
    missingId: {
      id = R.id.btnBack;
      ImageView btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btnSetFace;
      // The view found is cast to TextView on assignment, so a view with this id of another class
      // throws ClassCastException here.
      TextView btnSetFace = ViewBindings.findChildViewById(rootView, id);
      if (btnSetFace == null) {
        break missingId;
      }

      id = R.id.btnSetPaper;
      TextView btnSetPaper = ViewBindings.findChildViewById(rootView, id);
      if (btnSetPaper == null) {
        break missingId;
      }

      id = R.id.ivDetail;
      ImageView ivDetail = ViewBindings.findChildViewById(rootView, id);
      if (ivDetail == null) {
        break missingId;
      }

      // Reached only when btnBack, btnSetFace, btnSetPaper and ivDetail have all been found.
      return new CondomDetailBinding((LinearLayout) rootView, btnBack, btnSetFace, btnSetPaper, ivDetail);
    }
    // id holds the lookup that failed. If both btnSetPaper and ivDetail are missing, for example,
    // the message ends in id/btnSetPaper, because that lookup runs first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
