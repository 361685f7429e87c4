package com.hk.gallara.scene.share;

/**
 * What a room shares; handed on to the caller's {@link ShareCallback}.
 */
public class ShareInfo {
}
