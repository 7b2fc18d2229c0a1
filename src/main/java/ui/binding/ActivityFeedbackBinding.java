/*
 * Gives typed access to the activity_feedback layout. inflate creates the view tree and passes its
 * root to bind, which finds four required children in order and wraps them with the LinearLayout
 * root. The first missing child stops the lookups, and its resource name goes into a
 * NullPointerException. Fields are final and set once by the private constructor, so they are
 * never null.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welsatec.push.R;

/**
 * Binding for activity_feedback.xml: btnBack, etContent, etContact, btnSubmit are all required.
 */
public final class ActivityFeedbackBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView btnBack;

    @NonNull
    public final EditText etContent;

    @NonNull
    public final EditText etContact;

    @NonNull
    public final TextView btnSubmit;

    /**
     * Private; only bind calls it, after every lookup has succeeded.
     */
    private ActivityFeedbackBinding(@NonNull LinearLayout rootView, @NonNull TextView btnBack, @NonNull EditText etContent, @NonNull EditText etContact, @NonNull TextView btnSubmit) {
        this.rootView = rootView;
        this.btnBack = btnBack;
        this.etContent = etContent;
        this.etContact = etContact;
        this.btnSubmit = btnSubmit;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityFeedbackBinding inflate(@NonNull LayoutInflater layoutInflater) {
        // Passes a null parent and false, so the view is left detached and its root layout params
        // are not applied.
        return inflate(layoutInflater, null, false);
    }

    @NonNull
    public static ActivityFeedbackBinding inflate(@NonNull LayoutInflater layoutInflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Never attaches during inflation; parent only provides layout params, and addView below
        // throws NullPointerException when parent is null but attachToParent is true.
        View root = layoutInflater.inflate(R.layout.activity_feedback, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityFeedbackBinding bind(@NonNull View rootView) {
        // Breaks out with the id of the first missing view.
        int id;
        missingId: {
            id = R.id.btnBack;
            TextView btnBack = ViewBindings.findChildViewById(rootView, id);
            if (btnBack == null) {
                break missingId;
            }

            id = R.id.etContent;
            // The lookup's generic type casts on assignment, so a view with this id that is not an
            // EditText throws ClassCastException instead of the missing-view error.
            EditText etContent = ViewBindings.findChildViewById(rootView, id);
            if (etContent == null) {
                break missingId;
            }

            id = R.id.etContact;
            EditText etContact = ViewBindings.findChildViewById(rootView, id);
            if (etContact == null) {
                break missingId;
            }

            id = R.id.btnSubmit;
            TextView btnSubmit = ViewBindings.findChildViewById(rootView, id);
            if (btnSubmit == null) {
                break missingId;
            }

            // Casts the root only after all lookups pass; a root that is not a LinearLayout throws
            // ClassCastException here.
            return new ActivityFeedbackBinding((LinearLayout) rootView, btnBack, etContent, etContact, btnSubmit);
        }
        // For example, if etContact is absent, btnBack and etContent were found, btnSubmit was
        // never looked up, and the message names etContact.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
