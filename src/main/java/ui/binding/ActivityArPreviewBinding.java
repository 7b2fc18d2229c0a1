/*
 * Gives typed access to the activity_ar_preview layout. inflate builds the view tree and hands its
 * root to bind, which looks up five required children by id and either wraps them with the
 * FrameLayout root in a new instance or throws. Every field is final and set once by the private
 * constructor, so an instance never holds a missing view.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welsatec.push.R;

/**
 * Binds activity_ar_preview: the camera preview surface, the icon grid, the check mark and the
 * two buttons of ArPreviewActivity.
 */
public final class ActivityArPreviewBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView btnBack;

  @NonNull
  public final TextView btnOk;

  @NonNull
  public final ImageView ivCheck;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final SurfaceView surfaceView;

  /**
   * Private, so every instance comes from bind, after all of its lookups have succeeded.
   */
  private ActivityArPreviewBinding(@NonNull FrameLayout rootView, @NonNull ImageView btnBack,
      @NonNull TextView btnOk, @NonNull ImageView ivCheck, @NonNull RecyclerView recyclerView,
      @NonNull SurfaceView surfaceView) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnOk = btnOk;
    this.ivCheck = ivCheck;
    this.recyclerView = recyclerView;
    this.surfaceView = surfaceView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityArPreviewBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the layout_* attributes on the root have nothing to resolve against, and
    // the view stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityArPreviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, with parent used only to build the root's layout params;
    // the addView below does any attaching and throws NullPointerException when parent is null.
    View root = inflater.inflate(R.layout.activity_ar_preview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityArPreviewBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.btnBack;
      // findChildViewById is generic, so a view with this id but of another class fails here with
      // ClassCastException rather than with the missing-view error.
      ImageView btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btnOk;
      TextView btnOk = ViewBindings.findChildViewById(rootView, id);
      if (btnOk == null) {
        break missingId;
      }

      id = R.id.ivCheck;
      ImageView ivCheck = ViewBindings.findChildViewById(rootView, id);
      if (ivCheck == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.surfaceView;
      SurfaceView surfaceView = ViewBindings.findChildViewById(rootView, id);
      if (surfaceView == null) {
        break missingId;
      }

      return new ActivityArPreviewBinding((FrameLayout) rootView, btnBack, btnOk, ivCheck,
          recyclerView, surfaceView);
    }
    // id still holds the failed lookup; for example, with ivCheck absent, btnBack and btnOk were
    // found, and the message names ivCheck's resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
