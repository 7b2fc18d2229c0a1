/*
 * Binds the fragment_tab_main_puzzle layout, exposing its LinearLayout root and seven views of
 * four types, among them a ViewPager and a nested ConstraintLayout. Either inflate overload
 * inflates the layout and hands the root to bind. bind looks each view up by id in a fixed order
 * and throws on the first one missing, so a returned binding holds every view.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.welsatec.push.R;

public final class PuzzleTabMainBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView btnA;

    @NonNull
    public final TextView btnB;

    @NonNull
    public final ImageView icSearch;

    @NonNull
    public final ImageView ivSettings2;

    @NonNull
    public final ConstraintLayout layoutSearch;

    @NonNull
    public final TextView tvSearch;

    @NonNull
    public final ViewPager viewPager;

    private PuzzleTabMainBinding(@NonNull LinearLayout rootView, @NonNull TextView btnA,
                                 @NonNull TextView btnB, @NonNull ImageView icSearch,
                                 @NonNull ImageView ivSettings2,
                                 @NonNull ConstraintLayout layoutSearch, @NonNull TextView tvSearch,
                                 @NonNull ViewPager viewPager) {
        this.rootView = rootView;
        this.btnA = btnA;
        this.btnB = btnB;
        this.icSearch = icSearch;
        this.ivSettings2 = ivSettings2;
        this.layoutSearch = layoutSearch;
        this.tvSearch = tvSearch;
        this.viewPager = viewPager;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static PuzzleTabMainBinding inflate(@NonNull LayoutInflater layoutInflater) {
        // With no parent, the root is built without parent layout params and is not attached.
        return inflate(layoutInflater, null, false);
    }

    @NonNull
    public static PuzzleTabMainBinding inflate(@NonNull LayoutInflater layoutInflater,
                                               @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot false makes inflate return this layout's root rather than the parent, which
        // the LinearLayout cast in bind relies on. Attaching is done separately below.
        View root = layoutInflater.inflate(R.layout.fragment_tab_main_puzzle, parent, false);
        if (attachToParent) {
            // Requires a non-null parent when attachToParent is true.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static PuzzleTabMainBinding bind(@NonNull View rootView) {
        // Breaks out with the id of the first missing view.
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

            id = R.id.icSearch;
            ImageView icSearch = ViewBindings.findChildViewById(rootView, id);
            if (icSearch == null) {
                break missingId;
            }

            // The id iv_settings2 maps to the field ivSettings2; the underscore form is what
            // appears in the error message if that view is missing.
            id = R.id.iv_settings2;
            ImageView ivSettings2 = ViewBindings.findChildViewById(rootView, id);
            if (ivSettings2 == null) {
                break missingId;
            }

            id = R.id.layoutSearch;
            // icSearch and tvSearch are looked up from the root, so they are found whether or not
            // they sit inside this layoutSearch container.
            ConstraintLayout layoutSearch = ViewBindings.findChildViewById(rootView, id);
            if (layoutSearch == null) {
                break missingId;
            }

            id = R.id.tvSearch;
            TextView tvSearch = ViewBindings.findChildViewById(rootView, id);
            if (tvSearch == null) {
                break missingId;
            }

            id = R.id.viewPager;
            ViewPager viewPager = ViewBindings.findChildViewById(rootView, id);
            if (viewPager == null) {
                break missingId;
            }

            // The cast requires the layout's top element to be a LinearLayout; otherwise a
            // ClassCastException follows.
            return new PuzzleTabMainBinding((LinearLayout) rootView, btnA, btnB, icSearch,
                    ivSettings2, layoutSearch, tvSearch, viewPager);
        }
        // For a missing viewPager the message ends with the resource name in package:id/viewPager
        // form.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
