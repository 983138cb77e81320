/*
 * Reports a production load: once at its start, then with code and productions.
 */
package app.listener;

import app.model.Production;

import java.util.List;

public interface ProductionLoadListener {
    void onLoadStarted();

    void onLoadFinished(String code, List<Production> productions);
}
