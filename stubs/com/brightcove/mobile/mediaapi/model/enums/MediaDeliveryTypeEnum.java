package com.brightcove.mobile.mediaapi.model.enums;

/**
 * Stand-in for the Brightcove media API's delivery types (see ReadAPI): how the renditions' URLs are delivered.
 */
public enum MediaDeliveryTypeEnum {
    DEFAULT, HTTP
}
