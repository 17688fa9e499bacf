/*
 * Renders one print order entry as a preview bitmap and shows it in an ImageView. The entry's
 * printSize and edit path are stored in the arguments Bundle and read back in onCreate.
 * onActivityCreated shows a progress bar and hands the drawing to a ThreadPool task. That task
 * picks a BitmapHelper builder by printSize, stores the result in mBitmap and messages mHandler,
 * which hides the progress bar and sets the image. onDestroy recycles mBitmap.
 */
package com.lk.leyes.frag.photopreview;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.core.module.Entity.PrintEntity;
import com.core.module.image.BitmapHelper;
import com.core.module.pool.ThreadPool;
import com.core.module.utils.ScreenUtils;
import com.lk.leyes.R;

public class ImageSpecialFragment extends Fragment {

    private PrintEntity mEntity;
    private int printSize;
    private ImageView mImageView;
    private ProgressBar progressBar;
    private Bitmap mBitmap;
    private int screenWidth;
    private String printEditPath;

    /**
     * The system re-creates the page through this constructor; printSize and printEditPath come
     * back from the arguments Bundle in onCreate.
     */
    public ImageSpecialFragment() {
    }

    /**
     * Stores the values in the arguments Bundle so onCreate reads the same keys whichever
     * constructor ran; mEntity itself is not put in the Bundle.
     */
    public ImageSpecialFragment(PrintEntity entity) {
        mEntity=entity;
        printSize=mEntity.getPrintSize();
        printEditPath=mEntity.getEditPath();
        Bundle args = new Bundle();
        args.putInt("printSize", printSize);
        args.putString("printEditPath", printEditPath);
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        printSize = getArguments().getInt("printSize");
        printEditPath = getArguments().getString("printEditPath");
        // Every tile size in the builders below is derived from this width.
        screenWidth = ScreenUtils.getScreenWidth(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.item_preview_frag, container, false);
        mImageView = (ImageView)v.findViewById(R.id.image);
        progressBar=(ProgressBar)v.findViewById(R.id.loading);

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs here, after onCreateView, because startCreate touches progressBar and the Handler
        // later uses mImageView.
        startCreate();
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler=new Handler(){

        @Override
        public void handleMessage(Message msg) {
            progressBar.setVisibility(View.GONE);
            // For a printSize other than 1, 2, 6 or 8 the task never assigns mBitmap, so this can
            // set a null bitmap.
            mImageView.setImageBitmap(mBitmap);
        }
    };

    private void startCreate(){
        progressBar.setVisibility(View.VISIBLE);
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                switch (printSize) {
                    case 1:
                        mBitmap = create1IDPhoto();
                        break;
                    case 2:
                        mBitmap = create2IDPhoto();
                        break;
                    case 6:
                        mBitmap = create6Photo();
                        break;
                    case 8:
                        mBitmap = create8Photo();
                        break;
                    default:
                        break;
                }
                mHandler.sendMessage(Message.obtain());
            }
        });
    }

    private Bitmap create1IDPhoto() {
        // Integer division comes first: with screenWidth 1080, 1080/8 = 135 and 135*1.4 = 189.0,
        // so the tile is 135 by 189; the cast truncates any fraction.
        return BitmapHelper.get1IDPhoto(BitmapHelper.getItem1ID(printEditPath, screenWidth/8,(int)((screenWidth/8)*1.4)));
    }
    private Bitmap create2IDPhoto() {
        // With screenWidth 1080: 1080/6 = 180 and 180*1.4545 = 261.81, truncated to 261.
        return BitmapHelper.get2IDPhoto(BitmapHelper.getItem2ID(printEditPath, screenWidth/6,(int)((screenWidth/6)*1.4545)));
    }

    private Bitmap create6Photo() {
        return BitmapHelper.getItem6Photo(printEditPath, screenWidth / 2, (int)((screenWidth/2)*1.5));
    }

    private Bitmap create8Photo() {
        // Half the screen width; with 1080 that is 540 by 724 (540*1.3421 = 724.73, truncated).
        return BitmapHelper.getItem8Photo(printEditPath, screenWidth/2, (int)((screenWidth/2)*1.3421));
    }

    @Override
    public void onDestroy() {
        // Recycling frees the pixel memory as the fragment goes away; the isRecycled check skips a
        // bitmap that has already been recycled.
        if (mBitmap != null && !mBitmap.isRecycled()) {
            mBitmap.recycle();
            mBitmap = null;
        }
        System.gc();

        super.onDestroy();
    }
}
