/*
 * Connects to the credentials service through ServiceClient. The constructor takes the given
 * options, or the defaults when they are null, and gives them a fresh random session id.
 * getServiceRequestExtras later sends those options as a Bundle, and createServiceInterface wraps
 * the bound IBinder as a CredentialsServiceProxy.
 */
package credentials.binder;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import auth.AuthApi;
import client.ClientSettings;
import client.ServiceClient;

public final class CredentialsClient extends ServiceClient {
    private final AuthApi.CredentialsOptions apiOptions;

    public CredentialsClient(Context context, Looper looper, ClientSettings settings, AuthApi.CredentialsOptions options,
            com.google.android.gms.common.api.d_2.a_2 connectionCallbacks,
            com.google.android.gms.common.api.d_2.b_2 connectionFailedListener) {
        super(context, looper, 68, settings, connectionCallbacks, connectionFailedListener);
        AuthApi.CredentialsOptions.Builder validatedOptionsBuilder = new AuthApi.CredentialsOptions.Builder(options == null ? AuthApi.CredentialsOptions.DEFAULT : options);
        // Each client instance gets its own session id, so two clients built from the same options
        // still differ.
        validatedOptionsBuilder.setSessionId(RandomTokenGenerator.generateToken());
        this.apiOptions = new AuthApi.CredentialsOptions(validatedOptionsBuilder);
    }

    @Override
    protected final String getServiceDescriptor() {
        return "com.google.android.gms.auth.api.credentials.internal.ICredentialsService";
    }

    @Override
    protected final String getStartServiceAction() {
        return "com.google.android.gms.auth.api.credentials.service.START";
    }

    @Override
    public final int getMinApkVersion() {
        return 12800000;
    }

    @Override
    protected final IInterface createServiceInterface(IBinder iBinder) {
        CredentialsServiceProxy proxy;
        // A null binder gives null rather than a proxy.
        if (iBinder == null) {
            proxy = null;
        } else {
            // Prefer the local implementation when the service runs in this process
            IInterface localInterface = iBinder.queryLocalInterface("com.google.android.gms.auth.api.credentials.internal.ICredentialsService");
            proxy = localInterface instanceof CredentialsServiceProxy ? (CredentialsServiceProxy) localInterface : new CredentialsServiceProxy(iBinder);
        }
        return proxy;
    }

    @Override
    protected final Bundle getServiceRequestExtras() {
        // Serializes the options built in the constructor, including their session id.
        return this.apiOptions.toBundle();
    }



}
