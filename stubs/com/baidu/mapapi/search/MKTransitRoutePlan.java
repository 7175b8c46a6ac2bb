// Stand-in for the Baidu search SDK 2.x transit plan (plain data). MapDisplayActivity builds it with Gson from an
// extra that no caller supplies, and nothing reads its fields, so it has none.
package com.baidu.mapapi.search;

public class MKTransitRoutePlan {
}
