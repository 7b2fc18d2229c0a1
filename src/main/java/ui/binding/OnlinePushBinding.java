/*
 * Binds the activity_online_push layout, whose ConstraintLayout root is the only view it exposes.
 * The inflate overloads inflate the layout and pass the root to bind, which checks only that the
 * root is non-null and casts it.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.welsatec.push.R;

public final class OnlinePushBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    private OnlinePushBinding(@NonNull ConstraintLayout rootView) {
        this.rootView = rootView;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static OnlinePushBinding inflate(@NonNull LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    @NonNull
    public static OnlinePushBinding inflate(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false so the root, not the parent, is returned. With attachToParent true
        // the parent must be non-null for addView.
        View root = layoutInflater.inflate(R.layout.activity_online_push, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static OnlinePushBinding bind(@NonNull View rootView) {
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // Throws ClassCastException if the root is not a ConstraintLayout.
        return new OnlinePushBinding((ConstraintLayout) rootView);
    }
}
