/*
 * Loads the bundled area_city JSON array into CityData objects and URL-decodes names and sort
 * keys. Parameter "0" collects them into a list and writes it to the city database through
 * CityDBHelper. Any other number fills BaseApplication.mCityHm instead. The list exists only
 * between onPreExecute and onPostExecute.
 */
package com.mi.mobile.patient.service;

import android.os.AsyncTask;

import com.mi.mobile.patient.BaseApplication;
import com.mi.mobile.patient.R;
import com.mi.mobile.patient.hxdb.CityDBHelper;
import com.mi.mobile.patient.presenter.data.CityData;
import com.mi.mobile.patient.utils.LogUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetCityListTask extends AsyncTask<String, String, String> {
	private List<CityData> mCityList = null;	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		mCityList = new ArrayList<CityData>();
		LogUtil.log("i", "GetCityListTask=============>", "get city info");
	}
	
	@Override
	protected String doInBackground(String... mParams) {
		// A non-numeric first parameter throws NumberFormatException here.
		Integer actionType = Integer.valueOf(mParams[0]);
		if(actionType==0)
		{
			mCityList.clear();
			readCityJson(0);
			if(mCityList != null && mCityList.size()>0) { 
    		CityDBHelper cityDb= new CityDBHelper(BaseApplication.getInstance());
    		cityDb.addCityNames(mCityList);
			}
			
		}
		else
		{
			readCityJson(1);
		}
		// Returns success whether or not reading and parsing worked; errors inside readCityJson
		// are only printed.
		return "Request Success";
	}
	
	@Override
	protected void onPostExecute(String result) {
		if(result.equals("Request Success")){
			mCityList = null;
		}else{
			LogUtil.log("i", "GetCityListTask=============>", "get city failed");
		}
		super.onPostExecute(result);
	}
	
	private void readCityJson(int type){
		InputStream is = null; 
		try {    		
			is = BaseApplication.getInstance().getResources().openRawResource(R.raw.area_city);
			// The buffer is sized with available() and the resource is read in one call; new
			// String then decodes it with the platform default charset.
			byte[] buffer = new byte[is.available()];
			is.read(buffer);
			String res = new String(buffer);
			JSONArray areas = new JSONArray(res);
			for (int i = 0; i < areas.length(); i++) {
				JSONObject ao = areas.getJSONObject(i);
				String id = ao.optString("id");
				String areaname = ao.optString("areaname");
				String sort  =  ao.optString("sort");
				String lng =   ao.optString("lng");
				String lat =  ao.optString("lat");
				ao.optString("level");
				
				CityData cityObj = new CityData();
				cityObj.setCityId(id);
				try {
					// If decoding fails, the undecoded text is kept, so one bad entry doesn't drop
					// the city.
					cityObj.setCityName(URLDecoder.decode(areaname,"utf-8"));
				} catch (Exception e) {
					cityObj.setCityName(areaname);
				}				
				try {
					cityObj.setNameSort(URLDecoder.decode(sort,"utf-8"));
				} catch (Exception e) {
					cityObj.setNameSort(sort);
				}					
				cityObj.setLat(lat);
				cityObj.setLng(lng);
				// In map mode the key is the raw, undecoded areaname while the stored name is
				// decoded. A repeated name overwrites the earlier entry.
				if(type==0)
					mCityList.add(cityObj);
				else
					BaseApplication.mCityHm.put(areaname, cityObj);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
