/*
 * Shows the province list read from a bundled SQLite database. onCreate looks up the views, and
 * that starts an asynchronous load whose background step, queryProvince, opens the database
 * through LocationDbManager and turns each REGION row whose parent_id is '1' into a Province. When
 * the load finishes, the loading view is swapped for the list and a LocationAdapter is built over
 * the result. Tapping a row passes its Area to CityActivity under CityActivity.EXTRA_PRIVINCE.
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

/**
 * 省份列表
 */
public class LocationActivity extends BaseActivity {

    private ListView mListView;
    private LocationAdapter mAdapter;
    /**
     * Shown while the query runs; it and mListView are toggled so that only one of them is visible
     * at a time.
     */
    private View mLoadingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location);
        initUI();
        // Must come after initUI, which assigns mListView; otherwise setOnItemClickListener would
        // be called on null.
        setupViewsListener();
    }

    private void initUI() {
        mListView = (ListView)findViewById(R.id.listview);
        mLoadingView = findViewById(R.id.layout_loading);
        // Must come after both findViewById calls, because the task's onPreExecute uses
        // mLoadingView and mListView as soon as it starts.
        loadPrinvinceTask();
    }

    private void setupViewsListener() {
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list holds the Province objects built by queryProvince, which extend Area,
                // so this cast matches what the load produced.
                Area area = (Area)parent.getItemAtPosition(position);
                Intent matchStatusIntent = new Intent(LocationActivity.this,CityActivity.class);
                matchStatusIntent.putExtra(CityActivity.EXTRA_PRIVINCE, area);
                LocationActivity.this.startActivity(matchStatusIntent);
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * 异步加载省份
     */
    private void loadPrinvinceTask() {
        new PoolAsyncTask<Object, Integer, List<Area>>() {
            @Override
            protected void onPreExecute() {
                mLoadingView.setVisibility(View.VISIBLE);
                mListView.setVisibility(View.GONE);
            }

            @Override
            protected List<Area> doInBackground(Object... params) {
                return queryProvince();
            }

            @Override
            protected void onPostExecute(List<Area> areaList) {
                // areaList is never null here: every path in queryProvince that returns hands back
                // the list it created.
                Logger.d(TAG+" loadPrinvinceTask onPostExecute "+areaList.size());
                mLoadingView.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);
                // A new adapter is built over the loaded list on each load, replacing any earlier
                // one.
                mAdapter = new LocationAdapter(LocationActivity.this,areaList);
                mListView.setAdapter(mAdapter);
            }
        }.execute();
    }

    /**
     * 查询省份信息
     */
    private List<Area> queryProvince(){
        // Created before the try so that an unopened database still yields an empty, non-null
        // list.
        List<Area> areaList = Lists.newArrayList();
        SQLiteDatabase database = null;
        Cursor cursor = null;
        try {
            // On first use the manager copies the bundled database file into place; after that it
            // only opens it.
            LocationDbManager locationDbManager = new LocationDbManager(this);
            database = locationDbManager.openDatabase();
            // A failed copy of the bundled database leaves it unopened, and the list empty.
            if (database == null) {
                return areaList;
            }
            // Selects the rows whose parent is region '1'; the same value is stored as pCode on
            // each Province below.
            String sql = "SELECT id,name FROM REGION WHERE parent_id='1'";
            cursor = database.rawQuery(sql, null);
            while (cursor.moveToNext()){
                Province province = new Province();
                // Columns are read by position, following the SELECT order: 0 is id, 1 is name.
                province.id = cursor.getString(0);
                province.name = cursor.getString(1);
                province.pCode = "1";
                areaList.add(province);
            }
        } finally {
            if (cursor != null)
                cursor.close();
            if (database != null)
                database.close();
        }
        return areaList;
    }
}
