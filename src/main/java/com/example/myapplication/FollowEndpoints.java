/*
 * Supplies server URLs for follow status and toggling, notifications, subscriptions, summaries,
 * the follow feed, story lists, several catalog discovery variants, catalog feedback, owner
 * insights and suggestions. Each URL method passes a fixed path under follow/ to ApiConfig.api and
 * returns its result, while topic builds a per-business name locally without a context.
 */
package com.example.myapplication;

import android.content.Context;

public final class FollowEndpoints {
    private FollowEndpoints(){}
    public static String status(Context c){ return ApiConfig.api(c, "follow/status.php"); }
    public static String toggle(Context c){ return ApiConfig.api(c, "follow/toggle.php"); }
    public static String notifications(Context c){ return ApiConfig.api(c, "follow/notifications.php"); }
    public static String subscriptions(Context c){ return ApiConfig.api(c, "follow/subscriptions.php"); }
    public static String summary(Context c){ return ApiConfig.api(c, "follow/summary.php"); }
    public static String feed(Context c){ return ApiConfig.api(c, "follow/feed.php"); }
    public static String storiesList(Context c){ return ApiConfig.api(c, "follow/stories_list.php"); }
    public static String discoverCatalog(Context c){ return ApiConfig.api(c, "follow/discover_catalog.php"); }
    public static String discoverCatalogList(Context c){ return ApiConfig.api(c, "follow/discover_catalog_list.php"); }
    public static String discoverCatalogSmart(Context c){ return ApiConfig.api(c, "follow/discover_catalog_smart.php"); }
    public static String discoverCatalogPersonal(Context c){ return ApiConfig.api(c, "follow/discover_catalog_personal.php"); }
    public static String discoverCatalogRadius(Context c){ return ApiConfig.api(c, "follow/discover_catalog_radius.php"); }
    public static String catalogFeedback(Context c){ return ApiConfig.api(c, "follow/catalog_feedback.php"); }
    public static String catalogOwnerInsights(Context c){ return ApiConfig.api(c, "follow/catalog_owner_insights.php"); }
    public static String ownerSummary(Context c){ return ApiConfig.api(c, "follow/owner_summary.php"); }
    public static String suggestions(Context c){ return ApiConfig.api(c, "follow/suggestions.php"); }
    public static String dismissSuggestion(Context c){ return ApiConfig.api(c, "follow/dismiss_suggestion.php"); }
    /**
     * Negative business IDs are clamped, so topic(-3) and topic(0) both give parvaz_business_0,
     * while topic(42) gives parvaz_business_42.
     */
    public static String topic(int businessId){ return "parvaz_business_" + Math.max(0, businessId); }
}
