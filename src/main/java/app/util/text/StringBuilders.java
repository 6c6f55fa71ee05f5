package app.util.text;

public class StringBuilders {
    /**
     * A new builder that already holds the given text.
     */
    public static StringBuilder newBuilder(String text) {
        return new StringBuilder(text);
    }
}
