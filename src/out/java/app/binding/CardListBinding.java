/*
 * Binds a layout whose FrameLayout root holds a CardView and a ListView, both required and found
 * by id. bind looks up each view in turn, and the first one missing stops the lookup with a
 * NullPointerException naming its resource. inflate always inflates detached, adds the view to the
 * parent only when asked, then binds it.
 */
package app.binding;

import app.resources2.StyleIds;
import app.resources2.ViewIds;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;

import androidx.cardview.widget.CardView;

public final class CardListBinding {
  private final FrameLayout rootView;

  public final CardView cardView;

  public final ListView listView;

  private CardListBinding(FrameLayout rootView, CardView cardView, ListView listView) {
    this.rootView = rootView;
    this.cardView = cardView;
    this.listView = listView;
  }

  public FrameLayout getRoot() {
    return rootView;
  }

  public static CardListBinding bind(View rootView) {
    int id;
    // The labelled block lets any failed lookup jump straight to the error path while id still
    // holds the id that was not found.
    missingId: {
      id = ViewIds.cardView;
      CardView cardView = rootView.findViewById(id);
      if (cardView == null) {
        break missingId;
      }

      id = ViewIds.listView;
      ListView listView = rootView.findViewById(id);
      if (listView == null) {
        break missingId;
      }

      return new CardListBinding((FrameLayout) rootView, cardView, listView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  public static CardListBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(StyleIds.styleBadgeContainer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
