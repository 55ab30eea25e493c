/*
 * Shows the devices found by the scan as a list, refreshes it when the setup wizard controller
 * reports a new scan result, and lets the user pick a device to go on linking. The adapter takes
 * the controller's scanned-item list once, when it is built, and shows a header row above one row
 * per item. A LinkFlowListener is registered when the view is created and removed when the view is
 * destroyed, and it calls notifyDataSetChanged on each scanned device. Tapping a selectable row
 * stores that device on the controller. The user then goes to email support if the serial number
 * is flagged as duplicated, or on to the pre-tutorial linking step otherwise. Pressing back
 * cancels the link attempt through the controller's link client.
 */
package com.obladex.prometheus.ui.onboarding.linking;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obladex.prometheus.R;
import com.obladex.prometheus.common.userevent.UserEventManager;
import com.obladex.prometheus.communite.ble.LinkCommunicator;
import com.obladex.prometheus.device.DeviceIdentifyUtils;
import com.obladex.prometheus.ui.onboarding.SetupWizardController;
import com.obladex.prometheus.ui.onboarding.SetupWizardFragment;
import com.obladex.prometheus.ui.onboarding.ToolbarConfiguration;
import com.obladex.prometheus.ui.troubleshooting.TroubleShootingActivity;

import java.util.List;

public class ScannedDevicesListFragment extends SetupWizardFragment {
    private ScannedDevicesListAdapter mScanListAdapter;
    
    public ScannedDevicesListFragment() {}

    public static ScannedDevicesListFragment newInstance() {
        return new ScannedDevicesListFragment();
    }

    @Override
    public ToolbarConfiguration getToolbarConfiguration() {
        return new ToolbarConfiguration(getSetupWizardContext()) {
            @Override
            public String getTitle() {
                return getSetupWizardContext().getString(R.string.find_your_device);
            }

            @Override
            public boolean hasNext() {
                return false;
            }
        };
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Logged once each time the fragment is created, not on each view re-creation.
        UserEventManager.sharedInstance().logEvent("m_evlaria_signup_device_list");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_scan_device_list, container, false);
        RecyclerView scannedListView = (RecyclerView) view.findViewById(R.id.scan_device_list);
        // Set because the list's own size does not depend on its contents, so a data change only
        // rebinds rows.
        scannedListView.setHasFixedSize(true);
        scannedListView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mScanListAdapter = new ScannedDevicesListAdapter();
        scannedListView.setAdapter(mScanListAdapter);
        
