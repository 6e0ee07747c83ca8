/*
 * Holds one business parsed from a JSON object and exposes it to display code through getters.
 * Setters exist only for the like, follower and save counts and the liked, following and saved
 * flags. fromJson is the only filler: it reads each field with a fallback key or a default, trims
 * strings, turns the literal "null" into empty, and clamps counts and scores into range. Field
 * defaults (distance -1, NaN coordinates, plan "basic", reviews enabled) stand for missing data
 * and are what a null input returns.
 */
package com.example.myapplication;

import org.json.JSONObject;

/** Display data for one nearby business. */
public class NearbyBusinessCard {
    private int businessId, likeCount, followerCount, saveCount, ratingCount, trustScore;
    private int verificationScore, searchTrustRankScore;
    /**
     * -1 marks an unknown distance; parsed distances are otherwise never negative.
     */
    private int distanceMeters = -1;
    /**
     * NaN coordinates mean no location, and hasValidCoordinates rejects them.
     */
    private double ratingAvg, latitude = Double.NaN, longitude = Double.NaN, recommendationScore;
    private boolean liked, following, saved, verificationKnown;
    private boolean identityVerified, licenseVerified, enamadVerified, reviewsEnabled = true;
    private String searchTrustState = "unrated", searchTrustLabel = "";
    private String businessName = "", title = "", description = "", logoUrl = "", logoPath = "";
    private String coverUrl = "";
    private String address = "", city = "", province = "", categoryTitle = "", categoryPath = "";
    private String planCode = "basic";
    private String smartReason = "", smartSummary = "";

    public static NearbyBusinessCard fromJson(JSONObject o) {
        NearbyBusinessCard c = new NearbyBusinessCard();
        if (o == null) return c;
        // The id falls back from business_id to id, then to 0.
        c.businessId = o.optInt("business_id", o.optInt("id", 0));
        c.businessName = clean(o.optString("business_name", ""));
        c.title = clean(o.optString("title", ""));
        c.description = clean(o.optString("description", ""));
        c.logoUrl = clean(o.optString("logo_url", ""));
        c.logoPath = clean(o.optString("logo", ""));
        // When logo_url is empty, the raw logo value is copied into logoUrl, so getLogoUrl returns
        // whatever logo held.
        if (c.logoUrl.isEmpty()) c.logoUrl = c.logoPath;
        c.coverUrl = clean(o.optString("cover_url", o.optString("cover_image", "")));
        c.address = clean(o.optString("address", ""));
        c.city = clean(o.optString("city", ""));
        c.province = clean(o.optString("province", ""));
        c.latitude = o.optDouble("latitude", Double.NaN);
        c.longitude = o.optDouble("longitude", Double.NaN);
        c.categoryTitle = clean(o.optString("category_title", ""));
        c.categoryPath = clean(o.optString("category_path", ""));
        c.planCode = clean(o.optString("plan_code", "basic"));
        // An empty or literal "null" plan_code falls back to basic, because clean would otherwise
        // leave it empty.
        if (c.planCode.isEmpty()) c.planCode = "basic";
        JSONObject badges = o.optJSONObject("verification_badges");
        // Without a verification_badges object, all four badge flags stay false. Each flag is true
        // only when its value reads as 1.
        if (badges != null) {
            c.verificationKnown = badges.optInt("known", 0) == 1;
            c.identityVerified = badges.optInt("identity", 0) == 1;
            c.licenseVerified = badges.optInt("license", 0) == 1;
            c.enamadVerified = badges.optInt("enamad", 0) == 1;
        }
        // isNull is true both for a missing key and for a JSON null, giving -1. Any other value is
        // floored at 0, so an unreadable value becomes 0 rather than unknown.
        c.distanceMeters = o.isNull("distance_m") ? -1 : Math.max(0, o.optInt("distance_m", -1));
        // Each count accepts a plural or a singular key, the plural taking precedence, and is
        // never below zero.
        c.likeCount = Math.max(0, o.optInt("likes_count", o.optInt("like_count", 0)));
        c.followerCount = Math.max(0, o.optInt("followers_count", o.optInt("follower_count", 0)));
        c.saveCount = Math.max(0, o.optInt("saves_count", o.optInt("save_count", 0)));
        // The average rating reads rating_avg, else rating_average, and is clamped to 0..5; for
        // example, 5.4 becomes 5.0.
        c.ratingAvg = Math.max(0.0, Math.min(5.0, o.optDouble(
                "rating_avg", o.optDouble("rating_average", 0.0))));
        c.ratingCount = Math.max(0, o.optInt("rating_count", o.optInt("reviews_count", 0)));
        // Reviews count as enabled unless reviews_enabled is present with a value other than 1.
        c.reviewsEnabled = o.optInt("reviews_enabled", 1) == 1;
        // trust_score and search_trust_rank_score are clamped to 0..100, while verification_score
        // is only floored at 0.
        c.trustScore = Math.max(0, Math.min(100, o.optInt("trust_score", 0)));
        c.verificationScore = Math.max(0, o.optInt("verification_score", 0));
        c.searchTrustRankScore = Math.max(0,
                Math.min(100, o.optInt("search_trust_rank_score", 0)));
        c.searchTrustState = clean(o.optString("search_trust_state", "unrated"));
        c.searchTrustLabel = clean(o.optString("search_trust_label", ""));
        c.smartReason = clean(o.optString("smart_reason", ""));
        c.smartSummary = clean(o.optString("smart_summary", ""));
        // recommendation_score is clamped to 0.0..100.0.
        c.recommendationScore = Math.max(
                0.0, Math.min(100.0, o.optDouble("recommendation_score", 0.0)));
        // The user-state flags are set only when the value reads as the integer 1.
        c.liked = o.optInt("is_liked", 0) == 1;
        c.following = o.optInt("is_following", 0) == 1;
        c.saved = o.optInt("is_saved", 0) == 1;
        return c;
    }

