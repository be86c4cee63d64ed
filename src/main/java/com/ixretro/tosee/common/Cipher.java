/*
 * Holds shared push values created once, when the class is first used: an instance of a.
 */
package com.ixretro.tosee.common;

import com.ixretro.tosee.R;
import com.ixretro.tosee.util.AppContext;

/**
 * The codec of the push-subscription requests and the query servers of the two push regions,
 * read from the string arrays tosee_query_servers and usa_query_servers.
 */
public class Cipher {

    public static final com.ndt.ppcs_api.a codec = new com.ndt.ppcs_api.a();

    /**
     * Read through AppContext.getContext() during class loading, so it relies on App.onCreate
     * having already called AppContext.init.
     */
    public static final String[] toseeQueryServers = AppContext.getContext().getResources().getStringArray(R.array.tosee_query_servers);

    public static final String[] usaQueryServers = AppContext.getContext().getResources().getStringArray(R.array.usa_query_servers);
}
