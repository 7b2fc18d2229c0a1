/*
 * Binds the upload screen's ScrollView root and its eleven children: back and preview images,
 * keyword input and count, category and contact rows, the agreement check and text, and the upload
 * button. Both inflate overloads end in bind, which looks up each child by a snake_case id in a
 * fixed order. bind fails on the first absent view with an exception that names it. The private
 * constructor runs only when all eleven lookups succeed.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welsatec.push.R;

/**
 * Holds the views of activity_upload_pic: the picked picture or video, its keywords, category and contact, the agreement and the upload button.
 */
public final class ActivityUploadPicBinding implements ViewBinding {
  /**
   * Root of the tree; bind casts the given view to ScrollView, so another root class throws
   * ClassCastException.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final ImageView ivPreview;

  /**
   * The only EditText here; tvKeywordCount sits beside it, and any link between the two is left to
   * the caller.
   */
  @NonNull
  public final EditText etKeyword;

  @NonNull
  public final TextView tvKeywordCount;

  @NonNull
  public final TextView btnSelectCategory;

  @NonNull
  public final TextView tvCategory;

  @NonNull
  public final TextView btnContact;

  @NonNull
  public final TextView tvContact;

  /**
   * ImageView showing the agreement check; this binding keeps no checked state.
   */
  @NonNull
  public final ImageView ivProtocolCheck;

  @NonNull
  public final TextView tvProtocol;

  @NonNull
  public final TextView btnUpload;

  /**
   * Only bind calls this; most parameters are TextViews passed by position, so the argument order
   * in bind must follow this parameter order.
   */
  private ActivityUploadPicBinding(@NonNull ScrollView rootView, @NonNull ImageView ivBack, @NonNull ImageView ivPreview, @NonNull EditText etKeyword, @NonNull TextView tvKeywordCount, @NonNull TextView btnSelectCategory, @NonNull TextView tvCategory, @NonNull TextView btnContact, @NonNull TextView tvContact, @NonNull ImageView ivProtocolCheck, @NonNull TextView tvProtocol, @NonNull TextView btnUpload) {
    this.rootView = rootView;
    this.ivBack = ivBack;
    this.ivPreview = ivPreview;
    this.etKeyword = etKeyword;
    this.tvKeywordCount = tvKeywordCount;
    this.btnSelectCategory = btnSelectCategory;
    this.tvCategory = tvCategory;
    this.btnContact = btnContact;
    this.tvContact = tvContact;
    this.ivProtocolCheck = ivProtocolCheck;
    this.tvProtocol = tvProtocol;
    this.btnUpload = btnUpload;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityUploadPicBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates with attachToRoot false so that bind always gets the layout's root; attaching is done
   * afterwards by addView, which throws NullPointerException if attachToParent is true and parent
   * is null.
   */
  @NonNull
  public static ActivityUploadPicBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_upload_pic, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Throws NullPointerException for the first absent id, or ClassCastException if rootView is not
   * a ScrollView.
   */
  @NonNull
  public static ActivityUploadPicBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // A failed lookup breaks out of this block while id still holds the id it looked for.
    missingId: {
      // Ids here are snake_case while fields are camelCase, so the error message uses the resource
      // name: a missing iv_back shows as iv_back, not ivBack.
      id = R.id.iv_back;
      ImageView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.iv_preview;
      ImageView ivPreview = ViewBindings.findChildViewById(rootView, id);
      if (ivPreview == null) {
        break missingId;
      }

      // Cast to EditText at assignment; a plain TextView under this id would throw
      // ClassCastException rather than break.
      id = R.id.et_keyword;
      EditText etKeyword = ViewBindings.findChildViewById(rootView, id);
      if (etKeyword == null) {
        break missingId;
      }

      id = R.id.tv_keyword_count;
      TextView tvKeywordCount = ViewBindings.findChildViewById(rootView, id);
      if (tvKeywordCount == null) {
        break missingId;
      }

      id = R.id.btn_select_category;
      TextView btnSelectCategory = ViewBindings.findChildViewById(rootView, id);
      if (btnSelectCategory == null) {
        break missingId;
      }

      id = R.id.tv_category;
      TextView tvCategory = ViewBindings.findChildViewById(rootView, id);
      if (tvCategory == null) {
        break missingId;
      }

      id = R.id.btn_contact;
      TextView btnContact = ViewBindings.findChildViewById(rootView, id);
      if (btnContact == null) {
        break missingId;
      }

      id = R.id.tv_contact;
      TextView tvContact = ViewBindings.findChildViewById(rootView, id);
      if (tvContact == null) {
        break missingId;
      }

      id = R.id.iv_protocol_check;
      ImageView ivProtocolCheck = ViewBindings.findChildViewById(rootView, id);
      if (ivProtocolCheck == null) {
        break missingId;
      }

      id = R.id.tv_protocol;
      TextView tvProtocol = ViewBindings.findChildViewById(rootView, id);
      if (tvProtocol == null) {
        break missingId;
      }

      id = R.id.btn_upload;
      TextView btnUpload = ViewBindings.findChildViewById(rootView, id);
      if (btnUpload == null) {
        break missingId;
      }

      // Reached only when all eleven lookups returned a view.
      return new ActivityUploadPicBinding((ScrollView) rootView, ivBack, ivPreview, etKeyword, tvKeywordCount, btnSelectCategory, tvCategory, btnContact, tvContact, ivProtocolCheck, tvProtocol, btnUpload);
    }
    // Example: if every view up to tv_protocol is found and btn_upload is not, id is
    // R.id.btn_upload and the message names btn_upload.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
