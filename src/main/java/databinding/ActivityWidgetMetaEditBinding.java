/*
 * Binds the widget meta editor's LinearLayout root and its seventeen child views: save and back
 * controls, a time row, a title input, four title texts, a FrameLayout with image layers, three
 * RecyclerViews and a divider. Both inflate overloads hand the inflated root to bind. bind checks
 * each id in a fixed order and throws at the first absent view, naming it. The private constructor
 * runs only after all seventeen lookups succeed, so each field of a built instance holds a view.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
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
 * The widget meta editor: preview layers and nest, title, date, the three colour lists and save.
 */
public final class ActivityWidgetMetaEditBinding implements ViewBinding {
  /**
   * Root of the tree; bind casts the given view to LinearLayout, and getRoot returns it with that
   * type.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView btnSave;

  /**
   * LinearLayout rather than a Button; tvTime is bound as a separate field, not reached through
   * this row.
   */
  @NonNull
  public final LinearLayout btnTime;

  /**
   * Typed as plain View, so any view class under this id binds without a cast failure.
   */
  @NonNull
  public final View divider1;

  @NonNull
  public final EditText etTitle;

  @NonNull
  public final ImageView ivBack;

  /**
   * mask, picFull and stroke are all ImageViews and are bound only by their ids; this class does
   * not set their stacking or content.
   */
  @NonNull
  public final ImageView mask;

  @NonNull
  public final FrameLayout nest;

  @NonNull
  public final ImageView picFull;

  /**
   * rv1, rv2 and rv3 share one type, so only their ids tell them apart.
   */
  @NonNull
  public final RecyclerView rv1;

  @NonNull
  public final RecyclerView rv2;

  @NonNull
  public final RecyclerView rv3;

  @NonNull
  public final ImageView stroke;

  @NonNull
  public final TextView tvTime;

  @NonNull
  public final TextView tvTitle1;

  @NonNull
  public final TextView tvTitle3;

  @NonNull
  public final TextView tvTitle4;

  @NonNull
  public final TextView tvTitle5;

  /**
   * Only bind calls this, passing eighteen arguments by position; with runs of same-typed
   * ImageViews, RecyclerViews and TextViews, swapping two neighbours would compile and bind the
   * wrong views.
   */
  private ActivityWidgetMetaEditBinding(@NonNull LinearLayout rootView, @NonNull TextView btnSave,
      @NonNull LinearLayout btnTime, @NonNull View divider1, @NonNull EditText etTitle,
      @NonNull ImageView ivBack, @NonNull ImageView mask, @NonNull FrameLayout nest,
      @NonNull ImageView picFull, @NonNull RecyclerView rv1, @NonNull RecyclerView rv2,
      @NonNull RecyclerView rv3, @NonNull ImageView stroke, @NonNull TextView tvTime,
      @NonNull TextView tvTitle1, @NonNull TextView tvTitle3, @NonNull TextView tvTitle4,
      @NonNull TextView tvTitle5) {
    this.rootView = rootView;
    this.btnSave = btnSave;
    this.btnTime = btnTime;
    this.divider1 = divider1;
    this.etTitle = etTitle;
    this.ivBack = ivBack;
    this.mask = mask;
    this.nest = nest;
    this.picFull = picFull;
    this.rv1 = rv1;
    this.rv2 = rv2;
    this.rv3 = rv3;
    this.stroke = stroke;
    this.tvTime = tvTime;
    this.tvTitle1 = tvTitle1;
    this.tvTitle3 = tvTitle3;
    this.tvTitle4 = tvTitle4;
    this.tvTitle5 = tvTitle5;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityWidgetMetaEditBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates with attachToRoot false so that bind always gets the layout's root; attaching is done
   * afterwards by addView, which throws NullPointerException if attachToParent is true and parent
   * is null.
   */
  @NonNull
  public static ActivityWidgetMetaEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_widget_meta_edit, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Throws NullPointerException for the first absent id, or ClassCastException if rootView is not
   * a LinearLayout or a child is not of its field's class.
   */
  @NonNull
  public static ActivityWidgetMetaEditBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one breaks out to the error below.
    int id;
    // id is reassigned before each lookup, so a break leaves it naming the view that was missing;
    // a new lookup that skips this step would report the previous id.
    missingId: {
      id = R.id.btnSave;
      TextView btnSave = ViewBindings.findChildViewById(rootView, id);
      if (btnSave == null) {
        break missingId;
      }

      id = R.id.btnTime;
      LinearLayout btnTime = ViewBindings.findChildViewById(rootView, id);
      if (btnTime == null) {
        break missingId;
      }

      id = R.id.divider1;
      // No cast can fail here because the target type is View; only an absent id breaks out.
      View divider1 = ViewBindings.findChildViewById(rootView, id);
      if (divider1 == null) {
        break missingId;
      }

      id = R.id.etTitle;
      EditText etTitle = ViewBindings.findChildViewById(rootView, id);
      if (etTitle == null) {
        break missingId;
      }

      id = R.id.ivBack;
      ImageView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.mask;
      ImageView mask = ViewBindings.findChildViewById(rootView, id);
      if (mask == null) {
        break missingId;
      }

      id = R.id.nest;
      // Cast to FrameLayout at assignment; a view of another class under this id throws
      // ClassCastException instead of breaking.
      FrameLayout nest = ViewBindings.findChildViewById(rootView, id);
      if (nest == null) {
        break missingId;
      }

      id = R.id.picFull;
      ImageView picFull = ViewBindings.findChildViewById(rootView, id);
      if (picFull == null) {
        break missingId;
      }

      id = R.id.rv1;
      RecyclerView rv1 = ViewBindings.findChildViewById(rootView, id);
      if (rv1 == null) {
        break missingId;
      }

      id = R.id.rv2;
      RecyclerView rv2 = ViewBindings.findChildViewById(rootView, id);
      if (rv2 == null) {
        break missingId;
      }

      id = R.id.rv3;
      RecyclerView rv3 = ViewBindings.findChildViewById(rootView, id);
      if (rv3 == null) {
        break missingId;
      }

      id = R.id.stroke;
      ImageView stroke = ViewBindings.findChildViewById(rootView, id);
      if (stroke == null) {
        break missingId;
      }

      id = R.id.tvTime;
      TextView tvTime = ViewBindings.findChildViewById(rootView, id);
      if (tvTime == null) {
        break missingId;
      }

      id = R.id.tvTitle1;
      TextView tvTitle1 = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle1 == null) {
        break missingId;
      }

      id = R.id.tvTitle3;
      TextView tvTitle3 = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle3 == null) {
        break missingId;
      }

      id = R.id.tvTitle4;
      TextView tvTitle4 = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle4 == null) {
        break missingId;
      }

      id = R.id.tvTitle5;
      TextView tvTitle5 = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle5 == null) {
        break missingId;
      }

      // Reached only when all seventeen lookups succeeded; the argument order must match the
      // constructor's parameter order.
      return new ActivityWidgetMetaEditBinding((LinearLayout) rootView, btnSave, btnTime, divider1,
          etTitle, ivBack, mask, nest, picFull, rv1, rv2, rv3, stroke, tvTime, tvTitle1, tvTitle3,
          tvTitle4, tvTitle5);
    }
    // Example: if the lookups succeed up to rv2 but rv3 is absent, id is R.id.rv3, the message
    // names rv3, and stroke and the later ids are never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
