// Stand-in for the Baidu map SDK's search (com.baidu.mapapi.search): indoor places (unused).
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiIndoorResult extends SearchResult {
}
