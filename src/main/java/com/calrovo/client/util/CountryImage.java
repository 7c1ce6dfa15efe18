/*
 * Picks a drawable resource id for a background image from a server's city and country code. A
 * city match wins. Otherwise a random image for the country is used, or one from the generic set
 * when the country is unknown. bg_miami is the last resort. Both maps are static and filled once
 * when the class loads.
 */
package com.calrovo.client.util;

import android.content.Context;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class CountryImage {

    /**
     * Keys are lowercase city names and values are drawable resource names; getBackground
     * lowercases the city before the lookup.
     */
    private static Map<String, String> cityMap = new HashMap<>();

    static {
        cityMap.put("paris", "bg_paris");
        cityMap.put("amsterdam", "bg_amsterdam");
        cityMap.put("rotterdam", "bg_rotterdam");
        cityMap.put("miami", "bg_miami");
        cityMap.put("los angeles", "bg_los_angeles");
        cityMap.put("chicago", "bg_chicago");
        cityMap.put("new york city", "bg_nyc");
        cityMap.put("seattle", "bg_seattle");
        cityMap.put("london", "bg_london");
        cityMap.put("frankfurt", "bg_frankfurt");
        cityMap.put("toronto", "bg_toronto");
        cityMap.put("montreal", "bg_montreal");
        cityMap.put("bangalore", "bg_bangalore");
        cityMap.put("palermo", "bg_palermo");
        cityMap.put("seville", "bg_seville");
        cityMap.put("warsaw", "bg_warsaw");
        cityMap.put("stockholm", "bg_stockholm");
    }

    /**
     * Maps a country code to candidate image names. Most entries reuse cityMap values, while sg
     * and ru name drawables directly, and the generic entry serves unknown codes.
     */
    private static Map<String, List<String>> countryMap = new HashMap<>();

    static {
        countryMap.put("nl", Arrays.asList(cityMap.get("amsterdam"), cityMap.get("rotterdam")));
        countryMap.put("fr", Collections.singletonList(cityMap.get("paris")));
        countryMap.put("us", Arrays.asList(cityMap.get("miami"), cityMap.get("chicago"), cityMap.get("new york city")));
        countryMap.put("sg", Collections.singletonList("bg_singapore"));
        countryMap.put("uk", Collections.singletonList(cityMap.get("london")));
        countryMap.put("de", Collections.singletonList(cityMap.get("frankfurt")));
        countryMap.put("in", Collections.singletonList(cityMap.get("bangalore")));
        countryMap.put("ca", Arrays.asList(cityMap.get("toronto"), cityMap.get("montreal")));
        countryMap.put("ru", Collections.singletonList("bg_saint_basil"));
        countryMap.put("it", Collections.singletonList(cityMap.get("palermo")));
        countryMap.put("es", Collections.singletonList(cityMap.get("seville")));
        countryMap.put("pl", Collections.singletonList(cityMap.get("warsaw")));
        countryMap.put("se", Collections.singletonList(cityMap.get("stockholm")));
        countryMap.put("generic", Arrays.asList(cityMap.get("miami"), cityMap.get("london"), cityMap.get("palermo")));
    }

    /**
     * city and countryCode must be non-null, since both are lowercased. For example, city "Oslo"
     * with code "NO" matches no city and no country entry, so one of bg_miami, bg_london or
     * bg_palermo is picked at random.
     */
    public static int getBackground(Context context, String city, String countryCode) {
        int drawable = 0;
        // getIdentifier returns 0 when no drawable has that name, and the later checks treat 0 as
        // not found.
        if (cityMap.get(city.toLowerCase()) != null)
            drawable = context.getResources().getIdentifier(cityMap.get(city.toLowerCase()), "drawable", context.getPackageName());

        if (drawable == 0) {
            List<String> countryArr = countryMap.get(countryCode.toLowerCase());
            if (countryArr == null) {
                countryArr = countryMap.get("generic");
            }
            if (countryArr != null) {
                // A new Random on each call means the same country can get a different image each
                // time.
                Random random = new Random();
                int randomInt = random.nextInt(countryArr.size());
                drawable = context.getResources().getIdentifier(countryArr.get(randomInt), "drawable", context.getPackageName());
            }
        }

        if (drawable == 0) {
            drawable = context.getResources().getIdentifier("bg_miami", "drawable", context.getPackageName());
        }

        return drawable;
    }

}
