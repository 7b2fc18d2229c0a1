/*
 * Binds the calling_outer_fragment layout, whose LinearLayout root holds two TextViews, two plain
 * Views, a ConstraintLayout and a ViewPager, and exposes each as a final field. inflate creates
 * the view tree and hands it to bind. bind can also be called on its own with a view inflated
 * elsewhere. Either way, an instance exists only after all six children are found, so code that
 * reads the fields never needs a null check.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.welsatec.push.R;

public final class CallingOuterFragmentBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView btnA;

    @NonNull
    public final TextView btnB;

    /**
     * Typed as plain View, so only View methods can be used on it without a cast, whatever class
     * the layout declares under this ID.
     */
    @NonNull
    public final View indicatorA;

    @NonNull
    public final View indicatorB;

    @NonNull
    public final ConstraintLayout layoutSearch;

    @NonNull
    public final ViewPager viewPager;

    private CallingOuterFragmentBinding(@NonNull LinearLayout rootView, @NonNull TextView btnA,
            @NonNull TextView btnB, @NonNull View indicatorA, @NonNull View indicatorB,
            @NonNull ConstraintLayout layoutSearch, @NonNull ViewPager viewPager) {
        this.rootView = rootView;
        this.btnA = btnA;
        this.btnB = btnB;
        this.indicatorA = indicatorA;
        this.indicatorB = indicatorB;
        this.layoutSearch = layoutSearch;
        this.viewPager = viewPager;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static CallingOuterFragmentBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent, so the root gets no layout params from a container until it is
        // added to one.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static CallingOuterFragmentBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.calling_outer_fragment, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static CallingOuterFragmentBinding bind(@NonNull View rootView) {
        // Each required child is looked up in turn; the first missing one breaks out to the error below.
        int id;
        missingId: {
            id = R.id.btnA;
            TextView btnA = ViewBindings.findChildViewById(rootView, id);
            if (btnA == null) {
                break missingId;
            }

            id = R.id.btnB;
            TextView btnB = ViewBindings.findChildViewById(rootView, id);
            if (btnB == null) {
                break missingId;
            }

            id = R.id.indicatorA;
            View indicatorA = ViewBindings.findChildViewById(rootView, id);
            if (indicatorA == null) {
                break missingId;
            }

            id = R.id.indicatorB;
            View indicatorB = ViewBindings.findChildViewById(rootView, id);
            if (indicatorB == null) {
                break missingId;
            }

            id = R.id.layoutSearch;
            ConstraintLayout layoutSearch = ViewBindings.findChildViewById(rootView, id);
            if (layoutSearch == null) {
                break missingId;
            }

            id = R.id.viewPager;
            ViewPager viewPager = ViewBindings.findChildViewById(rootView, id);
            if (viewPager == null) {
                break missingId;
            }

            // The cast to LinearLayout requires the bound view to be that class. A view of any
            // other class makes the cast throw ClassCastException after every lookup has already
            // succeeded.
            return new CallingOuterFragmentBinding((LinearLayout) rootView, btnA, btnB, indicatorA,
                    indicatorB, layoutSearch, viewPager);
        }
        // The label and this local share the name missingId without clashing, because Java keeps
        // labels and variables in separate namespaces.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
