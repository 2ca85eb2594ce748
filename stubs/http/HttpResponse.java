/* Stand-in for an outside HTTP library that is not served: real GET requests, handed on to HttpURLConnection. */
package http;

public class HttpResponse {
    public final int code;
    public final Body body;

    public HttpResponse(int code, String text) {
        this.code = code;
        this.body = new Body(text);
    }

    public static class Body {
        private final String text;

        Body(String text) {
            this.text = text;
        }

        public String string() {
            return text;
        }
    }
}
