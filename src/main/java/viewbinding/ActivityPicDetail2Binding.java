/*
 * Inflates or wraps activity_pic_detail2, whose root is a FrameLayout, and returns typed
 * references to twenty required children. Both inflate overloads inflate the layout detached,
 * optionally add it to a parent, and then pass the root to bind. bind looks the ids up one by one
 * in a fixed order; the first missing id stops the search and is thrown as a NullPointerException
 * with its resource name. Only a complete lookup reaches the private constructor, so every public
 * field of an instance is non-null and final.
 */
package viewbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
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
 * Holds the views of activity_pic_detail2: the picture pager, the back button, the menu of actions
 * (original, lock, desktop, skin, call show), the avatar download button and the action bar that
 * PagerScrollListener updates (llBottom with llAction and tvDownloaded).
 */
public final class ActivityPicDetail2Binding implements ViewBinding {
  /**
   * Exposed through getRoot; bind supplies it by casting the root to FrameLayout.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView ivAction;

  /**
   * Declared as a Button, not an ImageView; the layout must put a Button under the id ivBack, or
   * the typed assignment in bind throws ClassCastException.
   */
  @NonNull
  public final Button ivBack;

  @NonNull
  public final ImageView ivCallShow;

  @NonNull
  public final ImageView ivOriginal;

  @NonNull
  public final ImageView ivSkin;

  @NonNull
  public final LinearLayout llAction;

  /**
   * llBottom and llAction are both looked up from the root; bind does not check that one contains
   * the other.
   */
  @NonNull
  public final LinearLayout llBottom;

  @NonNull
  public final LinearLayout llCallShow;

  /**
   * llDesktop and llLock are Buttons, unlike llOriginal, llSkin, llMenu and llCallShow, which are
   * LinearLayouts; the field type, not the name prefix, is what the layout must match.
   */
  @NonNull
  public final Button llDesktop;

  @NonNull
  public final Button llLock;

  @NonNull
  public final LinearLayout llMenu;

  @NonNull
  public final LinearLayout llOriginal;

  @NonNull
  public final LinearLayout llSkin;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final TextView tvAction;

  @NonNull
  public final TextView tvCallShow;

  @NonNull
  public final TextView tvDownload;

  @NonNull
  public final TextView tvDownloaded;

  @NonNull
  public final TextView tvOriginal;

  @NonNull
  public final TextView tvSkin;

