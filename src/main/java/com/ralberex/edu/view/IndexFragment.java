package com.ralberex.edu.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ralberex.edu.utils.CommonConstant;

/**
 * One page of the first-run guide: the image whose resource id is in the "index_resid" argument.
 */
public class IndexFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ImageView image = new ImageView(getActivity());
        image.setScaleType(ImageView.ScaleType.FIT_XY);
        // The "index_resid" argument is required: with no arguments Bundle, getArguments() is null
        // and this line throws.
        image.setImageResource(getArguments().getInt(CommonConstant.INDEX_PAGE_RES_ID));
        return image;
    }
}
