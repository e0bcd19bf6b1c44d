package session;

import app.permissions.User;

/**
 * Told of the user that was saved, chosen or deleted in a user dialog or list.
 */
public interface UserSaveListener {
    void onUserSaved(User user);
}
