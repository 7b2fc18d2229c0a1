/*
 * Wraps the view tree inflated from R.layout.activity_dynamic_detail and exposes its nine required
 * child views as public final fields. Both inflate overloads end in bind, and callers that already
 * have the tree can call bind directly. bind looks up each child by id in a fixed order and stops
 * at the first one that is absent. It calls the private constructor only when every lookup has
 * succeeded, so each field of a built instance holds a view.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welsatec.push.R;

/**
 * Holds the views of activity_dynamic_detail: the video pager, the back button and the bottom action bar
 * (download, lock screen, wallpaper, xf). llBottom is a direct child of the root ConstraintLayout.
 */
public final class ActivityDynamicDetailBinding implements ViewBinding {
  /**
   * Root of the tree, typed as ConstraintLayout because bind casts the view it is given to that
   * class; getRoot returns it as is.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btnBack;

  @NonNull
  public final ImageView ivDownload;

  @NonNull
  public final LinearLayout llBottom;

  @NonNull
  public final LinearLayout llDownload;

  /**
   * Declared as Button, as are llSetWallpaper and llXf; if the view under the id is of another
   * class, the assignment in bind throws ClassCastException instead of binding.
   */
  @NonNull
  public final Button llSetLockScreen;

  @NonNull
  public final Button llSetWallpaper;

  @NonNull
  public final Button llXf;

  @NonNull
  public final RecyclerView rvVideo;

  @NonNull
  public final TextView tvDownload;

  /**
   * Only bind calls this, passing views in the order of the parameter list; three Buttons sit side
   * by side here, so swapping two of them would still compile.
   */
  private ActivityDynamicDetailBinding(@NonNull ConstraintLayout rootView, @NonNull Button btnBack, @NonNull ImageView ivDownload, @NonNull LinearLayout llBottom, @NonNull LinearLayout llDownload, @NonNull Button llSetLockScreen, @NonNull Button llSetWallpaper, @NonNull Button llXf, @NonNull RecyclerView rvVideo, @NonNull TextView tvDownload) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.ivDownload = ivDownload;
    this.llBottom = llBottom;
    this.llDownload = llDownload;
    this.llSetLockScreen = llSetLockScreen;
    this.llSetWallpaper = llSetWallpaper;
    this.llXf = llXf;
    this.rvVideo = rvVideo;
    this.tvDownload = tvDownload;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDynamicDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Always inflates with attachToRoot false, so bind receives the layout's own root and not
   * parent; a non-null parent still supplies the layout params. Attaching happens afterwards
   * through addView, which throws NullPointerException if attachToParent is true and parent is
   * null.
   */
  @NonNull
  public static ActivityDynamicDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_dynamic_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Throws NullPointerException that names the first absent id, and ClassCastException if rootView
   * is not a ConstraintLayout.
   */
  @NonNull
  public static ActivityDynamicDetailBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // Each failed lookup breaks out of this labelled block with id still set to the view it was
    // looking for, and falls through to the error path below it.
    missingId: {
      id = R.id.btnBack;
      Button btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      // Example: if btnBack is found but ivDownload is not, id holds R.id.ivDownload at the break,
      // and the message names ivDownload.
      id = R.id.ivDownload;
      ImageView ivDownload = ViewBindings.findChildViewById(rootView, id);
      if (ivDownload == null) {
        break missingId;
      }

      id = R.id.llBottom;
      LinearLayout llBottom = ViewBindings.findChildViewById(rootView, id);
      if (llBottom == null) {
        break missingId;
      }

      id = R.id.llDownload;
      LinearLayout llDownload = ViewBindings.findChildViewById(rootView, id);
      if (llDownload == null) {
        break missingId;
      }

      id = R.id.llSetLockScreen;
      Button llSetLockScreen = ViewBindings.findChildViewById(rootView, id);
      if (llSetLockScreen == null) {
        break missingId;
      }

      id = R.id.llSetWallpaper;
      Button llSetWallpaper = ViewBindings.findChildViewById(rootView, id);
      if (llSetWallpaper == null) {
        break missingId;
      }

      id = R.id.llXf;
      Button llXf = ViewBindings.findChildViewById(rootView, id);
      if (llXf == null) {
        break missingId;
      }

      id = R.id.rvVideo;
      RecyclerView rvVideo = ViewBindings.findChildViewById(rootView, id);
      if (rvVideo == null) {
        break missingId;
      }

      id = R.id.tvDownload;
      TextView tvDownload = ViewBindings.findChildViewById(rootView, id);
      if (tvDownload == null) {
        break missingId;
      }

      // Reached only when all nine lookups returned a view.
      return new ActivityDynamicDetailBinding((ConstraintLayout) rootView, btnBack, ivDownload, llBottom, llDownload, llSetLockScreen, llSetWallpaper, llXf, rvVideo, tvDownload);
    }
    // getResourceName turns the id into its full package:type/entry form for the message; this
    // local may share the label's name because Java keeps labels in a separate namespace.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
