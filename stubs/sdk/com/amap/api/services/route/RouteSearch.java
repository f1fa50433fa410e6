// Stand-in for the AMap SDK's route search service: not rebuilt here; the app only declares a field
// of the nested FromAndTo type.
package com.amap.api.services.route;

public class RouteSearch {
    public static class FromAndTo {
    }
}
