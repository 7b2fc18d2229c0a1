/*
 * Gives typed access to the dialog_app_picker layout: its LinearLayout root, a RecyclerView named
 * appList and a confirm TextView. inflate builds the view tree and hands it to bind. bind requires
 * both children and fails fast with a NullPointerException naming whichever one it finds missing
 * first.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welsatec.push.R;

/**
 * The app picker: a grid of launchable apps and confirm.
 */
public final class DialogAppPickerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView appList;

  @NonNull
  public final TextView btnConfirm;

  private DialogAppPickerBinding(@NonNull LinearLayout rootView, @NonNull RecyclerView appList,
      @NonNull TextView btnConfirm) {
    this.rootView = rootView;
    this.appList = appList;
    this.btnConfirm = btnConfirm;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogAppPickerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogAppPickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false and adding afterwards keeps parent's layout params on root while leaving the
    // attach step to the flag.
    View root = inflater.inflate(R.layout.dialog_app_picker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogAppPickerBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one breaks out to the error below.
    int id;
    missingId: {
      id = R.id.appList;
      // ViewBindings.findChildViewById searches beneath rootView, not rootView itself. It returns
      // null when rootView is not a ViewGroup, which sends control to the error path reporting
      // appList's id.
      RecyclerView appList = ViewBindings.findChildViewById(rootView, id);
      if (appList == null) {
        break missingId;
      }

      id = R.id.btnConfirm;
      TextView btnConfirm = ViewBindings.findChildViewById(rootView, id);
      if (btnConfirm == null) {
        break missingId;
      }

      // Reached only when both lookups succeeded; the cast throws ClassCastException if rootView
      // is some other layout class.
      return new DialogAppPickerBinding((LinearLayout) rootView, appList, btnConfirm);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
