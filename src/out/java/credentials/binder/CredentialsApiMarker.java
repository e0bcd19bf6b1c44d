/*
 * An empty final class implementing api.CredentialsApi, with no members.
 */
package credentials.binder;

public final class CredentialsApiMarker implements api.CredentialsApi
{
}
