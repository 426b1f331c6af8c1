/*
 * fromStageCode maps by constant name, so each StageCode name must match a name here; an unknown
 * name makes valueOf throw IllegalArgumentException. getStage gives 1 to 5, with PLATINUM as 5.
 */
package com.ixvano.android.dpointsdk.stage;

import com.ixvano.android.dpointsdk.datamodel.pointInfo.normal.CommonStageInfo;

/**
 * The member's d-point stage (1 to 4, then platinum) as shown on the card.
 */
public enum StageCodeValue {
    FIRST(1),
    SECOND(2),
    THIRD(3),
    FORTH(4),
    PLATINUM(5);

    private final int stage;

    StageCodeValue(int stage) {
        this.stage = stage;
    }

    public int getStage() {
        return stage;
    }

    public static StageCodeValue fromStageCode(CommonStageInfo.StageCode code) {
        return valueOf(code.name());
    }
}