  /**
   * Arguments are matched by position, and many share a type; swapping two TextViews in the call
   * from bind would still compile but would bind each field to the other view.
   */
  private ActivityPicDetail2Binding(@NonNull FrameLayout rootView, @NonNull ImageView ivAction, @NonNull Button ivBack, @NonNull ImageView ivCallShow, @NonNull ImageView ivOriginal, @NonNull ImageView ivSkin, @NonNull LinearLayout llAction, @NonNull LinearLayout llBottom, @NonNull LinearLayout llCallShow, @NonNull Button llDesktop, @NonNull Button llLock, @NonNull LinearLayout llMenu, @NonNull LinearLayout llOriginal, @NonNull LinearLayout llSkin, @NonNull RecyclerView recyclerView, @NonNull TextView tvAction, @NonNull TextView tvCallShow, @NonNull TextView tvDownload, @NonNull TextView tvDownloaded, @NonNull TextView tvOriginal, @NonNull TextView tvSkin) {
    this.rootView = rootView;
    this.ivAction = ivAction;
    this.ivBack = ivBack;
    this.ivCallShow = ivCallShow;
    this.ivOriginal = ivOriginal;
    this.ivSkin = ivSkin;
    this.llAction = llAction;
    this.llBottom = llBottom;
    this.llCallShow = llCallShow;
    this.llDesktop = llDesktop;
    this.llLock = llLock;
    this.llMenu = llMenu;
    this.llOriginal = llOriginal;
    this.llSkin = llSkin;
    this.recyclerView = recyclerView;
    this.tvAction = tvAction;
    this.tvCallShow = tvCallShow;
    this.tvDownload = tvDownload;
    this.tvDownloaded = tvDownloaded;
    this.tvOriginal = tvOriginal;
    this.tvSkin = tvSkin;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * A null parent leaves the root unattached and without layout parameters from a container.
   */
  @NonNull
  public static ActivityPicDetail2Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent may be null only when attachToParent is false, since addView is called on it otherwise.
   */
  @NonNull
  public static ActivityPicDetail2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_pic_detail2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPicDetail2Binding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // Ids are tried in alphabetical order, from ivAction to tvSkin; if both llMenu and tvSkin are
    // missing, the error names llMenu and the lookups after it never run.
    missingId: {
      id = R.id.ivAction;
      ImageView ivAction = ViewBindings.findChildViewById(rootView, id);
      if (ivAction == null) {
        break missingId;
      }

      id = R.id.ivBack;
      Button ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.ivCallShow;
      ImageView ivCallShow = ViewBindings.findChildViewById(rootView, id);
      if (ivCallShow == null) {
        break missingId;
      }

      id = R.id.ivOriginal;
      ImageView ivOriginal = ViewBindings.findChildViewById(rootView, id);
      if (ivOriginal == null) {
        break missingId;
      }

      id = R.id.ivSkin;
      ImageView ivSkin = ViewBindings.findChildViewById(rootView, id);
      if (ivSkin == null) {
        break missingId;
      }

      id = R.id.llAction;
      LinearLayout llAction = ViewBindings.findChildViewById(rootView, id);
      if (llAction == null) {
        break missingId;
      }

      id = R.id.llBottom;
      LinearLayout llBottom = ViewBindings.findChildViewById(rootView, id);
      if (llBottom == null) {
        break missingId;
      }

      id = R.id.llCallShow;
      LinearLayout llCallShow = ViewBindings.findChildViewById(rootView, id);
      if (llCallShow == null) {
        break missingId;
      }

      id = R.id.llDesktop;
      Button llDesktop = ViewBindings.findChildViewById(rootView, id);
      if (llDesktop == null) {
        break missingId;
      }

      id = R.id.llLock;
      Button llLock = ViewBindings.findChildViewById(rootView, id);
      if (llLock == null) {
        break missingId;
      }

      id = R.id.llMenu;
      LinearLayout llMenu = ViewBindings.findChildViewById(rootView, id);
      if (llMenu == null) {
        break missingId;
      }

      id = R.id.llOriginal;
      LinearLayout llOriginal = ViewBindings.findChildViewById(rootView, id);
      if (llOriginal == null) {
        break missingId;
      }

      id = R.id.llSkin;
      LinearLayout llSkin = ViewBindings.findChildViewById(rootView, id);
      if (llSkin == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.tvAction;
      TextView tvAction = ViewBindings.findChildViewById(rootView, id);
      if (tvAction == null) {
        break missingId;
      }

      id = R.id.tvCallShow;
      TextView tvCallShow = ViewBindings.findChildViewById(rootView, id);
      if (tvCallShow == null) {
        break missingId;
      }

      id = R.id.tvDownload;
      TextView tvDownload = ViewBindings.findChildViewById(rootView, id);
      if (tvDownload == null) {
        break missingId;
      }

      id = R.id.tvDownloaded;
      TextView tvDownloaded = ViewBindings.findChildViewById(rootView, id);
      if (tvDownloaded == null) {
        break missingId;
      }

      id = R.id.tvOriginal;
      TextView tvOriginal = ViewBindings.findChildViewById(rootView, id);
      if (tvOriginal == null) {
        break missingId;
      }

      id = R.id.tvSkin;
      TextView tvSkin = ViewBindings.findChildViewById(rootView, id);
      if (tvSkin == null) {
        break missingId;
      }

      // All twenty views were found; the FrameLayout cast on the root can still throw
      // ClassCastException.
      return new ActivityPicDetail2Binding((FrameLayout) rootView, ivAction, ivBack, ivCallShow, ivOriginal, ivSkin, llAction, llBottom, llCallShow, llDesktop, llLock, llMenu, llOriginal, llSkin, recyclerView, tvAction, tvCallShow, tvDownload, tvDownloaded, tvOriginal, tvSkin);
    }
    // id holds the id of the lookup that returned null, and getResourceName gives its full name,
    // for example package:id/llMenu.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
