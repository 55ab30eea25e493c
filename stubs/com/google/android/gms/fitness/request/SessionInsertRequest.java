// A stand-in for Google Fit's SessionInsertRequest (Play services is a host app, not here): a
// session with its data sets.
package com.google.android.gms.fitness.request;

import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.Session;

import java.util.ArrayList;
import java.util.List;

public final class SessionInsertRequest {

    private final List<DataSet> mDataSets;

    private SessionInsertRequest(List<DataSet> dataSets) {
        mDataSets = dataSets;
    }

    public List<DataSet> getDataSets() {
        return mDataSets;
    }

    public static final class Builder {

        private final List<DataSet> mDataSets = new ArrayList<>();

        public Builder setSession(Session session) {
            return this;
        }

        public Builder addDataSet(DataSet dataSet) {
            mDataSets.add(dataSet);
            return this;
        }

        public SessionInsertRequest build() {
            return new SessionInsertRequest(mDataSets);
        }
    }
}
