// Stand-in for the Baidu map SDK's search (com.baidu.mapapi.search): a result kind this app
// never asks for.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

public class IndoorRouteResult extends SearchResult {
}
