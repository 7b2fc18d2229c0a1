/*
 * Wraps the search_input layout in a holder for its LinearLayout root and six children: a
 * clear-history ImageView, a header LinearLayout, a header TextView and three RecyclerViews. Both
 * inflate overloads inflate the layout and pass the root to bind. bind looks up the six children
 * in a fixed order and builds the holder through the private constructor, or throws, naming the
 * first id missing. Each field is final and non-null once built; showing or hiding the headers and
 * filling the lists is left to the caller.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welsatec.push.R;

/**
 * Binds the search input page: history, hot searches and hot wallpapers.
 */
public final class SearchInputBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView btnClearHistory;

  /**
   * Typed as LinearLayout, so if a view with this id has another type, the assignment in bind
   * throws ClassCastException.
   */
  @NonNull
  public final LinearLayout historyHeader;

  @NonNull
  public final RecyclerView historyList;

  @NonNull
  public final RecyclerView hotSearchList;

  @NonNull
  public final TextView hotWallpaperHeader;

  @NonNull
  public final RecyclerView wallpaperList;

  /**
   * Private; only bind constructs the holder, once all six lookups succeed.
   */
  private SearchInputBinding(@NonNull LinearLayout rootView, @NonNull ImageView btnClearHistory, @NonNull LinearLayout historyHeader, @NonNull RecyclerView historyList, @NonNull RecyclerView hotSearchList, @NonNull TextView hotWallpaperHeader, @NonNull RecyclerView wallpaperList) {
    this.rootView = rootView;
    this.btnClearHistory = btnClearHistory;
    this.historyHeader = historyHeader;
    this.historyList = historyList;
    this.hotSearchList = hotSearchList;
    this.hotWallpaperHeader = hotWallpaperHeader;
    this.wallpaperList = wallpaperList;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SearchInputBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attach, so the root comes back detached for the caller to place.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SearchInputBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.search_input, parent, false);
    // With attachToParent true, parent must not be null.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SearchInputBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one breaks out to the error below.
    int id;
    missingId: {
      // Order is btnClearHistory, historyHeader, historyList, hotSearchList, hotWallpaperHeader,
      // wallpaperList; only the earliest absent one is reported.
      id = R.id.btnClearHistory;
      ImageView btnClearHistory = ViewBindings.findChildViewById(rootView, id);
      if (btnClearHistory == null) {
        break missingId;
      }

      id = R.id.historyHeader;
      LinearLayout historyHeader = ViewBindings.findChildViewById(rootView, id);
      if (historyHeader == null) {
        break missingId;
      }

      id = R.id.historyList;
      RecyclerView historyList = ViewBindings.findChildViewById(rootView, id);
      if (historyList == null) {
        break missingId;
      }

      id = R.id.hotSearchList;
      RecyclerView hotSearchList = ViewBindings.findChildViewById(rootView, id);
      if (hotSearchList == null) {
        break missingId;
      }

      id = R.id.hotWallpaperHeader;
      TextView hotWallpaperHeader = ViewBindings.findChildViewById(rootView, id);
      if (hotWallpaperHeader == null) {
        break missingId;
      }

      id = R.id.wallpaperList;
      RecyclerView wallpaperList = ViewBindings.findChildViewById(rootView, id);
      if (wallpaperList == null) {
        break missingId;
      }

      // The cast needs a LinearLayout root; otherwise it throws ClassCastException.
      return new SearchInputBinding((LinearLayout) rootView, btnClearHistory, historyHeader, historyList, hotSearchList, hotWallpaperHeader, wallpaperList);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // For example, with only wallpaperList absent, all five earlier lookups pass and the message
    // ends in package:id/wallpaperList.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
