/*
 * Lets a user pick which wearable to set up during onboarding, or skip to phone-only tracking.
 * onCreate builds the candidate DeviceItem list, onCreateView binds the views and hides the
 * content, and onViewCreated shows a progress dialog, posts a 5-second timeout and asks the config
 * API which devices are supported. The first of the API response, the API error or the timeout to
 * arrive calls displayDeviceList, which builds the grid of supported items once, guarded by
 * mIsSupportedDeviceLoaded. A tapped device goes to Pebble setup, a Bluetooth enable prompt or the
 * scanning screen, and onActivityResult handles what the launched activities return.
 */
package com.obladex.prometheus.ui.onboarding.linking;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.obladex.prometheus.R;
import com.obladex.prometheus.api.APIClient;
import com.obladex.prometheus.api.core.RequestListener;
import com.obladex.prometheus.api.request.config.SupportedFeatureRequest;
import com.obladex.prometheus.common.userevent.UserEventManager;
import com.obladex.prometheus.common.utils.DialogUtils;
import com.obladex.prometheus.common.utils.GmsUtils;
import com.obladex.prometheus.common.utils.MLog;
import com.obladex.prometheus.common.utils.PrometheusUtils;
import com.obladex.prometheus.common.utils.ToastUtils;
import com.obladex.prometheus.common.view.GlobalDebouncedOnClickListener;
import com.obladex.prometheus.common.widget.GridLayout;
import com.obladex.prometheus.device.Device;
import com.obladex.prometheus.device.PebbleDevice;
import com.obladex.prometheus.device.SwarovskiShineDevice;
import com.obladex.prometheus.model.SupportedFeature;
import com.obladex.prometheus.service.ProfileService;
import com.obladex.prometheus.ui.onboarding.SetupWizardFragment;
import com.obladex.prometheus.ui.onboarding.ToolbarConfiguration;
import com.obladex.prometheus.ui.onboarding.standalone.ActivityTrackingFragment;
import com.obladex.prometheus.ui.signinsignup.DeviceSetupActivity;

import java.util.ArrayList;
import java.util.List;

public class SelectDeviceTypeFragment extends SetupWizardFragment {
  private static final String TAG = "SelectDeviceTypeFragment";
  /**
   * Milliseconds to wait for the supported-device request before the grid is built from the items'
   * current supported flags.
   */
  private static final int TIMEOUT_LOAD_SUPPORTED_DEVICES = 5000;
  /**
   * Request codes passed to startActivityForResult and matched again in onActivityResult.
   */
  private static final int REQUEST_ENABLE_BT = 1;
  private static final int REQUEST_DEVICE_SETUP = 2;
  private GridLayout mGridLayer;
  private View mMainContentLayer;
  /**
   * Becomes true once the grid is built or the view is destroyed, so displayDeviceList runs at
   * most once per created view even though response, error and timeout can all fire.
   */
  private boolean mIsSupportedDeviceLoaded;
  private List<DeviceItem> mDeviceItems;
  private View mStandaloneFab;

  private Runnable mTimeoutRunnable = new Runnable() {
    @Override
    public void run() {
      MLog.d(TAG, "get supported device timeout");
      displayDeviceList();
    }
  };

  private View.OnClickListener mOnItemClickListener = new GlobalDebouncedOnClickListener() {
    @Override
    public void onDebouncedClick(View view) {
      // The tag is the Device that buildDeviceItemViews stored on each grid ImageView.
      onDeviceSelected((Device)view.getTag());
    }
  };

  private View.OnClickListener mOnStandaloneFabClickListener = new GlobalDebouncedOnClickListener() {
    @Override
    public void onDebouncedClick(View view) {
      // Passing null clears any earlier chosen device before moving to ActivityTrackingFragment,
      // and the event records "phone" as the device.
      mSetupWizardController.setDevice(null);
      mSetupWizardController.navigateTo(ActivityTrackingFragment.newInstance(), null, false);
      UserEventManager.sharedInstance().logEvent("m_evlaria_event_device_type_select", "device",
              "phone");
    }
  };


  public static SelectDeviceTypeFragment newInstance() {
    return new SelectDeviceTypeFragment();
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Built once per fragment instance, so supported flags set by an earlier response stay on the
    // items if the view is later recreated.
    mDeviceItems = generateDeviceItems();

  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    DialogUtils.alertProgress(getActivity(), R.string.loading_message, false);
    // Posted on the content view so it runs on the main thread; displayDeviceList and
    // onDestroyView remove it.
    mMainContentLayer.postDelayed(mTimeoutRunnable, TIMEOUT_LOAD_SUPPORTED_DEVICES);
    APIClient.ConfigAPI.getSupportedDevices(new RequestListener<SupportedFeatureRequest>() {
      @Override
      public void onErrorResponse(VolleyError error) {
        MLog.d(TAG, "get supported device failed");
        displayDeviceList();
      }

      @Override
      public void onResponse(SupportedFeatureRequest response) {
        SupportedFeature supportedFeature = response.mSupportedFeature;
        // Only items with a non-null queryKey can be switched on, and nothing here switches one
        // off; the single Swarovski item from generateDeviceItems has a null queryKey, so it stays
        // supported from its constructor whatever the response says.
        for (DeviceItem deviceItem : mDeviceItems) {
          String queryKey = deviceItem.queryKey;
          if ( queryKey != null && supportedFeature.isDeviceSupported(queryKey)) {
            deviceItem.supported = true;
          }
        }
        displayDeviceList();
      }
    });


    UserEventManager.sharedInstance().logEvent("m_evlaria_signup_device_type");
  }


