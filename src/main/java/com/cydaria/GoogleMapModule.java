/*
 * Wraps a GoogleMap for MapActivity. It connects a GoogleApiClient, tracks the device through both
 * the fused provider and LocationManager, and draws point markers and fence circles or polygons
 * from a Fusion Tables query. When a marker is tapped, it draws a route and shows a
 * reverse-geocoded address. The activity must call initGoogleApiClient first and onGoogleMapReady
 * once the map exists, because most other methods dereference googleApiClient or googleMap. The
 * marker-click and map-click listeners share the selection state in currentMarkerType,
 * currentParkOrShopMarker and currentAdverTypeStr. Network callbacks run off the UI thread and
 * hand every map change to mapActivity.runOnUiThread.
 */
package com.cydaria;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.easybike.activity.MapActivity;
import com.easybike.amazon.BitmapUtil;
import com.easybike.util.LogUtil;
import com.easybike.util.ToastUtil;
import com.easybike.util.account.AccountUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.PlaceBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.cydaria.bean.SearchResultBean;
import com.cydaria.route.DirectionFinder;
import com.cydaria.route.DirectionFinderListener;
import com.cydaria.route.Route;
import com.cydaria.util.GoogleMapUtil;
import com.wlcxbj.bike.BuildConfig;
import com.wlcxbj.bike.R;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoogleMapModule {
    private static final String TAG = "GoogleMapModule";
    public boolean locationPermissionGranted;
    /**
     * Zoom used for every camera move to the device, a place id or a typed coordinate. Because 17
     * is above the fence threshold zoomLevel (14.5), fences are drawn after such moves.
     */
    public static final int DEFAULT_ZOOM = 17;
    /**
     * Request code handed to ActivityCompat.requestPermissions in checkLocationPermission; the
     * grant result comes back to the activity's permission callback with this code.
     */
    public static final int PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION = 1;
    // Keys for storing activity state.
    public static final String KEY_CAMERA_POSITION = "camera_position";
    /**
     * Bundle key from which initGoogleApiClient restores lastKnownLocation; KEY_CAMERA_POSITION
     * restores cameraPosition the same way.
     */
    public static final String KEY_LOCATION = "location";
    /**
     * Owner activity. It supplies the context, the API client callbacks, the windows, the address
     * field and the UI thread used throughout.
     */
    private MapActivity mapActivity;
    public GoogleMap googleMap;
    public GoogleApiClient googleApiClient;
    public CameraPosition cameraPosition;
    // The last-known location of the device.
    public Location lastKnownLocation;

    // A default location to use when the current location is not available.
    public LatLng defualtLocation = new LatLng(35.7572195, 139.7047106);
    //Destination of route
    public LatLng destLatlng =new LatLng(40.0843837451,116.3234617414);
    /**
     * Route overlays. generateRoute removes their contents when a new request starts and replaces
     * the lists on success; clearRoute removes the drawn items but leaves the lists holding them.
     */
    public List<Marker> originMarkers = new ArrayList<>();
    public List<Marker> destinationMarkers = new ArrayList<>();
    public List<Polyline> polylinePaths = new ArrayList<>();
    /**
     * Device marker, created by the first moveToMyGoogleLoc that has a location and moved
     * afterwards. It has no title, so a tap on it passes the click handler's title check without
     * any action.
     */
    public Marker myLocMarker;
    /**
     * Last marker tapped as a route end.
     */
    public Marker currentMarker;
    /**
     * Highlighted point marker; it is only meaningful while currentMarkerType is nonzero.
     */
    public Marker currentParkOrShopMarker;
    /**
     * Values for currentMarkerType, where 0 means nothing is highlighted. These differ from the
     * getBitmapDescriptor codes, which use 1 for the cached image and 2 for the parking icon.
     */
    public static final int MARKER_TYPE_STOP = 1;
    public static final int MARKER_TYPE_SHOP = 2;

    /*-------------- fusion table --------------*/
    private String FUSION_TABLE_ID = "YOUR_FUSION_TABLE_ID";
    private String GOOGLE_MAP_API_KEY = "YOUR_GOOGLE_MAP_API_KEY";

    /**
     * Built from the field values at initialization time. The constructor rebuilds it because
     * field initializers run before the constructor body.
     */
    private String fusionTableUrl = "https://www.googleapis.com/fusiontables/v2/query?sql=SELECT * FROM " + FUSION_TABLE_ID + "&key=" + GOOGLE_MAP_API_KEY;

    /**
     * Parsed rows from every searchBike response. Rows are appended on the OkHttp callback thread
     * and read on the UI thread by markBikesOnGoogleMap and the marker click handler, which
     * matches a row's pointId against a marker title.
     */
    private List<SearchResultBean> searchResultList = new ArrayList<>();
    /**
     * Fused request intervals in milliseconds: a fix is asked for every 5 s, and fixes are
     * accepted as often as every 1.5 s.
     */
    private long UPDATE_INTERVAL = 5000;
    private long FASTEST_INTERVAL = 1500;
    /**
     * Point markers keyed by pointId. updateOthersMarkers adds a marker only for an id not yet
     * present, so a point already drawn keeps its first position and icon.
     */
    private Map<String, Marker> bikeMarkerMap = new HashMap<>();

    /**
     * Fence overlays are drawn only when the camera zoom is strictly above this value; at exactly
     * 14.5 they are removed.
     */
    private float zoomLevel = 14.5f;
    /**
     * Holds 0, MARKER_TYPE_STOP or MARKER_TYPE_SHOP, and is set together with
     * currentParkOrShopMarker in the click handler.
     */
    private int currentMarkerType = 0;
    /**
     * Image name of the highlighted shop marker, kept so resetMarkerIcon can rebuild the shop's
     * own icon.
     */
    private String currentAdverTypeStr = "";
    /**
     * Set true once fused updates are requested or a fix arrives, and false after
     * stopLocationUpdates.
     */
    public boolean locationUpdate = false;
    /**
     * Created once by initLocationListener and reused, so stopLocationUpdates removes the same
     * instance that startLocationUpdates registered.
     */
    private LocationListener locationListener;
    private android.location.LocationListener managerLocationListener;
    //fence
    private List<String> bikeFencePointList = new ArrayList<>();
    /**
     * Fence overlays keyed by pointId, so each redraw updates or removes the shape of that point
     * instead of adding another.
     */
    private Map<String, Polygon> polygonMap = new HashMap<>();
    private Map<String, Circle> circleMap = new HashMap<>();


    /**
     * Picks the table id and key by build flavor; any flavor other than "sub" and "dev" keeps the
     * field defaults.
     */
    public GoogleMapModule(MapActivity activity) {
        if (BuildConfig.FLAVOR.equals("sub")) {
            FUSION_TABLE_ID = "YOUR_SUB_FUSION_TABLE_ID";
            GOOGLE_MAP_API_KEY = "YOUR_SUB_GOOGLE_MAP_API_KEY";
            fusionTableUrl = "https://www.googleapis.com/fusiontables/v2/query?sql=SELECT * FROM " + FUSION_TABLE_ID + "&key=" + GOOGLE_MAP_API_KEY;
        } else if (BuildConfig.FLAVOR.equals("dev")) {
            FUSION_TABLE_ID = "YOUR_DEV_FUSION_TABLE_ID";
            GOOGLE_MAP_API_KEY = "YOUR_GOOGLE_MAP_API_KEY";
            fusionTableUrl = "https://www.googleapis.com/fusiontables/v2/query?sql=SELECT * FROM " + FUSION_TABLE_ID + "&key=" + GOOGLE_MAP_API_KEY;
        }
        mapActivity = activity;
    }

    /**
     * Restores the saved location and camera before building the client. mapActivity is passed as
     * the AutoManage owner and as both connection listeners, so it must implement those callback
     * interfaces; connect() is also called explicitly.
     */
    public void initGoogleApiClient(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            lastKnownLocation = savedInstanceState.getParcelable(KEY_LOCATION);
            cameraPosition = savedInstanceState.getParcelable(KEY_CAMERA_POSITION);
        }
        // Construct a GoogleApiClient using AutoManage functionality, which automatically
        // sets up the API client to handle Activity lifecycle events.
        googleApiClient = new GoogleApiClient.Builder(mapActivity)
                .enableAutoManage(mapActivity, mapActivity)
                .addConnectionCallbacks(mapActivity)
                .addOnConnectionFailedListener(mapActivity)
                .addApi(LocationServices.API)
                .addApi(Places.GEO_DATA_API)
                .addApi(Places.PLACE_DETECTION_API)
                .build();
        googleApiClient.connect();
    }

    /**
     * Runs when the map is available. It stores googleMap before anything else, because every
     * following call uses it, then turns off indoor maps and tilt gestures. Next it creates the
     * fused listener and starts updates, centers on the device and installs the listeners. Finally
     * it queries points.
     */
    public void onGoogleMapReady(GoogleMap map) {
        googleMap = map;
        LogUtil.e(TAG,"isIndoorEnabled"+googleMap.isIndoorEnabled());
        LogUtil.e(TAG,"isTiltEnabled"+googleMap.getUiSettings().isTiltGesturesEnabled());
        googleMap.setIndoorEnabled(false);
        googleMap.getUiSettings().setTiltGesturesEnabled(false);

        initLocationListener();
        // Get the current location of the device and set the position of the map.
        moveToMyGoogleLoc();
        //set camera idle listener
        setOnCameraIdleListener();

        setOnMarkerClickListener();

        setOnMapClickListener();

        // Read just after animateCamera has begun, so this may still be the camera's starting
        // position rather than the device position.
        LatLng target =  googleMap.getCameraPosition().target;

        searchBike(String.valueOf(target.latitude),String.valueOf(target.longitude));
    }
    /**
     * A tap on empty map closes the activity's windows, removes any drawn route and undoes the
     * point highlight.
     */
    public void setOnMapClickListener() {
        googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                if(mapActivity.shopWindow.getVisibility()==View.VISIBLE) {

                }
                mapActivity.hideAllWindows();
                clearRoute();
                resetMarkerIcon();
            }
        });
    }
    /**
     * Undoes the highlight set by the marker click handler. A stop gets the parking icon back, a
     * shop gets its cached image rebuilt from currentAdverTypeStr, and the z-index returns to 99.
     * With nothing selected, currentMarkerType is 0 and the call does nothing.
     */
    public void resetMarkerIcon(){
        if(currentMarkerType!=0){
            if(currentMarkerType==MARKER_TYPE_STOP){
                currentParkOrShopMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.home_btn_parking_spot_copy));
            }else if(currentMarkerType==MARKER_TYPE_SHOP){
                // Descriptor type 1 loads cacheDir + name + ".png", the same image that
                // updateOthersMarkers gave this shop.
                currentParkOrShopMarker.setIcon(getBitmapDescriptor(1,currentAdverTypeStr));
                currentAdverTypeStr="";

            }
            if(currentParkOrShopMarker.getZIndex()!=99.0f)
                currentParkOrShopMarker.setZIndex(99.0f);
            currentMarkerType=0;
        }
    }
    /**
     * Handles every marker tap and always returns true, which tells the map to skip its default
     * behavior of opening the info window and centering on the marker.
     */
    public void setOnMarkerClickListener() {
        googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                marker.hideInfoWindow();
                // Untitled markers, such as the device marker, fall through to the final return
                // true with no action.
                if(!TextUtils.isEmpty(marker.getTitle())){
                    // Markers at z-index 1 skip the row lookup. A marker whose title matches a
                    // row's pointId is highlighted and its window opened; any other titled marker
                    // becomes a route end further down.
                    if(marker.getZIndex()!=1.0f){
                        // Linear search in which the first row whose pointId equals the marker
                        // title wins.
                        for(int i =0; i<searchResultList.size();i++){
                            SearchResultBean searchResultBean = searchResultList.get(i);
                            if(searchResultBean.getPointId().equals(marker.getTitle())){
                                // Clears the previous highlight before recording the new one;
                                // otherwise the old marker would keep the highlight icon.
                                resetMarkerIcon();

                                marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.highlight));
                                // Lifts the marker from 99 to 100 so the highlighted point draws
                                // above the other points.
                                if(marker.getZIndex()==99.0f)
                                    marker.setZIndex(100.0f);
                                int type = MARKER_TYPE_STOP;
                                if ("3".equals(searchResultBean.getType())){
                                    //share
                                    type = MARKER_TYPE_SHOP;
                                }
                                currentMarkerType=type;
                                currentParkOrShopMarker = marker;
                                if(type==MARKER_TYPE_SHOP)
                                currentAdverTypeStr = searchResultBean.getPointType();
                                mapActivity.showShopWindow(type,searchResultBean.getPointId());
                                LogUtil.e(TAG,"showShopWindow Size="+searchResultList.size()+" pointId="+searchResultBean.getPointId()+" marker title="+marker.getTitle());
                                return true;
                            }
                        }
                    }

                    // Routing is offered only to a logged-in user, and only once my location is
                    // marked. Each listed currentState value shows its own message and blocks the
                    // route.
                    if (!AccountUtil.isLogin(mapActivity)){
                        ToastUtil.showUIThread(mapActivity,mapActivity.getResources().getString(R.string.tip_137));
                    }else if (mapActivity.currentState == 62){
                        ToastUtil.showUIThread(mapActivity,mapActivity.getResources().getString(R.string.state_reserve));
                    }else if (mapActivity.currentState == 55){
                        ToastUtil.showUIThread(mapActivity,mapActivity.getResources().getString(R.string.txt_temp_parking));
                    }else if(mapActivity.currentState==63){
                        ToastUtil.showUIThread(mapActivity,mapActivity.getResources().getString(R.string.state_bicycling));
                    }else if (myLocMarker != null) {
                        currentMarker = marker;
                        LatLng routStart = new LatLng(myLocMarker.getPosition().latitude,myLocMarker.getPosition().longitude);
                        LatLng routEnd = new LatLng(currentMarker.getPosition().latitude,currentMarker.getPosition().longitude);

                        generateRoute(routStart,
                                routEnd);
                        // The distance from GoogleMapUtil.getDistanceBetween is truncated to int,
                        // so 123.9 becomes 123.
                        mapActivity.showOrderWindow((int) GoogleMapUtil.getDistanceBetween(routStart,
                                routEnd));
                        // Formatted as "lat,lng", the form getAddressByLatlng puts into the
                        // geocoding query.
                        String endPoint = String.valueOf(routEnd.latitude)+","+String.valueOf(routEnd.longitude);

                        getAddressByLatlng(endPoint,mapActivity.tvEndPoint2, mapActivity);

                    }
                }
                return true;
            }
        });
    }
    public void setOnCameraIdleListener() {
        googleMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {
            }
        });
    }

    /**
     * Expects "lat,lng" text. For "35.5,139.25", the part before the first comma gives 35.5 and
     * the rest gives 139.25. Text without a comma or with non-numeric parts throws from substring
     * or parseDouble. An empty keyword does nothing.
     */
    public void findLocation(String keyword) {
        if (!TextUtils.isEmpty(keyword)) {
            double latitude = Double.parseDouble(keyword.substring(0, keyword.indexOf(",")));
            double longitude = Double.parseDouble(keyword.substring(keyword.indexOf(",") + 1));
            final LatLng latLng = new LatLng(latitude, longitude);
            ToastUtil.showUIThread(mapActivity, latLng.latitude + "," + latLng.longitude);
            // Each call adds another marker, and earlier ones stay on the map.
            googleMap.addMarker(new MarkerOptions().position(latLng).title("hha").icon(BitmapDescriptorFactory.fromResource(R.mipmap.location_marker)));
            CameraPosition cp = new CameraPosition.Builder().target(latLng).zoom(DEFAULT_ZOOM).build();
            googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cp));
        }
    }

    /**
     * Sets the zoom to exactly 15 around the current center, which zooms out whenever the camera
     * is above 15. Does nothing before the map is ready.
     */
    public void zoomIn() {
        if (googleMap != null) {
            CameraPosition cp = new CameraPosition.Builder().target(googleMap.getCameraPosition().target).zoom(15).build();
            googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cp));
        }
    }


    /**
     * Forward-geocodes the text, asking for at most one match. On any failure, including no match,
     * it returns a Location whose provider string is the address and whose coordinates are left at
     * 0, 0. Callers therefore never receive null and cannot tell a miss from a result that way.
     */
    public Location getLatLngByKeyword(Context context, String address) {
        Location location = null;
        Geocoder coder = new Geocoder(context, Locale.getDefault());

        List<Address> list = null;

        try {
            list = coder.getFromLocationName(address, 1);

            LogUtil.d("得到位置name", "/" + list);
            location = new Location(address);
            location.setLatitude(list.get(0).getLatitude());
            location.setLongitude(list.get(0).getLongitude());
            ToastUtil.showUIThread(mapActivity, "" + list.get(0).getLatitude());

        } catch (Exception e) {
            LogUtil.d(TAG, "未获得有效数据");
            e.printStackTrace();
            location = new Location(address);

        }
        return location;
    }


    /**
     * Fills lastKnownLocation from the fused provider, falling back to LocationManager's last GPS
     * fix and then its last network fix. It then reverse-geocodes that position with no TextView,
     * so only mapActivity.myAddress is updated. Without permission it only starts a permission
     * request.
     */
    public void getCurrentLocation() {
        // Get the best and most recent location of the device, which may be null in rare
        // cases when a location is not available.
        if (checkLocationPermission()) {
            lastKnownLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
            if (lastKnownLocation == null) {
                lastKnownLocation = getLocation(mapActivity);
            }

            if (lastKnownLocation != null) {
                // Raw fixes pass through transformFromWGSToGCJ before any map or geocoding use,
                // while lastKnownLocation itself keeps the untransformed values.
                LatLng transformPos = GoogleMapUtil.transformFromWGSToGCJ(new LatLng(lastKnownLocation.getLatitude(), lastKnownLocation.getLongitude()));
                String latlngStr= String.valueOf(transformPos.latitude)+","+String.valueOf(transformPos.longitude);
               getAddressByLatlng(latlngStr,null, mapActivity);
            }
        }
    }

    /**
     * Returns null when permission is missing or when neither the GPS nor the network provider has
     * a cached fix.
     */
    private Location getLocation(Context context) {
        Location location = null;
        if (checkLocationPermission()) {
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (location == null) {
                location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

            }
        }
        return location;
    }

    /**
     * Registers a LocationManager listener that keeps lastKnownLocation current, preferring GPS
     * over network when both are enabled. With neither provider enabled it returns without
     * registering anything.
     */
    public void initLocation() {
        if (checkLocationPermission()) {
            //获取地理位置管理器
            LocationManager locationManager = (LocationManager) mapActivity.getSystemService(Context.LOCATION_SERVICE);
            //获取所有可用的位置提供器
            List<String> providers = locationManager.getProviders(true);
            String locationProvider;

            if (providers.contains(LocationManager.GPS_PROVIDER)) {
                //如果是GPS
                locationProvider = LocationManager.GPS_PROVIDER;

                LogUtil.d(TAG, "location=" + locationProvider);

            } else if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
                //如果是Network
                locationProvider = LocationManager.NETWORK_PROVIDER;
                LogUtil.d(TAG, "location=" + locationProvider);
            } else {
                LogUtil.d(TAG, "location=location provider is null");
                return;
            }

            // Cached fix, which may be stale or null; it only seeds lastKnownLocation until the
            // listener reports.
            Location location = locationManager.getLastKnownLocation(locationProvider);
            if (location != null) {
                lastKnownLocation = location;

                LogUtil.d(TAG, "location=location " + location.getLatitude() + "," + location.getLongitude());

            }

            // One listener is kept: a repeated call first removes its earlier registration, and
            // releaseLocation removes it when the activity is destroyed.
            if (managerLocationListener != null) {
                locationManager.removeUpdates(managerLocationListener);
            }
            managerLocationListener =

                    new android.location.LocationListener() {

                        @Override
                        public void onLocationChanged(Location location) {
                            lastKnownLocation = location;
                            LogUtil.d(TAG, "location updatelocation " + location.getLatitude() + "," + location.getLongitude());
                        }

                        @Override
                        public void onStatusChanged(String provider, int status, Bundle extras) {
                            LogUtil.d(TAG, "location updatelocation  onStatusChanged");

                        }

                        @Override
                        public void onProviderEnabled(String provider) {
                            LogUtil.d(TAG, "location updatelocation  onProviderEnabled");

                        }

                        @Override
                        public void onProviderDisabled(String provider) {
                            LogUtil.d(TAG, "location updatelocation  onProviderDisabled");

                        }
                    };
            // Reports at most every 100 ms and after 1 m of movement. This listener only updates
            // lastKnownLocation and never moves the marker or the camera.
            locationManager.requestLocationUpdates(locationProvider, 100, 1, managerLocationListener);
        }
    }

    /**
     * Stops the LocationManager listener registered by initLocation. The field is left set.
     */
    public void releaseLocation() {
        if (managerLocationListener != null) {
            ((LocationManager) mapActivity.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(managerLocationListener);
        }
    }

    /**
     * Returns true only when fine location is already granted. Otherwise it also asks the user and
     * returns false, so each caller skips its work; nothing here redoes that work once the grant
     * arrives.
     */
    public boolean checkLocationPermission() {
        boolean res = true;
        if (ContextCompat.checkSelfPermission(mapActivity.getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(mapActivity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION);
            res = false;
        }
        return res;
    }

    /**
     * Needs locationListener created by initLocationListener and a connected client. When the
     * client is not yet connected, nothing is requested and locationUpdate is left unchanged,
     * though the start is still logged.
     */
    public void startLocationUpdates() {
        if (checkLocationPermission()) {
            if (googleApiClient.isConnected()) {
                final LocationRequest locationRequest =LocationRequest.create().setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY).setInterval(UPDATE_INTERVAL).setFastestInterval(FASTEST_INTERVAL);
                LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, locationListener);
                locationUpdate = true;
            }
            LogUtil.e(TAG,"google location  start");
        }
    }

    /**
     * Removes the listener registered by startLocationUpdates and clears locationUpdate.
     */
    public void stopLocationUpdates() {
        LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, locationListener);
        locationUpdate = false;
        LogUtil.e(TAG,"google location  stop");

    }

    /**
     * Creates the fused listener only once and then starts updates, so repeated calls reuse the
     * same instance.
     */
    public void initLocationListener() {
        LogUtil.e(TAG,"google location  initLocationListener");

        if(locationListener==null){
            locationListener = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    if (location != null) {
                        lastKnownLocation = location;
                        locationUpdate = true;
                        if(myLocMarker!=null){
                            myLocMarker.setPosition(GoogleMapUtil.transformFromWGSToGCJ(new LatLng(lastKnownLocation.getLatitude(),lastKnownLocation.getLongitude())));
                            // The distance between the transformed fix and the camera center
                            // decides whether to recenter.
                            double distance = GoogleMapUtil.getDistanceBetween(GoogleMapUtil.transformFromWGSToGCJ(new LatLng(lastKnownLocation.getLatitude(),lastKnownLocation.getLongitude())), googleMap.getCameraPosition().target);
                            LogUtil.e(TAG,"google location distance "+distance);
                            // Recenters only in the 100–150 band. At 120 the camera jumps to the
                            // fix at zoom 17; at 90 or 200 it stays where it is.
                            if(distance>=100&&distance<150){
                                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(GoogleMapUtil.transformFromWGSToGCJ(new LatLng(lastKnownLocation.getLatitude(),lastKnownLocation.getLongitude())), DEFAULT_ZOOM));
                            }
                            // Keeps the device marker at 100, the level of a highlighted point and
                            // above the 99 of ordinary points.
                            myLocMarker.setZIndex(100.0f);
                            LogUtil.e(TAG,"myLocMarker not null");
                        }else{
                            LogUtil.e(TAG,"myLocMarker is null");

                        }
                        LogUtil.e(TAG,"google location update lat=" + lastKnownLocation.getLatitude()+",lng="+lastKnownLocation.getLongitude());
                    }
                }
            };
        }
        startLocationUpdates();

    }

    /**
     * Centers on the device, fetching a location first if none is known. It creates the device
     * marker on first use and moves it afterwards. Without any location it animates to
     * defualtLocation and hides the my-location button. In both branches startJumpAnimation runs
     * only when the animation finishes, not when it is cancelled.
     */
    public void moveToMyGoogleLoc(){
        if (lastKnownLocation == null) {
            getCurrentLocation();
        }
        if (lastKnownLocation != null) {
            LatLng transformPos = GoogleMapUtil.transformFromWGSToGCJ(new LatLng(lastKnownLocation.getLatitude(), lastKnownLocation.getLongitude()));
            if(myLocMarker==null){
                MarkerOptions markerOptions = new MarkerOptions().anchor(0.5f, 0.5f).position(
                        transformPos).icon(BitmapDescriptorFactory.fromResource(R.mipmap.location_marker));
                myLocMarker = googleMap.addMarker(markerOptions);
            }else{
                myLocMarker.setPosition(transformPos);
            }
            CameraPosition cameraPos = CameraPosition.builder().target(transformPos).zoom(DEFAULT_ZOOM).build();
            googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPos), new GoogleMap.CancelableCallback() {
                @Override
                public void onFinish() {
                    mapActivity.startJumpAnimation();

                }

                @Override
                public void onCancel() {

                }
            });
        } else {
            Log.d(TAG, "Current location is null. Using defaults.");
            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(defualtLocation, DEFAULT_ZOOM), new GoogleMap.CancelableCallback() {
                @Override
                public void onFinish() {
                    mapActivity.startJumpAnimation();

                }

                @Override
                public void onCancel() {

                }
            });

            googleMap.getUiSettings().setMyLocationButtonEnabled(false);
        }
    }

    /**
     * Looks up a Places id and animates the camera to it; an empty id is only logged. The
     * PlaceBuffer is released on every result, whether or not it succeeded.
     */
    public void getPlaceById(String placeId) {
        if(TextUtils.isEmpty(placeId)){
            LogUtil.e(TAG,"placeId IS NULL"+placeId);
        }else{
            LogUtil.e(TAG,"placeId"+placeId);

            Places.GeoDataApi.getPlaceById(googleApiClient, placeId).setResultCallback(new ResultCallback<PlaceBuffer>() {
                @Override
                public void onResult(PlaceBuffer places) {
                    if (places.getStatus().isSuccess() && places.getCount() > 0) {
                        final Place myPlace = places.get(0);
                        if(myPlace!=null){
                            CameraPosition cp = new CameraPosition.Builder().target(myPlace.getLatLng()).zoom(DEFAULT_ZOOM).build();
                            googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cp));
                        }

                    }
                    // Releases the buffer after reading, so myPlace must not be used once this
                    // runs.
                    places.release();
                }
            });
        }

    }

    public void generateRoute(LatLng start,LatLng end){
        try {
            new DirectionFinder(new DirectionFinderListener() {
                @Override
                public void onDirectionFinderStart() {

                    if (originMarkers != null)
                        for (Marker marker : originMarkers)
                            marker.remove();

                    if (destinationMarkers != null)
                        for (Marker marker : destinationMarkers)
                            marker.remove();

                    if (polylinePaths != null)
                        for (Polyline polyline : polylinePaths)
                            polyline.remove();
                }

                @Override
                public void onDirectionFinderSuccess(List<Route> routes) {
                    polylinePaths = new ArrayList<>();
                    originMarkers = new ArrayList<>();
                    destinationMarkers = new ArrayList<>();

                    for (Route route : routes) {
                        // Each route moves the camera to its start while keeping the current zoom,
                        // so with several routes the last one's start wins.
                        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(route.startLocation,googleMap.getCameraPosition().zoom));

                        PolylineOptions polylineOptions = new PolylineOptions().
                                geodesic(true).
                                color(Color.BLUE).
                                width(10);

                        for (int i = 0; i < route.points.size(); i++)
                            polylineOptions.add(route.points.get(i));

                        polylinePaths.add( googleMap.addPolyline(polylineOptions));
                    }
                }
            }, start.latitude+","+start.longitude, end.latitude+","+end.longitude).execute();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

    }

    /**
     * Posted to the UI thread, so it may be called from any thread.
     */
    public void clearRoute() {
        mapActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (originMarkers != null)
                    for (Marker marker : originMarkers)
                        marker.remove();

                if (destinationMarkers != null)
                    for (Marker marker : destinationMarkers)
                        marker.remove();

                if (polylinePaths != null)
                    for (Polyline polyline : polylinePaths)
                        polyline.remove();
            }
        });

    }

    /**
     * Toggles between normal and satellite; any type other than normal switches to normal. The
     * button image is swapped together with the map type.
     */
    public void switchMapType() {
        if(googleMap.getMapType()== GoogleMap.MAP_TYPE_NORMAL) {
            googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);//卫星地图模式
            mapActivity.switchMapStyle_iv.setImageResource(R.drawable.general);
        }else{
            googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            mapActivity.switchMapStyle_iv.setImageResource(R.drawable.ic_map_satellite);
        }
    }
    /**
     * Fetches every row of the fusion table asynchronously with OkHttp, parses each row into a
     * SearchResultBean, appends it to searchResultList and then redraws the points.
     */
    public void searchBike( final String  lat, final String lng) {
        String columnSpec = " * ";
        // Built from the current field values, so the table and key chosen by flavor in the
        // constructor apply here.
        String fusionTableUrlWithFilter = GoogleMapUtil.getGoogleApisUrl() + "/fusiontables/v2/query?sql=SELECT "+columnSpec+" FROM "+FUSION_TABLE_ID + "&key=" + GOOGLE_MAP_API_KEY ;
        // Logged without the API key
        String fusionTableUrlForLog = "https://www.googleapis.com/fusiontables/v2/query?sql=SELECT "+columnSpec+" FROM "+FUSION_TABLE_ID;
        LogUtil.e(TAG,"google bike search"+fusionTableUrlForLog);

        OkHttpClient okHttpClient = new OkHttpClient();
        Request request = new Request.Builder().url(fusionTableUrlWithFilter).get().header("Content-Type", "application/json").build();
        System.out.println("fusionTableUrlWithFilter" + fusionTableUrlForLog);
        final Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(final Call call, IOException e) {
                e.printStackTrace();
                System.out.println("车辆搜索响应失败:" + e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body can be read only once, so it is kept in result for both logging and
                // parsing.
                final String result = response.body().string();
                LogUtil.e(TAG,"google search result "+result);

                mapActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.e(TAG,"zoom level"+googleMap.getCameraPosition().zoom);
                    }
                });

                // Rows are parsed here on the OkHttp thread. A missing rows array draws nothing. A
                // JSONException, such as from unparsable text, skips the redraw but keeps any rows
                // already added.
                if (response.isSuccessful() && !TextUtils.isEmpty(result)) {
                    try {
                        JSONObject resultJson = new JSONObject(result);
                        JSONArray rows = resultJson.optJSONArray("rows");
                        if (rows != null) {
                            // rows.optJSONArray(i) is one row's cell array, and its string form is
                            // what parseJson receives.
                            for (int i = 0; i < rows.length(); i++) {
                                SearchResultBean bean = GoogleMapUtil.parseJson( mapActivity,rows.optJSONArray(i).toString());
                                LogUtil.d(TAG, rows.optJSONArray(i).toString());
                                searchResultList.add(bean);
                            }
                            markBikesOnGoogleMap();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
        });
    }
    /**
     * Redraws on the UI thread from searchResultList. A type "2" row gets a parking marker plus a
     * fence: a circle when pointType is "1", a polygon when it is "2". A type "3" row gets a
     * marker with its cached image. An empty or null list does nothing.
     */
    public void markBikesOnGoogleMap() {
            if(searchResultList==null||searchResultList.size()==0){
            }else{
                mapActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        for(int i=0; i<searchResultList.size();i++){
                            SearchResultBean searchResultBean = searchResultList.get(i);
                            if(searchResultBean!=null){
                                String type = searchResultBean.getType();
                                // A row with an empty type is skipped.
                                if(TextUtils.isEmpty(type))
                                    continue;

                                if(type.equals("2")){

                                    String pointType = searchResultBean.getPointType();
                                    String parking = searchResultBean.getParking();

                                    String parked = searchResultBean.getParked();
                                    // Occupancy ratio passed to the fence color helpers; for
                                    // example, parked "3" of parking "10" gives 0.3.
                                    double rato = Double.parseDouble(parked)/Double.parseDouble(parking);
                                    String pointId = searchResultBean.getPointId();
                                    if(pointType.equals("1")){
                                        updateOthersMarkers(2,pointId,searchResultBean);
                                        // At zoom 15 the circle is created or updated. At zoom 14
                                        // it is removed and dropped from circleMap, so a later
                                        // zoom-in creates it again.
                                        if(googleMap.getCameraPosition().zoom>zoomLevel){
                                            String radius = searchResultBean.getRadius();
                                            LatLng center = new LatLng(Double.parseDouble(searchResultBean.getLat()),Double.parseDouble(searchResultBean.getLng()));
                                            updateCircle(center, Double.parseDouble(radius),rato,pointId);
                                        }else{
                                            Circle circleItem = circleMap.get(pointId);
                                            if(circleItem!=null){
                                                circleItem.remove();
                                                circleMap.remove(pointId);
                                            }
                                        }
                                    }
                                    if(pointType.equals("2")){
                                        updateOthersMarkers(2,pointId,searchResultBean);
                                        if(googleMap.getCameraPosition().zoom>zoomLevel){
                                            String pointLocations = searchResultBean.getPointLocations();

                                            updatePolygon(pointLocations,rato,pointId);
                                        }else{
                                            Polygon polygonItem = polygonMap.get(pointId);
                                            if(polygonItem!=null){
                                                polygonItem.remove();
                                                polygonMap.remove(pointId);

                                            }

                                        }


                                    }
                                }

                                // Descriptor type 1 gives these rows the image named by their
                                // pointType from BitmapUtil's cache directory.
                                if("3".equals(type)){
                                    updateOthersMarkers(1,searchResultBean.getPointId(),searchResultBean);

                                }
                            }



                        }


                    }
                });
            }



    }
    /**
     * Adds a marker for pointId only the first time; an existing marker is left untouched even if
     * the row's position or status changed. The title carries pointId, which the click handler
     * matches against rows. Z-index 99 keeps these markers below a highlighted marker and the
     * device marker.
     */
    public void updateOthersMarkers(int type,String pointId,SearchResultBean bean){
        Marker m = bikeMarkerMap.get(pointId);
        if(m==null){
            LatLng latLng = null;
            try{
                latLng = new LatLng(Double.parseDouble(bean.getLat()),Double.parseDouble(bean.getLng()));
            }catch (NumberFormatException e){
                e.printStackTrace();
            }

            MarkerOptions markerOptions = new MarkerOptions().position(latLng).title(pointId).snippet(bean.getBizStatus()).draggable(false).icon(getBitmapDescriptor(type,bean.getPointType()));
            Marker marker = googleMap.addMarker(markerOptions);
            marker.setZIndex(99.0f);
            marker.hideInfoWindow();
            bikeMarkerMap.put(pointId, marker);
        }
    }
    /**
     * Type 1 loads the image file named after adverType from BitmapUtil's cache directory, so "7"
     * gives cacheDir + "7.png". Type 2 is the bundled parking icon, and any other type yields
     * null.
     */
    public BitmapDescriptor getBitmapDescriptor(int type,String adverType){
        if(type==1){
            return BitmapDescriptorFactory.fromPath(BitmapUtil.getCacheDir(mapActivity)+adverType+".png");

        }else if(type==2){
            return BitmapDescriptorFactory.fromResource(R.drawable.home_btn_parking_spot_copy);
        }
        return null;
    }

    /**
     * Keeps one circle per pointId. The first call adds it with a 4 px stroke; later calls move,
     * resize and recolor it in place.
     */
    public void updateCircle(LatLng center,double radius,double rato,String pointId){
        Circle circle = circleMap.get(pointId);
        if(circle==null){
            Circle circleItem = googleMap.addCircle(new CircleOptions().center(center).radius(radius).fillColor(GoogleMapUtil.getFenceFillColor(rato)).strokeColor(GoogleMapUtil.getFenceStrokeColor(rato)).strokeWidth(4));
            circleMap.put(pointId,circleItem);
        }else{
            circle.setCenter(center);
            circle.setFillColor(GoogleMapUtil.getFenceFillColor(rato));
            circle.setStrokeColor(GoogleMapUtil.getFenceStrokeColor(rato));
            circle.setRadius(radius);

        }
    }
    /**
     * Keeps one polygon per pointId. The first call parses the points string with
     * GoogleMapUtil.parsePointStr and adds the shape only if that returns a list. Later calls
     * change only the colors, so a changed outline is not redrawn.
     */
    public void updatePolygon(String points,double rato,String pointId){
        Polygon item = polygonMap.get(pointId);
        if(item==null){
            LogUtil.e(TAG, "points=" + points);
            List<LatLng> pointList = GoogleMapUtil.parsePointStr(points);
            if (pointList != null) {

                PolygonOptions polygonOptions = new PolygonOptions();

                LogUtil.e(TAG, "points=" + pointList.size());
                polygonOptions.addAll(pointList);

                Polygon polygon = googleMap.addPolygon(polygonOptions.strokeWidth(4).strokeColor(GoogleMapUtil.getFenceStrokeColor(rato)).fillColor(GoogleMapUtil.getFenceFillColor(rato)));
                polygonMap.put(pointId,polygon);
            }
        }else{
            item.setStrokeColor(GoogleMapUtil.getFenceStrokeColor(rato));
            item.setFillColor(GoogleMapUtil.getFenceFillColor(rato));
        }


    }
    /**
     * Reverse-geocodes "lat,lng" through the Geocoding web service with Japanese results. A given
     * TextView is blanked at once and filled later on the UI thread, and mapActivity.myAddress is
     * set in that same step. context must be an Activity, since it is cast for runOnUiThread.
     */
    public void getAddressByLatlng(String latlng, final TextView textView, final Context context){
        String geoCodingUrl = GoogleMapUtil.getMapsGoogleApisUrl() + "/maps/api/geocode/json?latlng=" + latlng +"&key="+ context.getString(R.string.google_maps_key);
        geoCodingUrl += "&language=ja";
        if(textView!=null){
            textView.setText("");
        }

        OkHttpClient okHttpClient = new OkHttpClient();
        Request request = new Request.Builder().url(geoCodingUrl).get().header("Content-Type", "application/json").build();
        // Logged without the API key
        System.out.println("fusionTableUrlWithFilter" + latlng);
        final Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(final Call call, IOException e) {
                e.printStackTrace();
                System.out.println("google 地理编码失败:" + e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String result = response.body().string();

                // A non-successful response, or a status other than "OK", leaves the TextView
                // blank and myAddress unchanged.
                if (response.isSuccessful()) {
                    try {
                        JSONObject resultObj = new JSONObject(result);
                        String status = resultObj.optString("status");
                        if (status.equals("OK")) {

                            JSONArray results =resultObj.optJSONArray("results");
                            if (results != null&&results.length()>=1) {

                                JSONObject addressCompoent = results.getJSONObject(0);
                                boolean chkNG = false;
                                if(addressCompoent == null){
                                    chkNG = true;
                                }

                                final JSONArray address_components = addressCompoent.getJSONArray("address_components");

                                if(address_components == null || address_components.length() < 1){
                                    chkNG = true;
                                }

                                // The parsed address is written to myAddress, and to the TextView
                                // when one is given.
                                if (chkNG){
                                    if(textView!=null){
                                        ((Activity) context).runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                textView.setText(context.getString(R.string.tip_108));
                                            }
                                        });
                                    }
                                    mapActivity.myAddress=context.getString(R.string.tip_108);
                                }else{
                                        ((Activity) context).runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                String addrName;

                                                JSONObject addrName_two;
                                                String longName_two="";
                                                String addrname_1="";
                                                String addrname_2="";
                                                String addrname_3="";
                                                // The first component's name is read, but the shown
                                                // text comes only from the sublocality parts below.
                                                addrName = address_components.optJSONObject(0).optString("long_name");
                                                if (address_components.length() > 1){
                                                    // Join the sublocality levels 2, 3 and 4 into one address
                                                    for (int i = 1; i < address_components.length(); i++) {
                                                        addrName_two = address_components.optJSONObject(i);
                                                        longName_two = addrName_two.optString("long_name");
                                                        // "types" holds a JSON array; optString returns its
                                                        // text, and indexOf searches that text for the type
                                                        // name.
                                                        if (addrName_two.optString("types").indexOf("sublocality_level_2") != -1) {
                                                            addrname_1 = longName_two;
                                                        } else if (addrName_two.optString("types").indexOf("sublocality_level_3") != -1) {
                                                            addrname_2 = longName_two;
                                                        }
                                                        if (addrName_two.optString("types").indexOf("sublocality_level_4") != -1) {
                                                            addrname_3 = longName_two;
                                                        }
                                                    }
                                                    // For components tagged sublocality_level_2 "A",
                                                    // sublocality_level_3 "B" and sublocality_level_4
                                                    // "C", the result is "ABC". Levels 2 and 3 share one
                                                    // if-else chain, so a component tagged with both
                                                    // fills only the level 2 part, and a later component
                                                    // of the same level overwrites an earlier one.
                                                    longName_two = addrname_1 + addrname_2 + addrname_3;
                                                }

                                                // With only one component, or with no matching
                                                // sublocality, the text stays empty and the fallback
                                                // string is shown and stored instead.
                                                if (longName_two.equals("")) {
                                                    if(textView!=null)
                                                    textView.setText(context.getString(R.string.tip_108));
                                                    mapActivity.myAddress=context.getString(R.string.tip_108);
                                                } else {
                                                    if(textView!=null)
                                                    textView.setText(longName_two);
                                                    mapActivity.myAddress=longName_two;
                                                }

                                            }


                                        });



                                }
                            }
                        }
                        else {
                            LogUtil.e("GoogleMapUtil", "位置请求失败");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

}
