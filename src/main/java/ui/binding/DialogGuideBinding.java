/*
 * Binds the dialog_guide layout, whose root is a FrameLayout, to its single required RecyclerView.
 * inflate creates the views and delegates to bind, which fails with a NullPointerException naming
 * recyclerView when that child is absent.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welsatec.push.R;

/**
 * Binding for dialog_guide.xml: recyclerView are all required.
 */
public final class DialogGuideBinding implements ViewBinding {
    /**
     * Typed FrameLayout, unlike most dialog bindings here, so bind casts the root to FrameLayout.
     */
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final RecyclerView recyclerView;

    private DialogGuideBinding(@NonNull FrameLayout rootView, @NonNull RecyclerView recyclerView) {
        this.rootView = rootView;
        this.recyclerView = recyclerView;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DialogGuideBinding inflate(@NonNull LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    @NonNull
    public static DialogGuideBinding inflate(@NonNull LayoutInflater layoutInflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Not attached by the inflater; a parent only provides layout params, and the add happens
        // below when the flag is true.
        View root = layoutInflater.inflate(R.layout.dialog_guide, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DialogGuideBinding bind(@NonNull View rootView) {
        // Breaks out with the id of the first missing view.
        int id;
        missingId: {
            id = R.id.recyclerView;
            // With only one child, id can only ever be recyclerView when the error path runs. The
            // lookup also returns null if rootView has no children to search.
            RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
            if (recyclerView == null) {
                break missingId;
            }

            // Throws ClassCastException if the root is not a FrameLayout.
            return new DialogGuideBinding((FrameLayout) rootView, recyclerView);
        }
        // The resource name makes the message readable instead of a raw integer.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
