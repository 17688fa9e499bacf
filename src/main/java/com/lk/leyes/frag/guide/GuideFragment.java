/*
 * Shows one page of a three-page guide, indexed by the position kept in its arguments. Each page
 * shows one of three images, and only the last page, position 2, shows the enter button that opens
 * the main screen.
 */
package com.lk.leyes.frag.guide;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lk.leyes.R;
import com.lk.leyes.activity.MainActivity;

public class GuideFragment extends Fragment {

    private View rootView;
    private ImageView imageView;
    private int mPosition;
    /**
     * Indexed by position, so only positions 0 to 2 are valid.
     */
    private static final int[] images = {R.drawable.sp_print,
            R.drawable.sp_wash, R.drawable.sp_collect};
    private ImageView iv_in;

    /**
     * The system re-creates the page through this constructor; mPosition comes back from the
     * arguments Bundle in onCreate.
     */
    public GuideFragment() {
    }

    /**
     * Stores the position in the arguments as well as the field, so it survives re-creation
     * through the empty constructor.
     */
    public GuideFragment(int mPosition) {
        super();
        this.mPosition = mPosition;
        Bundle args = new Bundle();
        args.putInt("position", mPosition);
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPosition = getArguments().getInt("position");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater
                .inflate(R.layout.frag_guide, container, false);
        imageView = (ImageView) rootView.findViewById(R.id.imageView);
        iv_in = (ImageView) rootView.findViewById(R.id.iv_in);
        // Only the last page gets a visible, clickable enter button.
        if (mPosition == 2) {
            iv_in.setVisibility(View.VISIBLE);
            iv_in.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(),
                            MainActivity.class);
                    startActivity(intent);
                    // Finishing the host activity keeps the back button from returning to the
                    // guide.
                    getActivity().finish();
                }
            });
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The image is set once the activity exists, using the position restored in onCreate.
        imageView.setImageResource(images[mPosition]);

    }

}