    /**
     * Trims the value and maps null, or the word "null" in any letter case, to an empty string;
     * for example, " NULL " becomes "".
     */
    private static String clean(String value) {
        return value == null || "null".equalsIgnoreCase(value.trim())
                ? "" : value.trim();
    }

    public int getBusinessId() { return businessId; }
    public String getBusinessName() { return businessName; }
    public String getTitle() { return title; }
    public String getDescription() { return description; }
    public String getLogoUrl() { return logoUrl; }
    public String getLogoPath() { return logoPath; }
    public String getCoverUrl() { return coverUrl; }
    public String getAddress() { return address; }
    public String getCity() { return city; }
    public String getProvince() { return province; }
    public double getLatitude() { return latitude; }
    public double getLongitude() { return longitude; }
    /**
     * Coordinates count only when both are finite, latitude is within ±90, longitude is within
     * ±180, and they are not both exactly zero, so the point 0,0 is treated as missing.
     */
    public boolean hasValidCoordinates() {
        return Double.isFinite(latitude) && Double.isFinite(longitude)
                && (latitude != 0.0 || longitude != 0.0)
                && latitude >= -90.0 && latitude <= 90.0
                && longitude >= -180.0 && longitude <= 180.0;
    }
    public String getCategoryTitle() { return categoryTitle; }
    public String getCategoryPath() { return categoryPath; }
    public boolean isVerificationKnown() { return verificationKnown; }
    public boolean isIdentityVerified() { return identityVerified; }
    public boolean isLicenseVerified() { return licenseVerified; }
    public boolean isEnamadVerified() { return enamadVerified; }
    public String getPlanCode() { return planCode; }
    public int getDistanceMeters() { return distanceMeters; }
    public int getLikeCount() { return likeCount; }
    /**
     * Count setters floor at zero, as fromJson does, so a decrement below zero stays 0.
     */
    public void setLikeCount(int value) { likeCount = Math.max(0, value); }
    public int getFollowerCount() { return followerCount; }
    public void setFollowerCount(int value) { followerCount = Math.max(0, value); }
    public boolean isFollowing() { return following; }
    public void setFollowing(boolean value) { following = value; }
    public int getSaveCount() { return saveCount; }
    public double getRatingAvg() { return ratingAvg; }
    public int getRatingCount() { return ratingCount; }
    public boolean isReviewsEnabled() { return reviewsEnabled; }
    public int getTrustScore() { return trustScore; }
    public int getVerificationScore() { return verificationScore; }
    /** Search trust rank score clamped to 0-100. */
    public int getSearchTrustRankScore() { return searchTrustRankScore; }
    public String getSearchTrustState() { return searchTrustState; }
    public String getSearchTrustLabel() { return searchTrustLabel; }
    public void setSaveCount(int value) { saveCount = Math.max(0, value); }
    public String getSmartReason() { return smartReason; }
    public String getSmartSummary() { return smartSummary; }
    public double getRecommendationScore() { return recommendationScore; }
    public boolean isLiked() { return liked; }
    public void setLiked(boolean value) { liked = value; }
    public boolean isSaved() { return saved; }
    public void setSaved(boolean value) { saved = value; }
}
