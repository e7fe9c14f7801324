/*
 * Shows one house type that the list screen passes in as JSON under the "houseType" extra. The
 * JSON is turned back into a HouseType, whose single picture URL is shown in a ViewPager through
 * HouseViewPagerAdapter with a height ratio of 2.5, and whose name, area and description fill
 * three text views.
 */
package com.dorrero.FangMengTong.Main.Estate;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dorrero.FangMengTong.Domain.HouseType;
import com.dorrero.FangMengTong.Main.Estate.Adapter.HouseViewPagerAdapter;
import com.dorrero.FangMengTong.R;
import com.dorrero.FangMengTong.Util.JsonUtil;
import com.mitenia.framework.IDLActivity;

public class HouseTypeDetailActivity extends IDLActivity {

    @Override
    protected int getLayoutResId() {
        return R.layout.house_type_image_detail;
    }

    @Override
    protected void postOnCreate() {
        ImageButton back = (ImageButton)findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 从列表页传入的户型数据
        String houseTypeJson = getIntent().getExtras().getString("houseType");
        // The extra holds the JSON written by HouseTypeActivity.onItemClick with
        // JsonUtil.writeValueAsString; if the extra is missing or deSerialize returns null, the
        // next line throws.
        HouseType houseType = JsonUtil.deSerialize(houseTypeJson, HouseType.class);
        String url = houseType.getHouseTypePicUrl();

        ViewPager viewPager = (ViewPager) findViewById(R.id.house_type_view_pager);
        HouseViewPagerAdapter adapter = new HouseViewPagerAdapter(this, url);
        adapter.setHeightRatio(2.5f);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(0);
        // The pager is built from one URL and disabled right after being set to its first item.
        viewPager.setEnabled(false);

        TextView houseTypeNameTxt = (TextView)findViewById(R.id.houseTypeName);
        TextView houseTypeAreaTxt = (TextView)findViewById(R.id.houseTypeArea);
        TextView houseTypeDescTxt = (TextView)findViewById(R.id.houseTypeDesc);
        houseTypeNameTxt.setText(houseType.getHouseTypeName());
        houseTypeAreaTxt.setText(houseType.getHouseTypeArea());
        houseTypeDescTxt.setText(houseType.getHouseTypeDesc());
    }

    @Override
    protected void preOnCreate() {
        hideTitlebar();
    }
}
