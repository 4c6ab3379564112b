package com.adsdk;

/**
 * 广告样式
 */
final class AdStyle {
}
