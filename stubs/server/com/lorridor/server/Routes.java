/*
 * Part of the API stand-in (see ApiServer): every area's paths, registered at start.
 */
package com.lorridor.server;

class Routes {
    static void register(ApiServer s) {
        CategoryApi.register(s);
    }
}
