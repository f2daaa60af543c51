/*
 * STAND-IN for the Baidu map SDK's MKSearch (the SDK cannot be had): the app only declares a
 * field of this type.
 */
package com.baidu.mapapi;

public class MKSearch {
}
