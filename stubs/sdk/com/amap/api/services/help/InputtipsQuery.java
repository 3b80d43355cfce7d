// Stand-in for the AMap search SDK's InputtipsQuery.
package com.amap.api.services.help;

public class InputtipsQuery {
    private final String keyword;
    private final String city;

    public InputtipsQuery(String keyword, String city) {
        this.keyword = keyword;
        this.city = city;
    }

    /**
     * These getters are package-private here but public in AMap.
     */
    String getKeyword() {
        return keyword;
    }

    String getCity() {
        return city;
    }
}
