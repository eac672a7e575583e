package config

/** The backend's base URL, read from a system property on every request ("" when unset). */
class ApiConfig(private val property: String) {
    val baseUrl: String get() = System.getProperty(property).orEmpty().trimEnd('/')

    companion object {
        @JvmField val DEFAULT = ApiConfig("mywellness.api.baseUrl")
    }
}
