package com.brightcove.mobile.mediaapi.model.enums;

import java.util.EnumSet;

/**
 * Stand-in for the Brightcove media API's video fields (see ReadAPI): the fields a read request asks for, each with
 * its name in the request.
 */
public enum VideoFieldEnum {
    ID("id"), NAME("name"), RENDITIONS("renditions"), FLVURL("FLVURL");

    private final String fieldName;

    VideoFieldEnum(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getFieldName() {
        return fieldName;
    }

    public static EnumSet<VideoFieldEnum> createEmptyEnumSet() {
        return EnumSet.noneOf(VideoFieldEnum.class);
    }
}
