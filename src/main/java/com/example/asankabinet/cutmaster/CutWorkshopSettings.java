/*
 * Stores the kerf and four trim margins per module and owner type in one private SharedPreferences
 * file. Each key is a namespace prefix plus a fixed suffix. load and save use the same file and
 * suffixes, so saved values are read back. Missing keys fall back to a 4 mm kerf and zero trims.
 */
package com.example.asankabinet.cutmaster;

import android.content.Context;
import android.content.SharedPreferences;

import com.example.asankabinet.cutmaster.model.SheetSpec;

public final class CutWorkshopSettings {
    private CutWorkshopSettings() {
    }

    /**
     * The length prefix keeps namespaces apart when names contain colons. Module "a:b" with owner
     * "c" gives "3:a:b:c:", but module "a" with owner "b:c" gives "1:a:b:c:". A null module is
     * stored as "0::" plus the owner.
     */
    private static String key(String module, String owner) {
        String safeModule = module == null ? "" : module;
        return safeModule.length() + ":" + safeModule + ":" + owner + ":";
    }

    public static void load(Context context, String module, String ownerType, SheetSpec target) {
        SharedPreferences preferences = context.getSharedPreferences("cut_workshop_v1", Context.MODE_PRIVATE);
        String namespace = key(module, ownerType);
        target.kerfMm = preferences.getInt(namespace + "kerf", 4);
        target.trimTopMm = preferences.getInt(namespace + "top", 0);
        target.trimBottomMm = preferences.getInt(namespace + "bottom", 0);
        target.trimLeftMm = preferences.getInt(namespace + "left", 0);
        target.trimRightMm = preferences.getInt(namespace + "right", 0);
    }

    public static void save(Context context, String module, String ownerType, SheetSpec source) {
        String namespace = key(module, ownerType);
        // apply writes to disk in the background, but the in-memory values change at once, so a
        // following load sees them.
        context.getSharedPreferences("cut_workshop_v1", Context.MODE_PRIVATE).edit()
                .putInt(namespace + "kerf", source.kerfMm)
                .putInt(namespace + "top", source.trimTopMm)
                .putInt(namespace + "bottom", source.trimBottomMm)
                .putInt(namespace + "left", source.trimLeftMm)
                .putInt(namespace + "right", source.trimRightMm)
                .apply();
    }
}
