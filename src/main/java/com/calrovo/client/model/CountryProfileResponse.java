package com.calrovo.client.model;

import java.util.List;

/**
 * Body of the API's country list, read with Gson.
 */
public class CountryProfileResponse {
    private List<Country> countries;

    public List<Country> getCountries() {
        return countries;
    }
}