        // Paired with the removal in onDestroyView, so refresh callbacks only arrive while the
        // view and mScanListAdapter exist.
        mSetupWizardController.addLinkFlowListener(mLinkFlowListener);
        return view;
    }
    
    /**
     * Values below -80 give nearby, values from -80 up to -56 give very close, and -55 or higher
     * gives nearby. For example, -90 gives nearby, -60 gives very close and -40 gives nearby.
     */
    private String getDistanceString(int rssi) {
        return rssi < -80 ? getString(R.string.nearby) :
                rssi < -55 ? getString(R.string.very_close) :
                        getString(R.string.nearby);
    }

    /**
     * Row 0 is the title header, and row p for p of 1 or more shows scanned item p - 1.
     */
    public class ScannedDevicesListAdapter extends RecyclerView.Adapter<ScannedDevicesListAdapter.ViewHolder> {
        private List<LinkCommunicator.ScannedItem> mScannedDevices;
        
        private static final int VIEW_TYPE_TITLE = 0;
        private static final int VIEW_TYPE_ITEM = 1;

        public ScannedDevicesListAdapter() {
            // Only this list is read afterwards, and the adapter never fetches it again, so a
            // refresh shows whatever this list holds at that moment.
            mScannedDevices = mSetupWizardController.getScannedItems();
        }

        @Override
        public int getItemViewType(int position) {
            return position == 0 ? VIEW_TYPE_TITLE : VIEW_TYPE_ITEM;
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            TextView title;
            ImageView deviceIcon;
            ImageView dsnDeviceFlag;
            TextView distance;
            LinearLayout linkedDeviceLayout;
            TextView linkedText;
            RelativeLayout unLinkedDeviceLayout;
            TextView serialNumber;

            /**
             * One holder type serves both layouts, and its fields are only used for item rows in
             * onBindViewHolder.
             */
            public ViewHolder(View v) {
                super(v);
                title = (TextView) v.findViewById(R.id.scan_device_name);
                deviceIcon = (ImageView) v.findViewById(R.id.scan_device_iv);
                dsnDeviceFlag =(ImageView) v.findViewById(R.id.iv_dsn_device_flag); 
                distance = (TextView) v.findViewById(R.id.scan_device_distance);
                linkedDeviceLayout = (LinearLayout)v.findViewById(R.id.linked_device_layout);
                linkedText = (TextView)v.findViewById(R.id.linked_text);
                unLinkedDeviceLayout =(RelativeLayout) v.findViewById(R.id.unlink_device_layout);
                serialNumber = (TextView)v.findViewById(R.id.serial_number);
            }
        }

        @Override
        public ScannedDevicesListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v;
            if (viewType == VIEW_TYPE_TITLE) {
                    v = LayoutInflater.from(parent.getContext()).inflate(R.layout.scan_device_list_item_title, parent, false);
            } else {
                    v = LayoutInflater.from(parent.getContext()).inflate(R.layout.scan_device_list_item_view, parent, false);
            }

            return new ScannedDevicesListAdapter.ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            // The header row needs no binding.
            if (getItemViewType(position) == VIEW_TYPE_ITEM) {
                     final View v = holder.itemView;
                // Offset by one for the header. For example, position 3 shows scanned item 2.
                final LinkCommunicator.ScannedItem scannedItem = mScannedDevices.get(position - 1);
                final String serialNumber = scannedItem.sdkDevice.getSerialNumber();
                String titleText = getString(DeviceIdentifyUtils.getDeviceNameBySerialNumber(serialNumber));

                holder.title.setText(titleText);
                holder.deviceIcon.setImageResource(scannedItem.device.getScannedDeviceImage(serialNumber));

                // For a duplicated device this text is replaced below by the unable-to-link title.
                String distanceString = getDistanceString(scannedItem.rssi);
                holder.distance.setText(distanceString);
                holder.serialNumber.setText(serialNumber);

                // Linking status 0: already linked, -2: deactivated
                if (scannedItem.linkingStatus == 0 || scannedItem.linkingStatus == -2){
                    // Linked (0) and deactivated (-2) rows are dimmed to 0.1 alpha and lose their
                    // click listener, which also clears any listener a recycled holder kept from
                    // an earlier row.
                    holder.linkedDeviceLayout.setVisibility(View.VISIBLE);
                    holder.dsnDeviceFlag.setVisibility(View.GONE);
                    holder.unLinkedDeviceLayout.setAlpha(0.1f);
                    v.setOnClickListener(null);
                    if (scannedItem.linkingStatus == 0){
                        holder.linkedText.setText(R.string.device_already_linked);
                    }else {
                        holder.linkedText.setText(R.string.device_deactivated);
                    }
                } else {
                    // Every other status is selectable, and a duplicated serial number shows the
                    // flag icon.
                    if (scannedItem.isDuplicated){
                        holder.dsnDeviceFlag.setVisibility(View.VISIBLE);
                        holder.distance.setText(R.string.alert_unable_to_link_title);
                    } else {
                        holder.dsnDeviceFlag.setVisibility(View.GONE);
                    }
                    // These resets are needed because the holder may have been recycled from a
                    // dimmed linked row.
                    holder.linkedDeviceLayout.setVisibility(View.GONE);
                    holder.unLinkedDeviceLayout.setAlpha(1f);
                    v.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The device and the candidate scanned item are stored on the
                            // controller before leaving, whichever branch follows.
                            mSetupWizardController.setDevice(scannedItem.device);
                            mSetupWizardController.setCandidateSdkDevice(scannedItem);
                            if (scannedItem.isDuplicated) {
                                // Opens an email-support intent with the code 6 as it stands and a
                                // message that includes the serial number, instead of continuing
                                // the link flow.
                                startActivity(TroubleShootingActivity.getEmailSupportIntent(getActivity(), 6,
                                        getString(R.string.tsg_ticket_user_met_dsn_issue_message, scannedItem.sdkDevice.getSerialNumber())));
                            } else {
                                mSetupWizardController.navigateTo(LinkingBeforeTutorialFragment.newInstance(), null, true);
                            }
                        }
                    });
                }
            }
        }

        @Override
        public int getItemCount() {
            // One extra for the header, so an empty scan list still yields a single header row.
            return mScannedDevices.size() + 1;
        }

        @Override
        public long getItemId(int position) {
            // The id is just the row position.
            return position;
        }
    }
    
    /**
     * Any scanned device triggers a full list refresh, and the item argument is not used.
     */
    private SetupWizardController.LinkFlowListener mLinkFlowListener = new SetupWizardController.LinkFlowListener() {
        @Override
        public void onDeviceScanned(LinkCommunicator.ScannedItem item) {
            notifyDeviceListChange();
        }
    };

    public void notifyDeviceListChange() {
        // The adapter is null until onCreateView has run.
        if (mScanListAdapter != null) {
            mScanListAdapter.notifyDataSetChanged();
        }
    }


    @Override
    public boolean onBack() {
        // Cancel search
        mSetupWizardController.getLinkClient().cancelLink();
        // Returns true after cancelling the scan through the link client.
        return true;
    }
    
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mSetupWizardController.removeLinkFlowListener(mLinkFlowListener);
    }
}
