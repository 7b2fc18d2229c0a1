/*
 * Gives typed access to the home_pop_dialog layout's two image views beneath a FrameLayout root.
 * Calls flow from inflate to bind, the sole caller of the private constructor. bind requires both
 * ids to resolve and otherwise throws with the resource name of the first unresolved one.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welsatec.push.R;

/**
 * Binding for home_pop_dialog.xml: btnClose, ivPop are all required.
 */
public final class HomePopDialogBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final ImageView btnClose;

    @NonNull
    public final ImageView ivPop;

    private HomePopDialogBinding(@NonNull FrameLayout rootView, @NonNull ImageView btnClose, @NonNull ImageView ivPop) {
        this.rootView = rootView;
        this.btnClose = btnClose;
        this.ivPop = ivPop;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static HomePopDialogBinding inflate(@NonNull LayoutInflater layoutInflater) {
        // With no parent, the root has no parent-derived layout params and stays detached.
        return inflate(layoutInflater, null, false);
    }

    @NonNull
    public static HomePopDialogBinding inflate(@NonNull LayoutInflater layoutInflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Keeping the attach flag false means the returned view is the layout's root, which bind
        // expects.
        View root = layoutInflater.inflate(R.layout.home_pop_dialog, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static HomePopDialogBinding bind(@NonNull View rootView) {
        // Breaks out with the id of the first missing view.
        int id;
        missingId: {
            // Order matters for the error only: a missing btnClose is reported even if ivPop is
            // missing too.
            id = R.id.btnClose;
            ImageView btnClose = ViewBindings.findChildViewById(rootView, id);
            if (btnClose == null) {
                break missingId;
            }

            id = R.id.ivPop;
            ImageView ivPop = ViewBindings.findChildViewById(rootView, id);
            if (ivPop == null) {
                break missingId;
            }

            // Reaching this line means both lookups succeeded.
            return new HomePopDialogBinding((FrameLayout) rootView, btnClose, ivPop);
        }
        // id names whichever lookup broke out.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
