package app.res;

import com.dalvifen.fadi.easyaccounting.R;

/**
 * Holds one constant, the id of the authentication_exception_client_error string resource.
 */
public abstract class ResourceIds {
    public static final int stringResId = R.string.authentication_exception_client_error;
}
