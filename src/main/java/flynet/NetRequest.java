/*
 * Holds a request URL, set once at construction and read through getUrl.
 */
package flynet;

public final class NetRequest {
    private String url;

    public NetRequest(String url) {
        this.url = url;
    }

    public final String getUrl() {
        return url;
    }
}
