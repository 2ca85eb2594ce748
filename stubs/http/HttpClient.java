/* Stand-in for an outside HTTP library that is not served: real GET requests, handed on to HttpURLConnection. */
package http;

import connection.HttpCall;

public class HttpClient {
    public HttpCall execute(HttpRequest request) {
        return new HttpCall(request);
    }
}
