/*
 * Looks up the device's most likely current place and sets up a place-search fragment that logs
 * whatever the user picks. onCreate starts the Places SDK if it is not yet running, then sends one
 * request asking only for place names. Three listeners are attached to that single task: the
 * completion listener, the failure listener and the success listener. Each of the two result
 * listeners reads the name of the first candidate. onCreate also finds the autocomplete fragment
 * and stores it in a field, and onActivityResult later hands results back to that fragment.
 */
package com.lorrorix.kingsuper.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.lorrorix.kingsuper.R;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.ui.PlaceSelectionListener;
import com.google.android.gms.location.places.ui.SupportPlaceAutocompleteFragment;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.model.PlaceLikelihood;
import com.google.android.libraries.places.api.net.FindCurrentPlaceRequest;
import com.google.android.libraries.places.api.net.FindCurrentPlaceResponse;

import java.util.Collections;

public class GifTest extends FragmentActivity {

    /**
     * Assigned in onCreate; onActivityResult dereferences it, so it relies on onCreate having
     * found the fragment.
     */
    SupportPlaceAutocompleteFragment placeAutocompleteFragment;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gif_test);


        // 初始化sdk
        if (!Places.isInitialized()) {
            Places.initialize(this, "YOUR_PLACES_API_KEY");
        }
        Task<FindCurrentPlaceResponse> task;
        // Only Place.Field.NAME is requested, so getName is the only place data these listeners
        // can rely on.
        task = Places.createClient(this).findCurrentPlace(FindCurrentPlaceRequest.newInstance(Collections.singletonList(Place.Field.NAME)));
        // A completion listener runs on failure as well as success, which is why it returns early
        // unless the task succeeded.
        task.addOnCompleteListener(new OnCompleteListener<FindCurrentPlaceResponse>() {
            @Override
            public void onComplete(@NonNull Task<FindCurrentPlaceResponse> task) {
                if (!task.isSuccessful()) {
                    return;
                }
                FindCurrentPlaceResponse result = task.getResult();
                if (result.getPlaceLikelihoods().isEmpty()) {
                    return;
                }
                // Index 0 is only reached after the empty check above, so get(0) cannot go out of
                // range.
                PlaceLikelihood placeLikelihood = result.getPlaceLikelihoods().get(0);


                Place place = placeLikelihood.getPlace();
                String locationName = place.getName();
            }
        });
        // On failure this logs the exception; the completion listener also fires for the same task
        // but stops at its isSuccessful check.
        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                e.printStackTrace();
                Log.e("exception", e.toString());
            }
        });

        // Runs only after a successful result, so unlike the completion listener it needs no
        // isSuccessful check, only the empty-list guard.
        task.addOnSuccessListener(new OnSuccessListener<FindCurrentPlaceResponse>() {
            @Override
            public void onSuccess(FindCurrentPlaceResponse findCurrentPlaceResponse) {
                if (findCurrentPlaceResponse.getPlaceLikelihoods().isEmpty()) {
                    return;
                }
                PlaceLikelihood placeLikelihood = findCurrentPlaceResponse.getPlaceLikelihoods().get(0);
                Place place = placeLikelihood.getPlace();
                String locationName = place.getName();
            }
        });



        // The cast expects fragment1 in gif_test to be a SupportPlaceAutocompleteFragment; a
        // different type throws ClassCastException, and an absent one leaves null, which fails at
        // setFilter.
        placeAutocompleteFragment = (SupportPlaceAutocompleteFragment) getSupportFragmentManager().findFragmentById(R.id.fragment1);

        // 指定返回地点的类型
        AutocompleteFilter filter = new AutocompleteFilter.Builder().setTypeFilter(5).build();
        placeAutocompleteFragment.setFilter(filter);

        // Logs the chosen place on success and the status object on error; neither value is kept.
        placeAutocompleteFragment.setOnPlaceSelectedListener(new PlaceSelectionListener() {
            @Override
            public void onPlaceSelected(com.google.android.gms.location.places.Place place) {
                Log.e("place", place.toString());
            }

            @Override
            public void onError(Status status) {
                Log.e("status", status.toString());
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 将结果回传给fragment
        placeAutocompleteFragment.onActivityResult(requestCode, resultCode, data);

         placeAutocompleteFragment.setOnPlaceSelectedListener(new PlaceSelectionListener() {
            @Override
            public void onPlaceSelected(@NonNull com.google.android.gms.location.places.Place place) {
                Log.e("place", place.toString());
            }

            @Override
            public void onError(@NonNull Status status) {
                Log.e("status", status.toString());
            }
        });
    }
}
