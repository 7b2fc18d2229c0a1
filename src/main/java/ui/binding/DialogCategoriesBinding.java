/*
 * Binds the dialog_categories layout to typed fields: a LinearLayout root, a TextView confirm
 * button and a RecyclerWheelView. Callers either inflate the layout here or pass an existing tree
 * to bind. bind checks confirm_button first and then wheel_view, and the first one missing aborts
 * with a NullPointerException carrying that view's resource name.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welsatec.push.R;

import wheel.RecyclerWheelView;

/**
 * Binding for the category picker dialog: the wheel of categories and its confirm button.
 */
public final class DialogCategoriesBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView confirmButton;

    @NonNull
    public final RecyclerWheelView wheelView;

    private DialogCategoriesBinding(@NonNull LinearLayout rootView, @NonNull TextView confirmButton,
            @NonNull RecyclerWheelView wheelView) {
        this.rootView = rootView;
        this.confirmButton = confirmButton;
        this.wheelView = wheelView;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DialogCategoriesBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DialogCategoriesBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent) {
        // The parent, when given, only supplies layout params here; it is joined to root below
        // only if attachToParent is true, and that case needs a non-null parent.
        View root = inflater.inflate(R.layout.dialog_categories, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DialogCategoriesBinding bind(@NonNull View rootView) {
        // Holds the id of the lookup in progress, so the code after the block knows which view was
        // not found. With confirm_button present but wheel_view absent, id ends as wheel_view.
        int id;
        missingId: {
            id = R.id.confirm_button;
            TextView confirmButton = ViewBindings.findChildViewById(rootView, id);
            if (confirmButton == null) {
                break missingId;
            }

            id = R.id.wheel_view;
            // The generic lookup takes its type from the assignment, so a view with this id but
            // another class throws ClassCastException rather than returning null.
            RecyclerWheelView wheelView = ViewBindings.findChildViewById(rootView, id);
            if (wheelView == null) {
                break missingId;
            }

            // Casts the root to LinearLayout, so binding a tree with another root class fails
            // here.
            return new DialogCategoriesBinding((LinearLayout) rootView, confirmButton, wheelView);
        }
        // Reached only through a break, never after the return, so id always names a missing view.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
