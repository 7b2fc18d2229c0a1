/*
 * Inflates the splash layout and wraps its root as a FrameLayout. No child views are looked up, so
 * bind only checks the root for null and casts it.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.welsatec.push.R;

/**
 * Binding for splash.xml; it binds only the root.
 */
public final class SplashBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    private SplashBinding(@NonNull FrameLayout rootView) {
        this.rootView = rootView;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static SplashBinding inflate(@NonNull LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    @NonNull
    public static SplashBinding inflate(@NonNull LayoutInflater layoutInflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Not attached during inflation, so the returned view is the splash root rather than the
        // parent; addView below attaches it when asked.
        View root = layoutInflater.inflate(R.layout.splash, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static SplashBinding bind(@NonNull View rootView) {
        // Gives a named failure for a null root, even though the parameter is marked NonNull.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }
        // Throws ClassCastException if the layout's root is not a FrameLayout.
        return new SplashBinding((FrameLayout) rootView);
    }
}
