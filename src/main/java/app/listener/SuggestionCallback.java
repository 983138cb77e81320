/*
 * Reports a suggestion request: once at its start, then with its result text.
 */
package app.listener;

public interface SuggestionCallback {
    void onLoadStarted();

    void onLoadFinished(String result);
}
