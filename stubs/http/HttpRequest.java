/* Stand-in for an outside HTTP library that is not served: real GET requests, handed on to HttpURLConnection. */
package http;

import java.util.LinkedHashMap;
import java.util.Map;

public class HttpRequest {
    public final String url;
    public final Map<String, String> headers;

    private HttpRequest(String url, Map<String, String> headers) {
        this.url = url;
        this.headers = headers;
    }

    public static class RequestBuilder {
        private String url;
        private final Map<String, String> headers = new LinkedHashMap<>();

        public RequestBuilder url(String url) {
            this.url = url;
            return this;
        }

        public RequestBuilder header(String name, String value) {
            headers.put(name, value);
            return this;
        }

        public HttpRequest build() {
            return new HttpRequest(url, headers);
        }
    }
}
