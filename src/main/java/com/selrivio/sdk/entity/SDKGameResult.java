package com.selrivio.sdk.entity;

import java.util.HashMap;
import java.util.Map;

public enum SDKGameResult {
    WIN(1),
    LOSE(2),
    DRAW(3);

    private final int id;

    SDKGameResult(int id) {
        this.id = id;
    }

    public int id() {
        return id;
    }

    private static final Map<Integer, SDKGameResult> results = new HashMap<>();

    static {
        for (SDKGameResult r : SDKGameResult.values()) {
            results.put(r.id, r);
        }
    }

    public static SDKGameResult valueOf(int id) {
        return results.get(id);
    }
}
