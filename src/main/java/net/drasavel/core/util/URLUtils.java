/*
 * Sends URL-encoded form POSTs through one shared HttpClient, with a 10-second connect limit and a
 * 30-second request limit. It returns the body text. I/O failures and interrupts come back as text
 * starting with "Error: " rather than as exceptions.
 */
package net.drasavel.core.util;

import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.StringJoiner;

public final class URLUtils {
    private static final HttpClient client = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(10)).build();

    private URLUtils() {
    }

    /**
     * Posts the (name, value) pairs as a form and returns the response body; on failure, the
     * error's text.
     */
    public static String postRequest(String url, String... keyValuePairs) {
        StringJoiner form = new StringJoiner("&");
        // Pairs are read two at a time, and an odd trailing key is dropped. Example: (a, 1, b)
        // sends only a=1.
        for (int i = 0; i + 1 < keyValuePairs.length; i += 2) {
            // String.valueOf turns a null value into the text null before encoding.
            form.add(URLEncoder.encode(keyValuePairs[i], StandardCharsets.UTF_8) + "="
                    + URLEncoder.encode(String.valueOf(keyValuePairs[i + 1]), StandardCharsets.UTF_8));
        }
        HttpRequest request = HttpRequest.newBuilder(URI.create(url))
                .timeout(Duration.ofSeconds(30))
                .header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString(form.toString()))
                .build();
        try {
            return client.send(request, HttpResponse.BodyHandlers.ofString()).body();
        } catch (IOException e) {
            return "Error: " + e;
        } catch (InterruptedException e) {
            // Catching the exception cleared the interrupt flag, so this sets it again and callers
            // can still see the interruption.
            Thread.currentThread().interrupt();
            return "Error: " + e;
        }
    }
}
