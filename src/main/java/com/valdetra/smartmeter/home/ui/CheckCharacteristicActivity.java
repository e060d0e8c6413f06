/*
 * Lists the characteristics of one GATT service and sends a tapped characteristic to the operate
 * screen. start packs the device and service into the Intent as Parcelable extras, and initView
 * reads them back, fills the adapter and installs the click handler. For each row the adapter
 * decodes the characteristic's property bits into a label and hands taps to that handler. The
 * handler maps the same bits to the operation codes 1–5 that CheckOperateCharacteristicActivity
 * expects. With several operations a dialog lets the user pick one, with exactly one it launches
 * directly, and with none nothing happens.
 */
package com.valdetra.smartmeter.home.ui;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.clj.fastble.data.BleDevice;
import com.valdetra.smartmeter.R;
import com.valdetra.smartmeter.base.BaseActivity;
import com.valdetra.smartmeter.utils.LogUtil;
import com.valdetra.smartmeter.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class CheckCharacteristicActivity extends BaseActivity {
    /**
     * Not read on this screen; it is only forwarded to CheckOperateCharacteristicActivity when a
     * characteristic is opened.
     */
    BleDevice mBleDevice;
    RecyclerView recyclerView;
    /**
     * Null when the extra is missing; the adapter then never gets a list, so no row can reach the
     * handler that dereferences this field.
     */
    BluetoothGattService mService;

    /**
     * Connects adapter rows to the activity; the adapter calls it with the tapped characteristic
     * and the label text it built for that row.
     */
    interface OnItemClickHandler {
        void onItemClick(BluetoothGattCharacteristic characteristic, StringBuilder property);
    }

    /**
     * The extra keys "BluetoothGattService" and "BleDevice" must match the keys initView reads
     * back.
     */
    public static void start(Context context, BleDevice bleDevice, BluetoothGattService service) {
        Intent intent = new Intent(context, CheckCharacteristicActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("BluetoothGattService", service);
        bundle.putParcelable("BleDevice", bleDevice);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    public int contentViewId() {
        return R.layout.activity_check_characteristic;
    }

    @Override
    public void initView() {
        this.mBleDevice = (BleDevice) getIntent().getParcelableExtra("BleDevice");
        this.mService = (BluetoothGattService) getIntent().getParcelableExtra("BluetoothGattService");
        this.recyclerView = (RecyclerView) findViewById(R.id.recyclerview_check_characteristric);
        final CharacteristicAdapter adapter = new CharacteristicAdapter();
        this.recyclerView.setAdapter(adapter);
        // When the service is missing, update is skipped and the adapter's list stays null, so
        // getItemCount reports 0 rows.
        BluetoothGattService bluetoothGattService = this.mService;
        if (bluetoothGattService != null) {
            adapter.update(bluetoothGattService.getCharacteristics());
        }
        adapter.setOnItemClickHandler(new OnItemClickHandler() {
            @Override
            public void onItemClick(final BluetoothGattCharacteristic characteristic, StringBuilder property) {
                // Map GATT property bits to the operation codes of CheckOperateCharacteristicActivity
                List<Integer> propList = new ArrayList<>();
                List<String> strPropList = new ArrayList<>();
                // The bits are the standard GATT property flags, and both lists grow together so
                // index i in each describes the same operation; for example properties 26 (16+8+2)
                // give ["Read","Write","Notify"] and codes [1,2,4].
                int charaProp = characteristic.getProperties();
                if ((charaProp & 2) > 0) {
                    strPropList.add("Read");
                    propList.add(1);
                }
                if ((charaProp & 8) > 0) {
                    strPropList.add("Write");
                    propList.add(2);
                }
                if ((charaProp & 4) > 0) {
                    strPropList.add("Write No Response");
                    propList.add(3);
                }
                if ((charaProp & 16) > 0) {
                    strPropList.add("Notify");
                    propList.add(4);
                }
                if ((charaProp & 32) > 0) {
                    strPropList.add("Indicate");
                    propList.add(5);
                }
                // The dialog items come from strPropList, so the chosen index `which` points at
                // the matching code in propList.
                if (propList.size() > 1) {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(CheckCharacteristicActivity.this.mContext);
                    dialog.setTitle("选择操作类型").setItems((CharSequence[]) strPropList.toArray(new String[strPropList.size()]), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog2, int which) {
                            // The service is passed on as its UUID string, which the next screen
                            // uses to address the characteristic through BleManager.
                            CheckOperateCharacteristicActivity.start(CheckCharacteristicActivity.this.mContext, CheckCharacteristicActivity.this.mBleDevice, CheckCharacteristicActivity.this.mService.getUuid().toString(), characteristic, ((Integer) propList.get(which)).intValue());
                        }
                    }).show();
                } else if (propList.size() > 0) {
                    // A characteristic with none of the five bits (properties 0, for example)
                    // matches neither branch, so tapping its row does nothing.
                    CheckOperateCharacteristicActivity.start(CheckCharacteristicActivity.this.mContext, CheckCharacteristicActivity.this.mBleDevice, CheckCharacteristicActivity.this.mService.getUuid().toString(), characteristic, propList.get(0).intValue());
                }
            }
        });
    }

    /**
     * Shows one row per characteristic and stores no selection; every tap goes straight to
     * mHandler.
     */
    class CharacteristicAdapter extends RecyclerView.Adapter<CharacteristicAdapter.CharacteristicViewHolder> {
        OnItemClickHandler mHandler;
        /**
         * Null until update runs; getItemCount treats null as an empty list.
         */
        List<BluetoothGattCharacteristic> mList;

        CharacteristicAdapter() {
        }

        /**
         * Keeps the given list reference as-is and redraws every row.
         */
        public void update(List<BluetoothGattCharacteristic> list) {
            this.mList = list;
            notifyDataSetChanged();
        }

        public void setOnItemClickHandler(OnItemClickHandler handler) {
            this.mHandler = handler;
        }

        @Override
        public CharacteristicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_check_adapter_service, parent, false);
            return new CharacteristicViewHolder(view);
        }

        @Override
        public void onBindViewHolder(CharacteristicViewHolder holder, int position) {
            // Null list entries are skipped, leaving the recycled row with whatever it showed
            // before.
            final BluetoothGattCharacteristic characteristic = this.mList.get(position);
            if (characteristic != null) {
                LogUtil.e("(characteristic.getService()== null)  : " + (characteristic.getService() == null));
                holder.tvTitle.setText("特征：（" + position + "）");
                holder.tvUUID.setText(characteristic.getUuid().toString());
                holder.tvUuidValue.setText(Utils.getUuid(characteristic.getUuid().toString()));
                // Built with a trailing separator in the same bit order as the handler; properties
                // 26 give "Read , Write , Notify , ".
                final StringBuilder property = new StringBuilder();
                int charaProp = characteristic.getProperties();
                if ((charaProp & 2) > 0) {
                    property.append("Read , ");
                }
                if ((charaProp & 8) > 0) {
                    property.append("Write , ");
                }
                if ((charaProp & 4) > 0) {
                    property.append("Write No Response , ");
                }
                if ((charaProp & 16) > 0) {
                    property.append("Notify , ");
                }
                if ((charaProp & 32) > 0) {
                    property.append("Indicate , ");
                }
                // An empty label means no supported operation, so the arrow is hidden (8 is
                // View.GONE, 0 is View.VISIBLE) and the type text keeps its last value.
                if (property.length() > 0) {
                    holder.tvType.setText("特性（" + ((Object) property) + ")");
                    holder.imgNext.setVisibility(0);
                } else {
                    holder.imgNext.setVisibility(8);
                }
                // The listener is set again on every bind so that a recycled row always refers to
                // the characteristic it now shows.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (CharacteristicAdapter.this.mHandler != null) {
                            CharacteristicAdapter.this.mHandler.onItemClick(characteristic, property);
                        }
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            List<BluetoothGattCharacteristic> list = this.mList;
            // Returns 0 before update has been called or when the service was missing.
            return list == null ? 0 : list.size();
        }

        /**
         * Uses the same item layout as the service list, with an extra arrow image.
         */
        class CharacteristicViewHolder extends RecyclerView.ViewHolder {
            ImageView imgNext;
            TextView tvTitle;
            TextView tvType;
            TextView tvUUID;
            TextView tvUuidValue;

            public CharacteristicViewHolder(View itemView) {
                super(itemView);
                this.tvTitle = (TextView) itemView.findViewById(R.id.txt_title);
                this.tvUUID = (TextView) itemView.findViewById(R.id.txt_uuid);
                this.tvType = (TextView) itemView.findViewById(R.id.txt_type);
                this.imgNext = (ImageView) itemView.findViewById(R.id.img_next);
                this.tvUuidValue = (TextView) itemView.findViewById(R.id.txt_uuid_value);
            }
        }
    }
}
