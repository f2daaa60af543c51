/*
 * STAND-IN for the Baidu map SDK's Overlay (the SDK cannot be had): a layer kept by MapView.
 */
package com.baidu.mapapi;

public class Overlay {
}
