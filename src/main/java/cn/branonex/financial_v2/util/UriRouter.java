/*
 * Resolves an app link to a courier module by its host and lets that module claim the link.
 * Otherwise it starts the module action named by the first path segment, with the query parameters
 * as string extras. Every exit returns whether the link was handled.
 */
package cn.branonex.financial_v2.util;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;

import com.dratetia.support.courier.CourierManager;
import com.dratetia.support.courier.CourierRouter;
import com.dratetia.support.courier.RouteRequest;
import com.dratetia.support.courier.base.CourierModule;

import java.util.List;

/**
 * Opens the app's own links (any scheme, "module/action?extras", e.g. "app-scheme://login/main") on
 * their screens through the courier: the module named by the host gets the link first
 * (handleScheme), else its action named by the first path segment is started with the query as
 * extras. Returns false for a link no module knows, so the caller can open it elsewhere.
 */
public class UriRouter {

    public static boolean route(Activity activity, Uri uri) {
        // A null activity or uri, or a link without a host, cannot be routed and is reported as
        // unhandled.
        if (activity == null || uri == null || uri.getHost() == null) {
            return false;
        }
        String moduleName = uri.getHost();
        CourierModule module = CourierManager.getInstance().getModule(moduleName);
        if (module == null) {
            return false;
        }
        // When handleScheme returns true, no action lookup or extras building is done.
        if (module.handleScheme(activity, uri)) {
            return true;
        }
        List<String> segments = uri.getPathSegments();
        if (segments.isEmpty()) {
            return false;
        }
        Bundle extras = new Bundle();
        // Every value goes in as a string; for "?id=3&id=4", getQueryParameter keeps only the
        // first value, "3".
        for (String name : uri.getQueryParameterNames()) {
            extras.putString(name, uri.getQueryParameter(name));
        }
        // The action is checked before a request is built, so the caller gets false and can fall
        // back when the module has no such action.
        if (!CourierManager.getInstance().hasAction(moduleName, segments.get(0), activity, extras)) {
            return false;
        }
        RouteRequest request = new RouteRequest.Builder()
                .module(moduleName)
                .action(segments.get(0))
                .extras(extras)
                .build();
        CourierRouter.getInstance().start(activity, request);
        return true;
    }
}
