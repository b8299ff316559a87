/*
 * Part of the API stand-in (see ApiServer): every area's paths, registered at start.
 */
package com.lorridor.server;

class Routes {
    static void register(ApiServer s) {
        CategoryApi.register(s);
        GoodsApi.register(s);
        ItemApi.register(s);
        BrandApi.register(s);
        AccountApi.register(s);
        FeedApi.register(s);
        FeedDetailApi.register(s);
        CommentApi.register(s);
        MessageApi.register(s);
        TopicApi.register(s);
        MineApi.register(s);
    }
}
