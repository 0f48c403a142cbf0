// Part of the server stand-in (see StandInServer): registers the routes of each area.
package com.zalbetia.standin;

import org.json.JSONException;

final class Routes {

    static void register(StandInServer server) {
        SearchRoutes.register(server);
        PanelRoutes.register(server);
        ServiceRoutes.register(server);
        StoreRoutes.register(server);
        UploadRoutes.register(server);
        // Feedback (FeedbackActivity's form post): kept with the other calls; received() reads it back.
        server.route("/feedback/index.php", new StandInServer.Route() {
            @Override
            public String handle(StandInServer.Call call, StandInServer server) throws JSONException {
                return call.params.containsKey("content") ? StandInServer.ok("") : null;
            }
        });
    }
}
