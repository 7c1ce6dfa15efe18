/*
 * Declares one Retrofit GET of countries, relative to the client's base URL, answered as
 * CountryProfileResponse.
 */
package com.calrovo.client.api;

import com.calrovo.client.model.CountryProfileResponse;

import retrofit2.Call;
import retrofit2.http.GET;

/**
 * The provider's API.
 */
public interface BeetApi {
    @GET("countries")
    Call<CountryProfileResponse> getCountryProfiles();
}
