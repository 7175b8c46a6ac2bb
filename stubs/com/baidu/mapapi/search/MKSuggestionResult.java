// Stand-in for a Baidu search SDK 2.x result type the app receives but never reads (empty: the MKSearch replacement never sends one).
package com.baidu.mapapi.search;

public class MKSuggestionResult {
}
