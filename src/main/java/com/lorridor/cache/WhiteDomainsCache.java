package com.lorridor.cache;

import android.net.Uri;
import android.text.TextUtils;

import com.lorridor.network.NetworkApi;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The domains the web screens trust with plain http: the app's own domains that NetworkApi names
 * (its cookie domain and the hosts of its API base URLs), subdomains included.
 */
public class WhiteDomainsCache {
    private static final List<String> DOMAINS = new ArrayList<>();

    static {
        addDomain(NetworkApi.DOMAIN);
        addDomain(NetworkApi.HOST);
        addDomain(Uri.parse(NetworkApi.BASE_URL).getHost());
        addDomain(Uri.parse(NetworkApi.DEBUG_BASE_URL).getHost());
    }

    private WhiteDomainsCache() {
    }

    private static void addDomain(String domain) {
        if (TextUtils.isEmpty(domain)) {
            return;
        }
        domain = domain.toLowerCase(Locale.US);
        if (domain.startsWith(".")) {
            domain = domain.substring(1);
        }
        if (!DOMAINS.contains(domain)) {
            DOMAINS.add(domain);
        }
    }

    /**
     * Whether the url's host is one of the trusted domains or under one.
     */
    public static boolean isWhiteDomain(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String host = Uri.parse(url).getHost();
        if (TextUtils.isEmpty(host)) {
            return false;
        }
        host = host.toLowerCase(Locale.US);
        for (String domain : DOMAINS) {
            if (host.equals(domain) || host.endsWith("." + domain)) {
                return true;
            }
        }
        return false;
    }
}
