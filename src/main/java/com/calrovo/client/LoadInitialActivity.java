/*
 * Acts as a loader screen that refreshes the locally stored country list from the API before
 * opening MainActivity. If SettingsUtil reports that the last load has not expired, it skips the
 * network and goes straight on. Otherwise it queues a Retrofit call with itself as the callback. A
 * successful response is merged into the app database on a background thread, adding only
 * countries whose code is not yet stored. It then records the load time and opens MainActivity; a
 * failure or an error status only shows a toast.
 */
package com.calrovo.client;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.calrovo.client.api.BeetApiProvider;
import com.calrovo.client.dao.AppDatabase;
import com.calrovo.client.model.Country;
import com.calrovo.client.model.CountryProfileResponse;
import com.calrovo.client.model.entity.CountryEntity;
import com.calrovo.client.model.entity.CountryProfileEntity;
import com.calrovo.client.util.SettingsUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

/**
 * Inherits the sign-in check, which runs in super.onCreate before the loader layout is set.
 */
public class LoadInitialActivity extends LoginRequiredActivity implements Callback<CountryProfileResponse> {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isFinishing()) {
            return;
        }

        setContentView(R.layout.activity_loader);

        if (!SettingsUtil.lastCountryProfileLoadExpired(this.getApplicationContext())) {
            switchToMainActivity();
            return;
        }

        // enqueue returns at once. Retrofit later calls onResponse or onFailure, on Android's main
        // thread by default.
        BeetApiProvider.getApi().getCountryProfiles().enqueue(this);
    }

    @Override
    public void onResponse(Call<CountryProfileResponse> call, Response<CountryProfileResponse> response) {
        // An error status leaves the body empty; it is shown as a failure, without recording a
        // load time.
        if (response.body() == null) {
            onFailure(call, new HttpException(response));
            return;
        }

        // Database reads and writes run on a new single-thread executor, which keeps them off the
        // main thread; it is shut down once the task is done.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            List<CountryProfileEntity> countryProfiles = AppDatabase.getDatabase(this).countryDao().getAll();

            List<CountryEntity> countries = new ArrayList<>();

            for (Country country : response.body().getCountries()) {
                // This profile has already been inserted, do not insert
                boolean doInsert = true;
                // Each incoming country is compared by code against every stored profile. Example:
                // with stored codes A and B and a response of A and C, only C is inserted.
                for (CountryProfileEntity existingProfile : countryProfiles) {
                    // Only the country code identifies a country
                    if (existingProfile.getCountry().getCountryCode().equals(country.getShortCode())) {
                        doInsert = false;
                        break;
                    }
                }
                if (!doInsert) {
                    continue;
                }

                CountryEntity countryEntity = new CountryEntity(country);
                countries.add(countryEntity);
            }

            if (countries.size() > 0) {
                AppDatabase.getDatabase(this).countryDao().insertWithProfile(countries);
            }

            // The load time is recorded even when nothing new was inserted, which restarts the
            // expiry window.
            SettingsUtil.updateLastCountryProfileLoad(this.getApplicationContext());
            switchToMainActivity();
        });
        executor.shutdown();
    }

    @Override
    public void onFailure(Call<CountryProfileResponse> call, Throwable throwable) {
        // Only a toast is shown. No retry is queued, and the loader screen stays open.
        Toast.makeText(this.getApplicationContext(), "Error " + throwable.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
    }

    private void switchToMainActivity() {
        Intent myIntent = new Intent(this, MainActivity.class);
        this.startActivity(myIntent);
        this.finish();
    }
}
