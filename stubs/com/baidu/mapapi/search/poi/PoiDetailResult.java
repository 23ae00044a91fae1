/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), which no registry serves: the answer to a
 * search the stand-in does not run (only nearby searches are made), so it carries nothing.
 */
package com.baidu.mapapi.search.poi;

public class PoiDetailResult {
}
