package com.baidu.mapapi.map.offline;

import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Scanner;

/**
 * Stand-in for the Baidu Map SDK's MKOfflineMap, which no registry serves: there is no map server
 * here, so the cities come from the data file offline_cities.json (stubs/data, on the class path),
 * and a started download grows by a tenth of the city's size every 100 ms, each step reported to
 * the listener on the main thread, until it is finished or paused. Download state belongs to the
 * process, as the offline maps on the device do, so every instance sees the same downloads.
 */
public class MKOfflineMap {

    public static final int TYPE_DOWNLOAD_UPDATE = 0;
    private static final int STEP_MS = 100;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ArrayList<MKOLSearchRecord> cities = new ArrayList<>();
    private final SparseArray<MKOLSearchRecord> citiesById = new SparseArray<>();
    private static final SparseArray<MKOLUpdateElement> updates = new SparseArray<>();
    private static final SparseArray<Runnable> downloads = new SparseArray<>();
    private MKOfflineMapListener listener;

    public boolean init(MKOfflineMapListener listener) {
        this.listener = listener;
        InputStream in = MKOfflineMap.class.getResourceAsStream("/offline_cities.json");
        if (in == null) {
            return false;
        }
        try (Scanner scanner = new Scanner(in, "UTF-8")) {
            readCities(new JSONArray(scanner.useDelimiter("\\A").next()), cities);
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    /** Each entry: {"id", "name", and "size" in bytes or "children"}; a province's size is its cities'. */
    private int readCities(JSONArray array, ArrayList<MKOLSearchRecord> into) throws JSONException {
        int total = 0;
        for (int i = 0; i < array.length(); i++) {
            JSONObject json = array.getJSONObject(i);
            MKOLSearchRecord city = new MKOLSearchRecord();
            city.cityID = json.getInt("id");
            city.cityName = json.getString("name");
            JSONArray children = json.optJSONArray("children");
            city.cityType = children != null ? 1 : 2;
            city.size = children != null ? readCities(children, city.childCities) : json.getInt("size");
            total += city.size;
            into.add(city);
            citiesById.put(city.cityID, city);
        }
        return total;
    }

    public ArrayList<MKOLSearchRecord> getOfflineCityList() {
        return cities;
    }

    /** Null for a city whose download was never started. */
    public MKOLUpdateElement getUpdateInfo(int cityID) {
        return updates.get(cityID);
    }

    public boolean start(int cityID) {
        final MKOLSearchRecord city = citiesById.get(cityID);
        if (city == null || downloads.get(cityID) != null) {
            return false;
        }
        MKOLUpdateElement element = updates.get(cityID);
        if (element == null) {
            element = new MKOLUpdateElement();
            element.cityID = cityID;
            element.cityName = city.cityName;
            element.serversize = city.size;
            updates.put(cityID, element);
        }
        if (element.status == MKOLUpdateElement.FINISHED) {
            return false;
        }
        final MKOLUpdateElement download = element;
        Runnable step = new Runnable() {
            @Override
            public void run() {
                if (downloads.get(download.cityID) != this) {
                    return; // paused, perhaps through another instance
                }
                download.ratio = Math.min(100, download.ratio + 10);
                download.size = (int) ((long) download.serversize * download.ratio / 100);
                if (download.ratio < 100) {
                    handler.postDelayed(this, STEP_MS);
                } else {
                    download.status = MKOLUpdateElement.FINISHED;
                    downloads.remove(download.cityID);
                }
                notifyListener(download.cityID);
            }
        };
        element.status = MKOLUpdateElement.DOWNLOADING;
        downloads.put(cityID, step);
        handler.postDelayed(step, STEP_MS);
        notifyListener(cityID);
        return true;
    }

    public boolean pause(int cityID) {
        Runnable step = downloads.get(cityID);
        if (step == null) {
            return false;
        }
        handler.removeCallbacks(step);
        downloads.remove(cityID);
        updates.get(cityID).status = MKOLUpdateElement.SUSPENDED;
        notifyListener(cityID);
        return true;
    }

    private void notifyListener(int cityID) {
        if (listener != null) {
            listener.onGetOfflineMapState(TYPE_DOWNLOAD_UPDATE, cityID);
        }
    }
}
