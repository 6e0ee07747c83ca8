/*
 * Turns one suggested-business object from the server JSON into a mutable holder whose fields are
 * never null, then chooses the text to display from fallback fields. fromJson accepts alternate
 * keys, trims strings through clean, and clamps every count and the score at zero. displayName and
 * displayCategory each return the first non-empty field in a fixed order. Parsing never sets
 * actionLoading, so it always starts as false.
 */
package com.example.myapplication;

import org.json.JSONObject;

public class FollowSuggestion {
    public int businessId = 0;
    public String businessName = "";
    public String title = "";
    public String logoUrl = "";
    public String categoryTitle = "";
    public String categoryPath = "";
    public String city = "";
    public String province = "";
    public String reason = "";
    public String reasonType = "";
    public int distanceMeters = 0;
    public int followerCount = 0;
    public int mutualFollowCount = 0;
    public double recommendationScore = 0;
    public boolean actionLoading = false;

    /**
     * A null object yields an item with businessId 0, which load in the repository then drops
     * because it keeps only positive ids.
     */
    public static FollowSuggestion fromJson(JSONObject object) {
        FollowSuggestion item = new FollowSuggestion();
        if (object == null) return item;
        // The nested optInt lets "business_id" win; when that key is absent or not numeric, "id"
        // is tried, then 0.
        item.businessId = object.optInt("business_id", object.optInt("id", 0));
        item.businessName = clean(object.optString("business_name", ""));
        item.title = clean(object.optString("title", ""));
        item.logoUrl = clean(object.optString("logo_url", object.optString("logo", "")));
        item.categoryTitle = clean(object.optString("category_title", ""));
        item.categoryPath = clean(object.optString("category_path", ""));
        item.city = clean(object.optString("city", ""));
        item.province = clean(object.optString("province", ""));
        item.reason = clean(object.optString("reason", ""));
        item.reasonType = clean(object.optString("reason_type", ""));
        // A negative server value such as -5 becomes 0, so later distance text never shows a
        // negative number.
        item.distanceMeters = Math.max(0, object.optInt("distance_m", 0));
        item.followerCount = Math.max(0, object.optInt("follower_count", object.optInt("followers_count", 0)));
        item.mutualFollowCount = Math.max(0, object.optInt("mutual_follow_count", 0));
        item.recommendationScore = Math.max(0d, object.optDouble("recommendation_score", 0));
        return item;
    }

    public String displayName() {
        if (!businessName.isEmpty()) return businessName;
        if (!title.isEmpty()) return title;
        // This fixed label is returned only when businessName and title are both empty.
        return "کسب‌وکار";
    }

    public String displayCategory() {
        if (!categoryTitle.isEmpty()) return categoryTitle;
        if (!categoryPath.isEmpty()) return categoryPath;
        if (!city.isEmpty()) return city;
        // The province may itself be empty, so the result can be "" when all four fields are
        // blank.
        return province;
    }

    private static String clean(String value) {
        // optString renders a JSON null as the text "null"; for example " NULL " trims to "NULL",
        // matches without regard to case, and becomes "".
        if (value == null || "null".equalsIgnoreCase(value.trim())) return "";
        return value.trim();
    }
}
