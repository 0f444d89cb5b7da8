/*
 * Second step of a region picker, listing the cities under the province passed as EXTRA_PRIVINCE.
 * Tapping a city starts DistrictActivity with that province and the chosen city. onCreate must
 * read the province before initUI, because initUI starts the load and the query reads the province
 * id. A PoolAsyncTask shows a loading view, queries the bundled REGION table through
 * LocationDbManager, then shows a new LocationAdapter over the results.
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
import me.pinv.pin.support.log.Logger;

public class CityActivity extends BaseActivity {
   private ListView mListView;
   private View mLoadingView;

   private LocationAdapter mAdapter;

   /**
    * Callers must put an Area here. Its id selects the child rows, so a missing extra fails when
    * the background query reads it.
    */
   public static String EXTRA_PRIVINCE = "extra_privince";
   private Area mArgsPrivince;

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_location);

      mArgsPrivince = (Area) getIntent().getSerializableExtra(EXTRA_PRIVINCE);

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
            CityActivity.this.finish();
         }
      });

      mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
         @Override
         public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The cast relies on LocationAdapter's getItem returning the Area at that position.
            Area area = (Area) parent.getItemAtPosition(position);

            Intent intent = new Intent(CityActivity.this, DistrictActivity.class);
            // The province is passed on unchanged so the next step can hand all three levels
            // onward.
            intent.putExtra(DistrictActivity.EXTRA_PRIVINCE, mArgsPrivince);
            intent.putExtra(DistrictActivity.EXTRA_CITY, area);
            startActivity(intent);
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
            // The list is hidden while loading and shown again in onPostExecute, which installs a
            // new adapter on each load.
            mLoadingView.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
         }

         @Override
         protected List<Area> doInBackground(Object... params) {
            return queryCity(mArgsPrivince.id);
         }

         @Override
         protected void onPostExecute(List<Area> areaList) {
            // queryCity returns a list on every return path, empty when nothing matched or the
            // database did not open, so size() needs no null check.
            Logger.d(TAG + " loadCityTask onPostExecute " + areaList.size());
            mLoadingView.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
            mAdapter = new LocationAdapter(CityActivity.this, areaList);
            mListView.setAdapter(mAdapter);
         }
      }.execute();
   }

   /**
    * Collects the REGION rows whose parent_id equals provinceCode as City entries, each with pCode
    * set to that code. For a province "P" with two child rows the result has two entries, both
    * with pCode "P"; with no child rows it is empty.
    */
   private List<Area> queryCity(String provinceCode) {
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
         String sql = "SELECT id,name FROM REGION WHERE parent_id=?";
         // The code is bound to the ? placeholder instead of being joined into the SQL text.
         cursor = database.rawQuery(sql, new String[]{provinceCode});
         while (cursor.moveToNext()) {
            Area area = new City();
            area.id = cursor.getString(0);
            area.name = cursor.getString(1);
            area.pCode = provinceCode;
            areaList.add(area);
         }

      } finally {
         // These closes run after the early return or an exception as well, cursor first and then
         // database; the null checks cover handles that were never opened.
         if (cursor != null) cursor.close();
         if (database != null) database.close();
      }
      return areaList;
   }


}
