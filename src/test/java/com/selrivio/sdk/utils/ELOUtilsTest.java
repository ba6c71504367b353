package com.selrivio.sdk.utils;

import com.selrivio.sdk.entity.SDKGameResult;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class ELOUtilsTest {

    @Test
    public void ratingMovesByTheDevelopmentCoefficientOfThePlayer() {
        // equal ratings: half the coefficient for a win
        assertEquals(1220, ELOUtils.calculateUpdatedELO(1200, 1200, 0, SDKGameResult.WIN, 1200));
        assertEquals(1210, ELOUtils.calculateUpdatedELO(1200, 1250, 30, SDKGameResult.WIN, 1200));
        assertEquals(2405, ELOUtils.calculateUpdatedELO(2400, 2400, 30, SDKGameResult.WIN, 2400));
        assertEquals(1200, ELOUtils.calculateUpdatedELO(1200, 1200, 40, SDKGameResult.DRAW, 1200));
    }
}
