/*
 * Supplies one HikCameraFragment page per entry in the CameraService device list, and passes each
 * page the error-display flag given at construction. Both the page count and each page's device
 * are read from that list at call time.
 */
package com.welvera.camera.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.welvera.camera.HikCameraFragment;
import com.welvera.camera.services.CameraService;

public class HikCameraPageAdapter extends FragmentPagerAdapter{

    private boolean showErrorInCameraFragment;

    public HikCameraPageAdapter(FragmentManager fm, boolean showErrorInCameraFragment) {
        super(fm);
        this.showErrorInCameraFragment = showErrorInCameraFragment;
    }

    @Override
    public Fragment getItem(int position) {
        // The position is used directly as a list index, so it must stay below the size that
        // getCount reports.
        return HikCameraFragment.instantiate(CameraService.Instance().getDeviceList().get(position), showErrorInCameraFragment);
    }

    @Override
    public int getCount() {
        return CameraService.Instance().getDeviceList().size();
    }
}
