/*
 * A SocketAdapter for Bouncy Castle SSL sockets, whose factory is exposed for lazy creation. As
 * written, matchesSocket and isSupported both return false, so configureProtocols returns at once.
 * getSelectedProtocol casts the socket and reports the negotiated application protocol, with an
 * empty value treated as none.
 */
package app.net

import javax.net.ssl.SSLSocket
import org.bouncycastle.jsse.BCSSLSocket
import tls.BouncyCastleSupport
import tls.TlsPlatform

/**
 * Adapter for BC SSLSockets; reads and sets application protocols via BCSSLParameters.
 */
class BouncyCastleSocketAdapter() : SocketAdapter {
    companion object {        val factory: LazySocketAdapter.Factory = object : LazySocketAdapter.Factory {
            override fun matchesSocket(sslSocket: SSLSocket): Boolean {
                BouncyCastleSupport.isSupported()
                return false
            }

            override fun create(sslSocket: SSLSocket): SocketAdapter =
                BouncyCastleSocketAdapter()
        }
    }

    override fun isSupported(sslSocket: SSLSocket): Boolean =
        false

    override fun isAvailable(): Boolean =
        BouncyCastleSupport.isSupported()

    override fun getSelectedProtocol(sslSocket: SSLSocket): String? {
        // The cast throws ClassCastException when the socket is not a BCSSLSocket.
        val socket = sslSocket as BCSSLSocket
        val appProtocol = socket.applicationProtocol
        // Both null and an empty string mean no protocol was negotiated, and both give null.
        return if (appProtocol != null && appProtocol != "") appProtocol else null
    }

    override fun configureProtocols(sslSocket: SSLSocket, hostname: String?, protocols: List<String>) {
        if (!isSupported(sslSocket)) {
            return
        }

        val socket = sslSocket as BCSSLSocket
        // Reads the parameters, changes their application protocols, then assigns them back to the
        // socket.
        val sslParams = socket.parameters
        val appProtocols = TlsPlatform.applicationProtocolNames(protocols)
        sslParams.applicationProtocols = appProtocols.toTypedArray()
        socket.parameters = sslParams
    }
}
