package com.baidu.simeji.skins;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * Added without a view for a skin that cannot be used on this device: it opens the skin store
 * (entry 2, the first page of the themes tab) and takes itself out again.
 */
public final class SkinShopFragment extends Fragment {
    public static final String TAG = "com.baidu.simeji.skins.SkinShopFragment";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment restored with its activity has already done its work.
        if (savedInstanceState == null) {
            Intent intent = new Intent(getActivity(), SkinIndexActivity.class);
            intent.putExtra("extra_entry", 2);
            startActivity(intent);
        }
        getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
    }
}
