/*
 * Last step of the region picker, listing the districts of the city passed in together with the
 * city itself. Tapping an entry sends the province, the city and the chosen district to
 * ProfileSettingActivity. Loading follows the CityActivity pattern, a PoolAsyncTask around a
 * REGION query through LocationDbManager, but keyed on the city id. The chosen entry leaves
 * through an intent with FLAG_ACTIVITY_CLEAR_TOP, and this activity then finishes itself.
 */
package me.pinv.pin.shaiba.modules.location;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.prilatia.wuyue.R;

import java.util.List;

import me.pinv.pin.app.asynctask.PoolAsyncTask;
import me.pinv.pin.app.base.BaseActivity;
import me.pinv.pin.app.collections.Lists;
import me.pinv.pin.shaiba.modules.location.db.LocationDbManager;
import me.pinv.pin.shaiba.modules.settings.profile.ProfileSettingActivity;
import me.pinv.pin.support.log.Logger;

public class DistrictActivity extends BaseActivity {
   private ListView mListView;
   private View mLoadingView;

   private LocationAdapter mAdapter;

   /**
    * Input keys, both filled by CityActivity; each value must be an Area.
    */
   public static String EXTRA_PRIVINCE = "extra_privince";
   public static String EXTRA_CITY = "extra_city";

   /**
    * Keys for the three Areas put on the intent to ProfileSettingActivity.
    */
   public static String OUTPUT_EXTRA_PRIVINCE = "output_extra_privince";
   public static String OUTPUT_EXTRA_CITY = "output_extra_city";
   public static String OUTPUT_EXTRA_DISTRICT = "output_extra_district";

   /**
    * The province only passes through, while the city's id drives the query.
    */
   private Area mArgsPrivince;
   private Area mArgsCity;

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_location);
      mArgsPrivince = (Area) getIntent().getSerializableExtra(EXTRA_PRIVINCE);
      mArgsCity = (Area) getIntent().getSerializableExtra(EXTRA_CITY);

      initUI();
      setupViewsListener();
   }

   //=============================================================================================
   // Setup Layout & Listener
   //=============================================================================================

   private void initUI() {
      mListView = (ListView) findViewById(R.id.listview);
      mLoadingView = findViewById(R.id.layout_loading);

      loadCityTask();
   }

   private void setupViewsListener() {
      findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            DistrictActivity.this.finish();
         }
      });

      mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
         @Override
         public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Area district = (Area) parent.getItemAtPosition(position);

            Intent intent = new Intent(DistrictActivity.this, ProfileSettingActivity.class);
            intent.putExtra(OUTPUT_EXTRA_PRIVINCE, mArgsPrivince);
            intent.putExtra(OUTPUT_EXTRA_CITY, mArgsCity);
            intent.putExtra(OUTPUT_EXTRA_DISTRICT, district);
            // With CLEAR_TOP, if a ProfileSettingActivity is already in the task, the activities
            // above it, including the pickers still on the stack, are removed and the intent with
            // the three extras goes to that activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            // finish removes this picker even when there was no ProfileSettingActivity below it to
            // clear back to.
            finish();
         }
      });
   }

   @Override
   public void onBackPressed() {
      super.onBackPressed();
   }

   //=============================================================================================
   // Load City
   //=============================================================================================

   private void loadCityTask() {
      new PoolAsyncTask<Object, Integer, List<Area>>() {

         @Override
         protected void onPreExecute() {
            mLoadingView.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
         }

         @Override
         protected List<Area> doInBackground(Object... params) {
            return queryCity(mArgsCity.id);
         }

         @Override
         protected void onPostExecute(List<Area> areaList) {
            // queryCity returns a list on every return path, so logging size() needs no null
            // check.
            Logger.d(TAG + " loadCityTask onPostExecute " + areaList.size());
            mLoadingView.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
            mAdapter = new LocationAdapter(DistrictActivity.this, areaList);
            mListView.setAdapter(mAdapter);
         }
      }.execute();
   }

   /**
    * Returns the districts of cityCode plus the city's own row, each built as a City with pCode
    * "1".
    */
   private List<Area> queryCity(String cityCode) {
      List<Area> areaList = Lists.newArrayList();

      SQLiteDatabase database = null;
      Cursor cursor = null;
      try {
         LocationDbManager dbManager = new LocationDbManager(this);
         database = dbManager.openDatabase();
         // A failed copy of the bundled database leaves it unopened, and the list empty.
         if (database == null) {
            return areaList;
         }
         // The UNION joins the city's child rows with the row whose ID is the city itself; both ?
         // placeholders are bound to cityCode, and UNION drops duplicate rows. For a city "C" with
         // districts "D1" and "D2" the list holds three entries: D1, D2 and C.
         String sql = "SELECT id,name FROM REGION WHERE parent_id=? UNION SELECT id,name FROM REGION WHERE ID=?";
         cursor = database.rawQuery(sql, new String[]{cityCode, cityCode});
         while (cursor.moveToNext()) {
            Area area = new City();
            area.id = cursor.getString(0);
            area.name = cursor.getString(1);
            area.pCode = "1";
            areaList.add(area);
         }
      } finally {
         // Closes the cursor and then the database on every exit, including the early return when
         // the database did not open.
         if (cursor != null) cursor.close();
         if (database != null) database.close();
      }
      return areaList;
   }


}
