/*
 * Binds a layout whose FrameLayout root contains a MaterialCardView and a ListView, both required.
 * bind checks the card first and then the list, and throws a NullPointerException naming the first
 * id it cannot find. inflate inflates without attaching, adds the view to the parent only when
 * asked, then binds it.
 */
package app.binding;

import app.resources2.StyleIds;
import app.resources2.ViewIds;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.google.android.material.card.MaterialCardView;

public final class MaterialListCardBinding {
  private final FrameLayout rootView;

  public final MaterialCardView cardView;

  public final ListView listView;

  private MaterialListCardBinding(FrameLayout rootView, MaterialCardView cardView,
      ListView listView) {
    this.rootView = rootView;
    this.cardView = cardView;
    this.listView = listView;
  }

  public FrameLayout getRoot() {
    return rootView;
  }

  public static MaterialListCardBinding bind(View rootView) {
    int id;
    missingId: {
      id = ViewIds.cardView;
      MaterialCardView cardView = rootView.findViewById(id);
      if (cardView == null) {
        break missingId;
      }

      id = ViewIds.listView;
      ListView listView = rootView.findViewById(id);
      if (listView == null) {
        break missingId;
      }

      // The root is cast directly, so the layout's top-level view must be a FrameLayout or a
      // ClassCastException is thrown.
      return new MaterialListCardBinding((FrameLayout) rootView, cardView, listView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  public static MaterialListCardBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(StyleIds.styleBadgeText, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
