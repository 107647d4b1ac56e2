package com.obraren.sceneadsdk.web;

/**
 * What the SDK's web page was opened with.
 */
public class WebParams {
}