  private void displayDeviceList() {
    // Later callers do nothing: if the timeout fires at 5000 ms and the response comes after, the
    // flags it sets are never shown because the grid is already built.
    if (!mIsSupportedDeviceLoaded) {
      mIsSupportedDeviceLoaded = true;
      mGridLayer.removeCallbacks(mTimeoutRunnable);
      buildDeviceItemViews(mGridLayer, mDeviceItems);
      mMainContentLayer.setVisibility(View.VISIBLE);
      DialogUtils.dismissProgress(getActivity());
    }
  }

  @SuppressWarnings("ConstantConditions")
  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.fragment_select_device, container, false);
    mMainContentLayer = rootView.findViewById(R.id.main_content);
    // INVISIBLE keeps the layout's space while the progress dialog is up; displayDeviceList makes
    // it visible.
    mMainContentLayer.setVisibility(View.INVISIBLE);
    // Reset for each new view because onDestroyView leaves it true.
    mIsSupportedDeviceLoaded = false;
    mGridLayer = (GridLayout) rootView.findViewById(R.id.select_device_grid_view);
    mStandaloneFab = rootView.findViewById(R.id.standalone_fab);
    mStandaloneFab.setOnClickListener(mOnStandaloneFabClickListener);
    View aboutIcon = rootView.findViewById(R.id.go_to_store);
    aboutIcon.setOnClickListener(new GlobalDebouncedOnClickListener() {
      @Override
      public void onDebouncedClick(View v) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://store.vendor.example/"));
        startActivity(intent);
      }
    });
    return rootView;
  }

   private List<DeviceItem> generateDeviceItems() {
    List<DeviceItem> items = new ArrayList<>();
    // open swarovski device
    items.add(new DeviceItem(new SwarovskiShineDevice(), true));
    return items;
  }

  private void buildDeviceItemViews(ViewGroup grid, List<DeviceItem> items) {
    // Unsupported items get no view; each added ImageView carries its Device as the tag that
    // mOnItemClickListener reads.
    for (DeviceItem item: items) {
      if (item.supported) {
        ImageView itemView = new ImageView(getActivity());
        itemView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        itemView.setImageResource(item.device.getSelectDeviceIcon());
        itemView.setTag(item.device);
        itemView.setOnClickListener(mOnItemClickListener);
        grid.addView(itemView);
      }
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    // Checked again on every resume, since the profile and Play services availability can change
    // while another screen is on top.
    mStandaloneFab.setVisibility(shouldShowStandaloneEntry()? View.VISIBLE : View.GONE);
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Marks loading as done so a reply or timeout arriving after the view is gone skips
    // displayDeviceList and leaves the released views alone.
    mIsSupportedDeviceLoaded = true;
    mMainContentLayer.removeCallbacks(mTimeoutRunnable);
  }

  @Override
  public ToolbarConfiguration getToolbarConfiguration() {
    // Uses the select_a_device title and reports no Next action, so moving on comes from a device
    // tap or the standalone button.
    return new ToolbarConfiguration(getSetupWizardContext()) {
      @Override
      public String getTitle() {
        return getSetupWizardContext().getString(R.string.select_a_device);
      }
      @Override
      public boolean hasNext() {
        return false;
      }
    };
  }

  private boolean shouldShowStandaloneEntry() {
    // The phone-only entry appears only when the current profile has no standalone setup and
    // Google Play services are available.
    return !ProfileService.getInstance().getCurrentProfile().hasStandalone() && GmsUtils.isGooglePlayServiceAvailable(getActivity());
  }

  public void onDeviceSelected(Device device) {
    // A Pebble goes straight to DeviceSetupActivity without the Bluetooth and network checks
    // below.
    if (device instanceof PebbleDevice) {
        navigateToPebbleConnectFragment();
    }
    else if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
      Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
      startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
    }
    else {
      // If the network check fails the wizard stays here, but the selection event below is still
      // logged.
      if(PrometheusUtils.networkCheckForSyncing(getSetupWizardContext())){
        mSetupWizardController.setDevice(device);
        mSetupWizardController.navigateTo(ScanningDeviceFragment.newInstance(), null, false);
      }
      UserEventManager.sharedInstance().logEvent("m_evlaria_event_device_type_select", "device",
              device.getDeviceTypeName());
    }
  }


  private void navigateToPebbleConnectFragment() {
    Intent intent = new Intent(getSetupWizardContext(), DeviceSetupActivity.class);
    intent.putExtra("prometheus.intent.extra.DEVICE_TYPE", 2);
    // Passes the controller's isUserNotFullySetup result to the setup activity.
    intent.putExtra("prometheus.intent.extra.SETUP_DEVICE_FIRST_TIME", mSetupWizardController.isUserNotFullySetup());
    startActivityForResult(intent, REQUEST_DEVICE_SETUP);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    switch (requestCode) {
      case REQUEST_ENABLE_BT:
        if (resultCode == Activity.RESULT_OK) {
          ToastUtils.showToast(getSetupWizardContext(), R.string.toast_bluetooth_has_turn_on);
        }
        break;
      case REQUEST_DEVICE_SETUP:
        // A successful Pebble setup ends the whole host activity with RESULT_OK instead of
        // continuing in this wizard.
        if (resultCode == Activity.RESULT_OK) {
          getActivity().setResult(Activity.RESULT_OK);
          getActivity().finish();
        }
        break;
      default:
        break;
    }
  }

  /**
   * One selectable device, its optional server lookup key and whether it is shown; the
   * two-argument constructor leaves queryKey null, so that item's supported flag stays as the
   * caller set it.
   */
  class DeviceItem {
    public Device device;
    public String queryKey;
    public boolean supported;

    public DeviceItem(Device device, String queryKey, boolean supported) {
      this.device = device;
      this.queryKey = queryKey;
      this.supported = supported;
    }

    public DeviceItem(Device device, boolean supported) {
      this(device, null, supported);
    }
  }
}
