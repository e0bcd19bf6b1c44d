/*
 * Dialog showing an image slider whose adapter is built with no material and both flags true. It
 * uses drop indicator and gate transform animations with white and gray indicators. Clicks do
 * nothing, and the host's dialog fragments are dismissed when it pauses.
 */
package com.dalvifen.fadi.easyaccounting;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;

import com.smarteist.autoimageslider.IndicatorAnimations;
import com.smarteist.autoimageslider.SliderAnimations;
import com.smarteist.autoimageslider.SliderView;
import com.dalvifen.fadi.easyaccounting.utilities.WidthRatioDialog;

import java.util.List;

import slider.ImageSliderAdapter;

public class dailog_images extends WidthRatioDialog implements View.OnClickListener {
    View rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance across configuration changes instead of recreating it.
        setRetainInstance(true);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        PV.applyLocale(getContext());

        rootView = inflater.inflate(R.layout.dailog_images, container, false);

        SliderView imageSlider = rootView.findViewById(R.id.imageSlider);

        // A null material is passed. The two true flags follow the adapter's constructor order,
        // and the material slider in the bill item dialog passes false and true for them.
        ImageSliderAdapter sliderAdapter =
        new ImageSliderAdapter(getActivity(), null, true,true,
                new IFDataChange() {
                    @Override
                    public void GetValueObject(List<Object> vals) {

                    }

                    @Override
                    public void GetValueObject(Object val, String sender) {
                        // The result of the comparison is discarded, so callbacks from the adapter
                        // have no effect here.
                        val.equals(true);
                    }
                });
        imageSlider.setSliderAdapter(
                sliderAdapter);

        imageSlider.setIndicatorAnimation(IndicatorAnimations.DROP); //set indicator animation by using IndicatorAnimations. :WORM or THIN_WORM or COLOR or DROP or FILL or NONE or SCALE or SCALE_DOWN or SLIDE and SWAP!!
        imageSlider.setSliderTransformAnimation(SliderAnimations.GATETRANSFORMATION);
        imageSlider.setIndicatorSelectedColor(Color.WHITE);
        imageSlider.setIndicatorUnselectedColor(Color.GRAY);
        imageSlider.setHorizontalScrollBarEnabled(false);

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Use requireActivity() to ensure non-null activity
        FragmentManager fragmentManager = requireActivity().getSupportFragmentManager();
        // Passes the host's fragment manager to PV.dismissDialogFragments whenever this dialog
        // pauses.
        PV.dismissDialogFragments(fragmentManager);
    }

}
