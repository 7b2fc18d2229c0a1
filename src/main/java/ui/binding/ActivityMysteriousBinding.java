/*
 * Gives typed access to the activity_mysterious layout. inflate creates the view tree and passes
 * its root to bind, which finds three required TextViews in order and wraps them with the
 * LinearLayout root. A missing child stops the lookups and is named in a NullPointerException.
 * Fields are final and set once by the private constructor.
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

/**
 * Binding for activity_mysterious.xml: btnBack, tvInfo, btnCopy are all required.
 */
public final class ActivityMysteriousBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView btnBack;

    @NonNull
    public final TextView tvInfo;

    @NonNull
    public final TextView btnCopy;

    /**
     * Private, so every instance comes from bind with all three views present.
     */
    private ActivityMysteriousBinding(@NonNull LinearLayout rootView, @NonNull TextView btnBack, @NonNull TextView tvInfo, @NonNull TextView btnCopy) {
        this.rootView = rootView;
        this.btnBack = btnBack;
        this.tvInfo = tvInfo;
        this.btnCopy = btnCopy;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityMysteriousBinding inflate(@NonNull LayoutInflater layoutInflater) {
        // A null parent leaves the view detached and its root layout params unapplied.
        return inflate(layoutInflater, null, false);
    }

    @NonNull
    public static ActivityMysteriousBinding inflate(@NonNull LayoutInflater layoutInflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Never attaches during inflation; parent only provides layout params, and addView below
        // throws NullPointerException if parent is null while attachToParent is true.
        View root = layoutInflater.inflate(R.layout.activity_mysterious, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityMysteriousBinding bind(@NonNull View rootView) {
        // Breaks out with the id of the first missing view.
        int id;
        missingId: {
            id = R.id.btnBack;
            // A view with this id that is not a TextView throws ClassCastException from the
            // generic lookup, not the missing-view error.
            TextView btnBack = ViewBindings.findChildViewById(rootView, id);
            if (btnBack == null) {
                break missingId;
            }

            id = R.id.tvInfo;
            TextView tvInfo = ViewBindings.findChildViewById(rootView, id);
            if (tvInfo == null) {
                break missingId;
            }

            id = R.id.btnCopy;
            TextView btnCopy = ViewBindings.findChildViewById(rootView, id);
            if (btnCopy == null) {
                break missingId;
            }

            // All three fields are TextViews, so swapping these arguments would compile but bind
            // the wrong views; a root that is not a LinearLayout throws ClassCastException here.
            return new ActivityMysteriousBinding((LinearLayout) rootView, btnBack, tvInfo, btnCopy);
        }
        // For example, if tvInfo is absent, btnBack was found and btnCopy was never looked up.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
