/*
 * Hosts a ChooseAreaDialog for picking a province, city and district, pre-filled from a
 * whitespace-separated "select_city" extra. Confirming puts the names and ids in the result intent
 * with RESULT_OK. Confirming, cancelling and any dismissal all finish the activity, and onDestroy
 * dismisses the dialog if it is still up.
 */
package com.mi.mobile.patient.common;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.mi.mobile.patient.BaseActivity;
import com.mi.mobile.patient.R;
import com.mi.mobile.patient.utils.LogUtil;
import com.mi.mobile.patient.view.dialog.ChooseAreaDialog;

/**
 * 选择地区
 */
public class ChooseAreaActivity extends BaseActivity {

    private String chooseProvince;
    private String chooseCity;
    private String chooseDistrict;
    private String mType;

    private ChooseAreaActivity mInstance;

    private ChooseAreaDialog mChooseAreaDialog;

    /**
     * Replaced by the intent extra in onCreate and may become null when the extra is absent;
     * initCurrentItems allows for null.
     */
    private String mSelectCityStr = "";

    /**
     * 选择地区
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.common_act_choose_area);

        mInstance = this;
        // If parsing throws, the error is logged, the three choose fields stay null, and the
        // dialog is still shown with them.
        try {
            mSelectCityStr = getIntent().getStringExtra("select_city");
            initCurrentItems();
        } catch (Exception e) {
            LogUtil.log("e", "ChooseAreaActivity", e.toString());
        }

        mType = getIntent().getStringExtra("type");

        mChooseAreaDialog = new ChooseAreaDialog(mInstance);
        mChooseAreaDialog.setCanceledOnTouchOutside(true);
        mChooseAreaDialog.setAddress(chooseProvince, chooseCity, chooseDistrict);
        mChooseAreaDialog.setType(mType);
        mChooseAreaDialog.show();

        // Confirming returns names and ids; the caller reads them under the "select_*" keys.
        mChooseAreaDialog.setAddresskListener(new ChooseAreaDialog.OnAddressCListener() {
            @Override
            public void onSureWithId(String province, String city, String district, String provinceId, String cityId, String distrctId) {
                Intent resultIntent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("select_province", province);
                bundle.putString("select_city", city);
                bundle.putString("select_district", district);
                bundle.putString("select_province_id", provinceId);
                bundle.putString("select_city_id", cityId);
                bundle.putString("select_district_id", distrctId);
                resultIntent.putExtras(bundle);
                ChooseAreaActivity.this.setResult(RESULT_OK, resultIntent);
                // The result is set before finish so the caller receives it.
                mInstance.finish();
            }

            @Override
            public void onCalcel() {
                mInstance.finish();
            }
        });
        // Touching outside also dismisses, since it is enabled above. That path finishes without
        // setResult, so the caller sees RESULT_CANCELED.
        mChooseAreaDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface arg0) {
                mInstance.finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        try {
            // Wrapped in try so a failure while dismissing cannot stop super.onDestroy from
            // running.
            if (mChooseAreaDialog != null) {
                mChooseAreaDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * 初始化地址信息
     */
    private void initCurrentItems() {
        if (mSelectCityStr != null && !"".equals(mSelectCityStr.trim())) {
            // "A B C" gives province A, city B and district C. "A" alone gives city "未添加" and an
            // empty district, and words after the third are ignored.
            String[] areaStrArr = mSelectCityStr.split("\\s+");
            if (areaStrArr != null && areaStrArr.length > 0) {
                chooseProvince = areaStrArr[0];

                if (areaStrArr.length > 1) {
                    chooseCity = areaStrArr[1];
                } else {
                    chooseCity = "未添加";
                }
                if (areaStrArr.length > 2) {
                    chooseDistrict = areaStrArr[2];
                } else {
                    chooseDistrict = "";
                }
            }
        }
    }
}
