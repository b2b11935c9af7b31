/*
 * Wraps Firebase Realtime Database and Auth in static helpers that report through JieResponse.
 * update writes a value at a path and get only reads; both then attach a value listener that
 * delivers the path's data, as a JieMap when it is a map. Each listener is recorded per path, so
 * at most one listener from these helpers is attached per path, and a new call or
 * removeSynchronize detaches the previous one. Objects with lat and lng keys also receive the
 * GeoFire l and g fields, which lets getNrarby find them by radius; login signs in with email and
 * password.
 */
package com.evsafen.gms.util;

import androidx.annotation.NonNull;

import com.firebase.geofire.GeoFire;
import com.firebase.geofire.GeoLocation;
import com.firebase.geofire.GeoQuery;
import com.firebase.geofire.GeoQueryDataEventListener;
import com.firebase.geofire.core.GeoHash;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import com.evsafen.ui.handler.JieResponse;
import com.evsafen.ui.util.JieArrayListTools;
import com.evsafen.ui.util.JieMap;
import com.evsafen.ui.util.JieObjectTools;
import com.evsafen.ui.util.JiePrint;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class JieFirebase {

    /**
     * One shared database instance, obtained when the class is first loaded.
     */
    private static FirebaseDatabase database = FirebaseDatabase.getInstance();
    /**
     * Maps a path to the last listener attached by update or get; a listener that removed itself
     * after one event stays here until the next call for that path or removeSynchronize.
     */
    private static HashMap<String, ValueEventListener> valueEventListenerMap = new HashMap<>();

    /**
     * response must be non-null, since both the success and the failure branch call it.
     */
    public static void login(final JieResponse response) {
        FirebaseAuth mAuth = FirebaseAuth.getInstance();
        mAuth.getCurrentUser();
        // Credentials come from the firebase.email and firebase.password system properties, with
        // built-in fallbacks when they are unset.
        mAuth.signInWithEmailAndPassword(System.getProperty("firebase.email", "user@mail.example"),
                System.getProperty("firebase.password", "YOUR_PASSWORD"))
                .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            FirebaseUser user = mAuth.getCurrentUser();
                            JiePrint.print( "登入成功：" + user.getUid());
                            response.onSuccess(user);
                        } else {
                            String errorString = task.getException().getMessage();
                            JiePrint.print( errorString);
                            response.onFailure(errorString);
                        }
                    }
                });
    }

    public static void updateTime(String path, final JieResponse response) {
        // ServerValue.TIMESTAMP is replaced by the server with its current time, so the value read
        // back is that time in milliseconds.
        update(path, ServerValue.TIMESTAMP, response);
    }

    public static void update(String path, Object object, final JieResponse response) {
        update(path, object, response, false);
    }

    public static void update(String path, Object object, final JieResponse response, final boolean isForever) {
        final DatabaseReference dbReference = database.getReference(path);
        // The write's completion is not observed, so a rejected write is not reported separately
        // from the listener's result.
        dbReference.setValue(object);

        // Only objects whose key array holds both lat and lng get location fields; their values
        // are parsed from their string form, so lat "25.03" becomes 25.03, while a non-numeric
        // value throws NumberFormatException.
        ArrayList<?> objectKeyArrayList = JieArrayListTools.arrayToList(JieObjectTools.getKeyArray(object));
        if (objectKeyArrayList.contains("lat") && objectKeyArrayList.contains("lng")) {
            double lat = Double.parseDouble(JieObjectTools.getValueByKey("lat", object).toString());
            double lng = Double.parseDouble(JieObjectTools.getValueByKey("lng", object).toString());
            GeoLocation geoLocation = new GeoLocation(lat, lng);
            GeoHash geoHash = new GeoHash(geoLocation);

            // These writes follow setValue because setValue replaces the whole node; l holds [lat,
            // lng] and g the geohash, the fields GeoFire reads, so a getNrarby on this path's
            // parent can match the entry.
            dbReference.child("l").setValue(Arrays.asList(geoLocation.latitude, geoLocation.longitude));
            dbReference.child("g").setValue(geoHash.getGeoHashString());
        }

        // Detaches any earlier listener for this path before the new one is added.
        removeSynchronize(path);

        ValueEventListener valueEventListener = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                Object data = dataSnapshot.getValue();
                if (data != null) {
                    if (data instanceof Map) {
                        JieMap map = new JieMap((Map) data);
                        response.onSuccess(map);
                    } else {
                        response.onSuccess(data);
                    }
                } else {
                    // A missing or deleted node reports onFailure(null).
                    response.onFailure(null);
                }

                // Without isForever the listener removes itself after its first event, making this
                // a one-shot read; with it, every later change at the path is delivered too.
                if (!isForever) {
                    dbReference.removeEventListener(this);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                JiePrint.print( databaseError.getMessage());
                response.onFailure(databaseError.getMessage());

                if (!isForever) {
                    dbReference.removeEventListener(this);
                }
            }
        };
        dbReference.addValueEventListener(valueEventListener);
        valueEventListenerMap.put(path, valueEventListener);
    }

    public static void get(String path, final JieResponse response) {
        get(path, null, response, false);
    }

    public static void get(String path, final Class<?> myClass, final JieResponse response) {
        get(path, myClass, response, false);
    }

    /**
     * Same listener handling as update but without a write; when myClass is given, the snapshot is
     * converted with getValue(myClass) instead of maps being wrapped in JieMap.
     */
    public static void get(String path, final Class<?> myClass, final JieResponse response, final boolean isForever) {
        final DatabaseReference dbReference = database.getReference(path);

        removeSynchronize(path);

        ValueEventListener valueEventListener = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                Object data = dataSnapshot.getValue();
                if (data != null) {
                    if (myClass != null) {
                        response.onSuccess(dataSnapshot.getValue(myClass));
                    } else {
                        if (data instanceof Map) {
                            JieMap map = new JieMap((Map) data);
                            response.onSuccess(map);
                        } else {
                            response.onSuccess(data);
                        }
                    }
                } else {
                    response.onFailure(null);
                }

                if (!isForever) {
                    dbReference.removeEventListener(this);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                JiePrint.print( databaseError.getMessage());
                response.onFailure(databaseError.getMessage());

                if (!isForever) {
                    dbReference.removeEventListener(this);
                }
            }
        };
        dbReference.addValueEventListener(valueEventListener);

        valueEventListenerMap.put(path, valueEventListener);
    }

    public static void removeSynchronize(String path) {
        DatabaseReference dbReference = database.getReference(path);
        ValueEventListener valueEventListener = valueEventListenerMap.get(path);
        if (valueEventListener != null) {
            dbReference.removeEventListener(valueEventListener);
            valueEventListenerMap.remove(path);
        }
    }

    /**
     * Looks up children of path whose GeoFire location lies within km kilometres of (lat, lng).
     */
    public static void getNrarby(String path, double lat, double lng, double km, final Class<?> myClass, final JieResponse response) {
        final DatabaseReference dbReference = database.getReference(path);
        GeoFire geoFire = new GeoFire(dbReference);
        final GeoQuery geoQuery = geoFire.queryAtLocation(new GeoLocation(lat, lng), km);
        geoQuery.addGeoQueryDataEventListener(new GeoQueryDataEventListener() {
            // Each call builds its own anonymous listener with its own list, so separate queries
            // never share results.
            private ArrayList<Object> dataList = new ArrayList<>();

            @Override
            public void onDataEntered(DataSnapshot dataSnapshot, GeoLocation location) {
                Object data = dataSnapshot.getValue();
                // Entries whose value is null are skipped and do not appear in the delivered list.
                if (data != null) {
                    if (myClass != null) {
                        dataList.add(dataSnapshot.getValue(myClass));
                    } else {
                        if (data instanceof Map) {
                            JieMap map = new JieMap((Map) data);
                            dataList.add(map);
                        } else {
                            dataList.add(data);
                        }
                    }
                }
            }

            // Exits, moves and changes are ignored, so the result is only the set of entries that
            // entered before the query became ready.
            @Override
            public void onDataExited(DataSnapshot dataSnapshot) {
            }

            @Override
            public void onDataMoved(DataSnapshot dataSnapshot, GeoLocation location) {
            }

            @Override
            public void onDataChanged(DataSnapshot dataSnapshot, GeoLocation location) {
            }

            @Override
            public void onGeoQueryReady() {
                // onGeoQueryReady fires once the initial matches have loaded; the list is
                // delivered then and the listener removed, giving a single snapshot, and an empty
                // list means nothing is in range.
                response.onSuccess(dataList);
                geoQuery.removeGeoQueryEventListener(this);
            }

            @Override
            public void onGeoQueryError(DatabaseError error) {
                JiePrint.print( error);
                response.onFailure(error.getMessage());
                // An error is reported once and also detaches the listener, so no partial list
                // follows.
                geoQuery.removeGeoQueryEventListener(this);
            }
        });

    }

}
