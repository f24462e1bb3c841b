/*
 * Lists a user's services from a serialized list in the fragment arguments and opens a detail
 * screen for the tapped one. initData reads the list, hands that same list instance to
 * ProfileServiceAdapter and wires a click listener that indexes into it, so row positions and list
 * indexes stay aligned. The adapter fills each row with the name, the price per unit, an optional
 * description and up to four images.
 */
package com.landaren.jike.ui.fragment.explore.profile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.landaren.jike.R;
import com.landaren.jike.base.BaseFragment;
import com.landaren.jike.base.CommonAdapter;
import com.landaren.jike.base.ViewHolder;
import com.landaren.jike.model.JikeService;
import com.landaren.jike.ui.activity.service.ServiceDetailActivity;
import com.landaren.jike.util.LoaderImageUtils;
import com.landaren.jike.util.UrlUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ExploreProfileServiceFragment extends BaseFragment {

    private static final String SERVICE_LIST = "ServiceList";
    private ListView mListView;

    private List<JikeService> mServiceList;
    private ProfileServiceAdapter mAdapter;
    private ImageLoader mImageLoader;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.fragment_explore_service);
        mListView = getViewById(R.id.listView);
    }

    @Override
    public void initData() {
        mImageLoader = ImageLoader.getInstance();

        final Bundle bundle = getArguments();
        // Unchecked cast: the bundle must hold a List of JikeService under "ServiceList", and the
        // list must be non-null before the adapter and click listener use it.
        mServiceList = (List<JikeService>) bundle.getSerializable(SERVICE_LIST);

        mListView.setAdapter(mAdapter = new ProfileServiceAdapter(getActivity(), mServiceList, R.layout.item_service));

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent i = new Intent(getActivity(), ServiceDetailActivity.class);
                // The service id is sent as a string extra under "serviceId"; no header views are
                // added in this fragment, so position indexes mServiceList directly.
                i.putExtra("serviceId", String.valueOf(mServiceList.get(position).id));
                startActivity(i);
            }
        });
    }

    private class ProfileServiceAdapter extends CommonAdapter<JikeService> {

        public ProfileServiceAdapter(Context context, List<JikeService> datas, int layoutId) {
            super(context, datas, layoutId);
        }

        /**
         * Four fixed image slots; their count caps how many service images one row can show.
         */
        private int[] mImageViewIds = {
                R.id.iv_1,
                R.id.iv_2,
                R.id.iv_3,
                R.id.iv_4
        };

        @Override
        public void convert(ViewHolder holder, int position, JikeService jikeService) {
            holder.setText(R.id.tv_title, jikeService.name);
            holder.setText(R.id.tv_pay, jikeService.price + "元/" + jikeService.unit);
            // Both branches set visibility, so the description view's state depends only on the
            // current service, and a null or empty desc hides it instead of showing blank text.
            if (TextUtils.isEmpty(jikeService.desc)) {
                holder.setVisible(R.id.tv_desc, false);
            } else {
                holder.setVisible(R.id.tv_desc, true);
                holder.setText(R.id.tv_desc, jikeService.desc);
            }

            // Hides every slot first; the next loop then reveals only as many as there are images,
            // e.g. a service with 2 images shows iv_1 and iv_2 while iv_3 and iv_4 stay hidden.
            for (int i = 0; i < mImageViewIds.length; i++) {
                holder.setVisible(mImageViewIds[i], false);
            }

            // The limit of 4 matches mImageViewIds.length, so with 6 images only the first 4
            // appear; serviceImgs must be non-null because size() is called on it.
            for (int i = 0; i < jikeService.serviceImgs.size() && i < 4; i++) {
                holder.setVisible(mImageViewIds[i], true);
                String imgUrl = UrlUtils.handlerUrl(jikeService.serviceImgs.get(i).url, false, false);
                LoaderImageUtils.displayImage(imgUrl, holder.getImageView(mImageViewIds[i]));
            }

        }
    }
}
