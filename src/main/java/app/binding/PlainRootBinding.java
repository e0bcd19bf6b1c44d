/*
 * Wraps an inflated layout whose root is a RelativeLayout and exposes that root both through
 * getRoot and as the container field. inflate always inflates detached and adds the view to the
 * parent itself, so bind gets the same view in both cases.
 */
package app.binding;

import app.resources2.StyleIds;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

public final class PlainRootBinding {
  private final RelativeLayout rootView;

  public final RelativeLayout container;

  private PlainRootBinding(RelativeLayout rootView, RelativeLayout container) {
    this.rootView = rootView;
    this.container = container;
  }

  public RelativeLayout getRoot() {
    return rootView;
  }

  public static PlainRootBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(StyleIds.styleBadgeIcon, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static PlainRootBinding bind(View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The container is the root itself, so the layout's top-level view must be a RelativeLayout or
    // this cast throws ClassCastException.
    RelativeLayout container = (RelativeLayout) rootView;

    return new PlainRootBinding((RelativeLayout) rootView, container);
  }
}
