// Stand-in for fairy.easy.httpmodel (network diagnosis library, not served here): what the HTTP
// check fetches a URL with; the app supplies one (OkHttpUrlLoader).
package fairy.easy.httpmodel.model

interface ModelLoader {
    /** Requests [url] and returns the HTTP status code; throws on a network failure. */
    fun load(url: String): Int
}
