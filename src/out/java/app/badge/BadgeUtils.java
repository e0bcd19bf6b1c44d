/*
 * Attaches a BadgeDrawable to an anchor view or detaches it, and converts badges to and from saved
 * states. attachBadge sizes the badge to the anchor's drawing rect, then hosts it as the custom
 * parent's foreground or in the anchor's overlay. detachBadge undoes whichever host
 * getCustomBadgeParent indicates. saveBadges and restoreBadges mirror each other and keep every
 * integer key.
 */
package app.badge;

import android.content.Context;
import android.graphics.Rect;
import android.util.SparseArray;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.material.internal.ParcelableSparseArray;

public abstract class BadgeUtils {

  public static final boolean debugMode = false;

  /**
   * The custom parent is checked only after updateAnchor has received customBadgeParent.
   */
  public static void attachBadge(BadgeDrawable badgeDrawable, View anchor, FrameLayout customBadgeParent) {
    updateBadgeBounds(badgeDrawable, anchor, customBadgeParent);
    if (badgeDrawable.getCustomBadgeParent() != null) {
      badgeDrawable.getCustomBadgeParent().setForeground(badgeDrawable);
    } else {
      if (debugMode) {
        throw new IllegalArgumentException("Trying to reference null customBadgeParent");
      }
      anchor.getOverlay().add(badgeDrawable);
    }
  }

  /**
   * Each stored value must be a non-null BadgeState.SavedState. A null value throws
   * IllegalArgumentException, and another type fails the cast.
   */
  public static SparseArray<BadgeDrawable> restoreBadges(Context context, ParcelableSparseArray savedBadges) {
    SparseArray<BadgeDrawable> badges = new SparseArray<>(savedBadges.size());
    for (int i = 0; i < savedBadges.size(); i++) {
      int key = savedBadges.keyAt(i);
      BadgeState.SavedState savedState = (BadgeState.SavedState) savedBadges.valueAt(i);
      if (savedState == null) {
        throw new IllegalArgumentException("BadgeDrawable's savedState cannot be null");
      }
      BadgeDrawable badge = BadgeDrawable.createFromSavedState(context, savedState);
      badges.put(key, badge);
    }
    return badges;
  }

  public static ParcelableSparseArray saveBadges(SparseArray<BadgeDrawable> badges) {
    ParcelableSparseArray savedBadges = new ParcelableSparseArray();
    for (int i = 0; i < badges.size(); i++) {
      int key = badges.keyAt(i);
      BadgeDrawable badgeDrawable = badges.valueAt(i);
      if (badgeDrawable == null) {
        throw new IllegalArgumentException("badgeDrawable cannot be null");
      }
      savedBadges.put(key, badgeDrawable.getSavedState());
    }
    return savedBadges;
  }

  /**
   * A null badge is ignored; otherwise it is removed from the host that getCustomBadgeParent
   * indicates.
   */
  public static void detachBadge(BadgeDrawable badgeDrawable, View anchor) {
    if (badgeDrawable == null) {
      return;
    }
    if (debugMode || badgeDrawable.getCustomBadgeParent() != null) {
      badgeDrawable.getCustomBadgeParent().setForeground(null);
    } else {
      anchor.getOverlay().remove(badgeDrawable);
    }
  }

  public static void updateBadgeBounds(
      BadgeDrawable badgeDrawable,
      View anchor,
      FrameLayout customBadgeParent) {
    Rect rect = new Rect();
    anchor.getDrawingRect(rect);
    badgeDrawable.setBounds(rect);
    badgeDrawable.updateAnchor(anchor, customBadgeParent);
  }

  /**
   * Casting truncates; for example, centre (10, 20) with half sizes 4.5 and 3 gives left 5, right
   * 14, top 17, bottom 23.
   */
  public static void setRectFromCenter(Rect rect, float centerX, float centerY, float halfW, float halfH) {
    int left = (int) (centerX - halfW);
    int right = (int) (centerX + halfW);
    int top = (int) (centerY - halfH);
    int bottom = (int) (centerY + halfH);
    rect.set(left, top, right, bottom);
  }
}
