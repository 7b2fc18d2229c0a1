/*
 * Inflates or wraps the search_output layout and hands back typed references to its RecyclerView
 * and TextView. Both inflate overloads end in bind, which looks up each child by id, stops at the
 * first one it cannot find and throws with that id's resource name. The private constructor runs
 * only when every lookup succeeds, so a returned binding never holds a null view.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welsatec.push.R;

/**
 * Binding for search_output.xml: resultList, emptyView are all required.
 */
public final class SearchOutputBinding implements ViewBinding {
    /**
     * bind casts the given view to FrameLayout, so a layout whose root is another type fails with
     * ClassCastException instead of the missing-view error.
     */
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final RecyclerView resultList;

    @NonNull
    public final TextView emptyView;

    private SearchOutputBinding(@NonNull FrameLayout rootView, @NonNull RecyclerView resultList, @NonNull TextView emptyView) {
        this.rootView = rootView;
        this.resultList = resultList;
        this.emptyView = emptyView;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static SearchOutputBinding inflate(@NonNull LayoutInflater layoutInflater) {
        // With no parent the inflater cannot build layout params for the root, so the root's
        // layout attributes from the XML are not applied until a parent is found.
        return inflate(layoutInflater, null, false);
    }

    @NonNull
    public static SearchOutputBinding inflate(@NonNull LayoutInflater layoutInflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent is passed only so the inflater can create matching layout params;
        // attachToRoot is false so the layout root comes back and attaching is done below.
        View root = layoutInflater.inflate(R.layout.search_output, parent, false);
        // When attachToParent is true, parent must be non-null, or addView throws
        // NullPointerException.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static SearchOutputBinding bind(@NonNull View rootView) {
        // Breaks out with the id of the first missing view.
        int id;
        // id is set before each lookup, so after a break it names the missing view; for example,
        // if resultList is found but emptyView is not, id is R.id.emptyView.
        missingId: {
            id = R.id.resultList;
            RecyclerView resultList = ViewBindings.findChildViewById(rootView, id);
            if (resultList == null) {
                break missingId;
            }

            id = R.id.emptyView;
            TextView emptyView = ViewBindings.findChildViewById(rootView, id);
            if (emptyView == null) {
                break missingId;
            }

            return new SearchOutputBinding((FrameLayout) rootView, resultList, emptyView);
        }
        // getResourceName gives the full package:id/name form used in the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
