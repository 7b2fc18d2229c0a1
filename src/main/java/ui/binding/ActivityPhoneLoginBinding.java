/*
 * Gives typed access to the activity_phone_login layout. inflate creates the view tree and passes
 * its root to bind, which finds four required children in order and wraps them with the
 * LinearLayout root. The first missing child ends the lookups with a NullPointerException naming
 * its resource. Fields are final, set once by the private constructor and never null.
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
 * Binding for activity_phone_login.xml: ivClose, etPhone, etCode, btnLogin are all required.
 */
public final class ActivityPhoneLoginBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView ivClose;

    @NonNull
    public final EditText etPhone;

    @NonNull
    public final EditText etCode;

    @NonNull
    public final TextView btnLogin;

    /**
     * Private; bind is its only caller and runs every lookup first.
     */
    private ActivityPhoneLoginBinding(@NonNull LinearLayout rootView, @NonNull TextView ivClose, @NonNull EditText etPhone, @NonNull EditText etCode, @NonNull TextView btnLogin) {
        this.rootView = rootView;
        this.ivClose = ivClose;
        this.etPhone = etPhone;
        this.etCode = etCode;
        this.btnLogin = btnLogin;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityPhoneLoginBinding inflate(@NonNull LayoutInflater layoutInflater) {
        // A null parent leaves the view detached and ignores the root's layout_* attributes.
        return inflate(layoutInflater, null, false);
    }

    @NonNull
    public static ActivityPhoneLoginBinding inflate(@NonNull LayoutInflater layoutInflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflation never attaches; parent only supplies layout params, and addView below does the
        // attaching, throwing NullPointerException if parent is null.
        View root = layoutInflater.inflate(R.layout.activity_phone_login, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityPhoneLoginBinding bind(@NonNull View rootView) {
        // Breaks out with the id of the first missing view.
        int id;
        missingId: {
            id = R.id.ivClose;
            TextView ivClose = ViewBindings.findChildViewById(rootView, id);
            if (ivClose == null) {
                break missingId;
            }

            id = R.id.etPhone;
            // The generic lookup casts on assignment, so a view with this id that is not an
            // EditText throws ClassCastException.
            EditText etPhone = ViewBindings.findChildViewById(rootView, id);
            if (etPhone == null) {
                break missingId;
            }

            id = R.id.etCode;
            EditText etCode = ViewBindings.findChildViewById(rootView, id);
            if (etCode == null) {
                break missingId;
            }

            id = R.id.btnLogin;
            TextView btnLogin = ViewBindings.findChildViewById(rootView, id);
            if (btnLogin == null) {
                break missingId;
            }

            // etPhone and etCode share a type, so swapping them would compile but swap the fields;
            // a root that is not a LinearLayout throws ClassCastException here.
            return new ActivityPhoneLoginBinding((LinearLayout) rootView, ivClose, etPhone, etCode, btnLogin);
        }
        // For example, if etCode is absent, ivClose and etPhone were found, btnLogin was never
        // looked up, and the message names etCode.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
