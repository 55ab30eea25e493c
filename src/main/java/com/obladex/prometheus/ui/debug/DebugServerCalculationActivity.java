/*
 * Debug screen that lists the files in a sample folder on external storage. onCreate shows a
 * progress dialog and starts a background task on the shared thread pool. The task collects file
 * names into its own list, then onPostExecute on the main thread fills the RecyclerView and
 * dismisses the dialog.
 */
package com.obladex.prometheus.ui.debug;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.obladex.prometheus.R;
import com.obladex.prometheus.common.utils.CollectionUtils;
import com.obladex.prometheus.common.utils.DialogUtils;
import com.obladex.prometheus.common.utils.MLog;
import com.obladex.prometheus.ui.BaseActionBarActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DebugServerCalculationActivity extends BaseActionBarActivity {
  private static final String TAG = "DebugServerCalculation";

  private RecyclerView mUserDataList;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_debug_server_calculation);
    setupViews();
    
    DialogUtils.alertProgress(this, R.string.loading_message);
    new LoadSCTestDataTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
  }

  private void setupViews() {
    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
    
    mUserDataList = (RecyclerView) findViewById(R.id.debug_sc_data_list);
    mUserDataList.setLayoutManager(linearLayoutManager);
  }
  
  /**
   * An empty or null list shows a "No file found!" alert, but the adapter is still created and set
   * with that same list.
   */
  private void initList(List<String> strings) {
    if (CollectionUtils.isEmpty(strings)) {
      DialogUtils.alert(this, "No file found!");
    }

    SCTestDataListAdapter scTestDataListAdapter = new SCTestDataListAdapter(strings,
        DebugServerCalculationActivity.this);
    mUserDataList.setAdapter(scTestDataListAdapter);
  }
  
  private class LoadSCTestDataTask extends AsyncTask<Void, Void, Void> {
    /**
     * Written only in doInBackground and read only in onPostExecute, which AsyncTask runs after
     * the background work has finished.
     */
    private List<String> mListString = new ArrayList<String>();
    @Override
    protected Void doInBackground(Void... params) {
      getSCTestDataFileList();
      return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
      super.onPostExecute(aVoid);
      initList(mListString);
      DialogUtils.dismissProgress(DebugServerCalculationActivity.this);
    }
    
    private void getSCTestDataFileList() {
      String filePath = Environment.getExternalStorageDirectory().getPath().concat("/shine/sc_samples/");
      MLog.d(TAG, "getSCTestDataFileList:" + filePath);
      File scTestDataDirectory = new File(filePath);
      // listFiles returns null when the folder is missing or cannot be read, which leaves the list
      // empty; names come in the order the file system returns them, without sorting.
      File[] filelist = scTestDataDirectory.listFiles();
      if (filelist != null) {
        for (int i = 0; i < filelist.length; i++) {
          mListString.add(filelist[i].getName());
        }
      }
    }
  }
}
