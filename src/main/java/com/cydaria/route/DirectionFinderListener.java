/*
 * Callbacks for DirectionFinder: start before the request, routes on the main thread.
 */
package com.cydaria.route;

import java.util.List;

public interface DirectionFinderListener {
    void onDirectionFinderStart();

    void onDirectionFinderSuccess(List<Route> routes);
}
