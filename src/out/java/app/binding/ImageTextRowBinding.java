/*
 * Binds a row layout whose LinearLayout root holds an image view and a text view, both required
 * and found by id, and exposes the root again as the content field. A missing view makes bind
 * throw a NullPointerException naming its resource. inflate inflates detached, adds the view to
 * the parent only when attachToParent is true, then binds it.
 */
package app.binding;

import app.resources2.StyleIds;
import app.resources2.ViewIds;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

public final class ImageTextRowBinding {
  private final LinearLayout rootView;

  public final AppCompatImageView imageView;

  public final LinearLayout content;

  public final AppCompatTextView textView;

  private ImageTextRowBinding(LinearLayout rootView, AppCompatImageView imageView,
      LinearLayout content, AppCompatTextView textView) {
    this.rootView = rootView;
    this.imageView = imageView;
    this.content = content;
    this.textView = textView;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static ImageTextRowBinding bind(View rootView) {
    int id;
    missingId: {
      id = ViewIds.imageView;
      AppCompatImageView imageView = rootView.findViewById(id);
      if (imageView == null) {
        break missingId;
      }

      // content needs no lookup: it is the root cast to LinearLayout, so it is always the same
      // object that getRoot returns.
      LinearLayout content = (LinearLayout) rootView;

      id = ViewIds.textView;
      AppCompatTextView textView = rootView.findViewById(id);
      if (textView == null) {
        break missingId;
      }

      return new ImageTextRowBinding((LinearLayout) rootView, imageView, content, textView);
    }
    // id holds whichever lookup failed; for example, if only the text view is absent, its id is
    // turned into the resource name used in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  public static ImageTextRowBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(StyleIds.styleBadge, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
