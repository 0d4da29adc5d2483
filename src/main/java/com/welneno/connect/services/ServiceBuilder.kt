/*
 * Creates Retrofit service proxies for a base URL taken from a JVM system property, with a
 * built-in default. They share an OkHttp client whose TLS trust anchors come only from one
 * embedded certificate. Object initialization runs getSSLConfig first, then builds the client and
 * then Retrofit, so any failure in those steps surfaces the first time the object is touched.
 * Every buildService call reuses that one Retrofit instance, and relative endpoint paths are
 * appended to the base URL's path.
 */
package com.welneno.connect.services

import java.io.ByteArrayInputStream
import java.nio.charset.Charset
import java.security.KeyStore
import java.security.cert.Certificate
import java.security.cert.CertificateFactory
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManagerFactory
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object ServiceBuilder {

    /**
     * An override that has a path must end with a slash; otherwise Retrofit.Builder.baseUrl throws
     * while the object is being initialized.
     */
    private val URL = System.getProperty("welneno.api.url", "https://api.matrimony-connect.example:8443/ConnectPartnersMobileAPIV131/connect/mobile/matrimony/")

    // okhttp
    private val okHttp = OkHttpClient.Builder()
        .sslSocketFactory(getSSLConfig().socketFactory)
        .hostnameVerifier { _, _ -> true }

    // builder
    private val builder = Retrofit.Builder()
        .baseUrl(URL)
        .addConverterFactory(GsonConverterFactory.create())
        .client(okHttp.build())

    // builds
    private val retrofit = builder.build()

    fun <T> buildService(serviceType: Class<T>) : T{
        return retrofit.create(serviceType)
    }
    /**
     * Builds a TLS context whose trust store holds only the embedded certificate, so a server
     * chain is accepted only if it leads to that certificate. Any parse or setup exception
     * propagates out of object initialization.
     */
    private fun getSSLConfig(): SSLContext {
        val CERT = "-----BEGIN CERTIFICATE-----\n" +
                "MIIDeTCCAmGgAwIBAgIEcQyPfDANBgkqhkiG9w0BAQsFADBtMQswCQYDVQQGEwJJ\n" +
                "TjESMBAGA1UECBMJdGFtaWxuYWR1MRAwDgYDVQQHEwdjaGVubmFpMQ8wDQYDVQQK\n" +
                "EwZuaWxlaW4xFjAUBgNVBAsTDW5pbGVpbmNvbm5lY3QxDzANBgNVBAMTBnZlbmth\n" +
                "dDAeFw0yMDAxMjgxNjMzNDBaFw0zMDAxMjUxNjMzNDBaMG0xCzAJBgNVBAYTAklO\n" +
                "MRIwEAYDVQQIEwl0YW1pbG5hZHUxEDAOBgNVBAcTB2NoZW5uYWkxDzANBgNVBAoT\n" +
                "Bm5pbGVpbjEWMBQGA1UECxMNbmlsZWluY29ubmVjdDEPMA0GA1UEAxMGdmVua2F0\n" +
                "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAuQUZHpQLwrX/30weT3Y4\n" +
                "7sGZMeZGFhSw87ldSk8RLYj/qPLtw3hepGqR0jsJt7kZOxW8RwEdEks/0QU8qbi1\n" +
                "8GAxYaqelE1e5mv3vaPDtW3xKfOai+L/+wjkwm0srWU1WYh/rmCSl61DxJPMYxS6\n" +
                "x69DkcjBunwOr+ePJPv78X55D0ulMf5DPihJOXugzsOGwHp/NPtOxGouYCqu5bYB\n" +
                "5Ce+z3Zb79W6M5qw4fMvqs/2KRWD7dsh36Pjj3SFkVzkxP/3/OKydVSuwgD3AUxq\n" +
                "GYEvSEk12qdrwYgDkaMNphhh3ZdTlD+ngaVQ8lHlUzw6BvUjsi5H4MA0D72KWGPe\n" +
                "3QIDAQABoyEwHzAdBgNVHQ4EFgQUFtxscvWjXcFRI/2G34f4cVNsvOcwDQYJKoZI\n" +
                "hvcNAQELBQADggEBALFyOLRPN2B59QGO1DySqE6mitrQZ+LwfWRdjEWtUWrP7p9p\n" +
                "eEhqBFgfDF9Ih11QHnsp8sVbzrBjxvPCDVerL08NusYub/P8GzxbSbiXUyvOXhSP\n" +
                "9PfrzvrBUIDgY9di/V2xIljPtHw4CKhu+BiFksRUsUdPI3RQifAPnbaINKHUSzFn\n" +
                "6j1kAm29iM+6gI3JqNVdvcE24AsdZIPeZeEEFC4c3aO4APSv75Woq9Pbvw/8nhSG\n" +
                "AdTVUg14XJWsznn9e4tnbS37ZVxtWbPy+PxMIMCMOv4BFd8WGnLjC+z6Ml+wRPUP\n" +
                "sgwrc1pw+AWA9LmDT0MbVcsVVB3IvIP3imDItvg=\n" +
                "-----END CERTIFICATE-----"
        // generateCertificate accepts the PEM text including its BEGIN and END lines; a malformed
        // block throws CertificateException.
        val cf = CertificateFactory.getInstance("X.509")
        val caInput = ByteArrayInputStream(CERT.toByteArray(Charset.forName("utf-8")))
        val ca: Certificate = cf.generateCertificate(caInput)

        // Create a KeyStore containing our trusted CAs
        val keyStoreType = KeyStore.getDefaultType()
        val keyStore = KeyStore.getInstance(keyStoreType)
        // Loading with a null stream creates an empty in-memory keystore; without this call,
        // setCertificateEntry throws KeyStoreException.
        keyStore.load(null, null)
        keyStore.setCertificateEntry("nileinalias", ca)

        // Create a TrustManager that trusts the CAs in our KeyStore
        val tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm()
        val tmf = TrustManagerFactory.getInstance(tmfAlgorithm)
        tmf.init(keyStore)

        // Create an SSLContext that uses our TrustManager
        val sslContext = SSLContext.getInstance("TLS")
        // Null key managers mean no client certificate is offered, and a null SecureRandom lets
        // the provider choose its own source.
        sslContext.init(null, tmf.trustManagers, null)
        return sslContext
    }
}
