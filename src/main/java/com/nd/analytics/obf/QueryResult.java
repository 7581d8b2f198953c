package com.nd.analytics.obf;

import java.util.List;

/** One batch read from a table: its rows, and id, the _id of the last one, for the delete call. */
final class QueryResult<T> {
	long id;
	List<T> items;
}
