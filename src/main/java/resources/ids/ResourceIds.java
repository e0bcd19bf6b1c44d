/*
 * Exposes two layout resource IDs as constants for other code to reference.
 */
package resources.ids;

import com.dalvifen.fadi.easyaccounting.R;

public abstract class ResourceIds {

    public static final int layoutPrimary   = R.layout.l_activity_main;
    public static final int layoutSecondary = R.layout.l_activity_splash;

}
