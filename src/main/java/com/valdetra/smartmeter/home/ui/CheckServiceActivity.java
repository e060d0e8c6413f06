/*
 * Lists the GATT services of a connected device and opens the characteristic list for a tapped
 * service. start passes the device as a Parcelable extra. initView shows its name and MAC, asks
 * BleManager for the device's BluetoothGatt and loads that gatt's services into the adapter.
 * Tapping a row passes the device and that service to CheckCharacteristicActivity.start.
 */
package com.valdetra.smartmeter.home.ui;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.clj.fastble.BleManager;
import com.clj.fastble.data.BleDevice;
import com.valdetra.smartmeter.R;
import com.valdetra.smartmeter.base.BaseActivity;
import com.valdetra.smartmeter.utils.Utils;

import java.util.List;

public class CheckServiceActivity extends BaseActivity {
    BleDevice mBleDevice;
    RecyclerView recyclerView;
    TextView tvMac;
    TextView tvName;

    /**
     * The "BleDevice" key must match the one initView reads.
     */
    public static void start(Context context, BleDevice bleDevice) {
        Intent intent = new Intent(context, CheckServiceActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("BleDevice", bleDevice);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    public int contentViewId() {
        return R.layout.activity_check_service;
    }

    @Override
    public void initView() {
        this.mBleDevice = (BleDevice) getIntent().getParcelableExtra("BleDevice");
        this.tvName = (TextView) findViewById(R.id.tv_check_name);
        this.tvMac = (TextView) findViewById(R.id.tv_check_mac);
        this.recyclerView = (RecyclerView) findViewById(R.id.recyclerview_check_service);
        ServiceAdapter adapter = new ServiceAdapter();
        this.recyclerView.setAdapter(adapter);
        // The device extra is required, since it is dereferenced here without a null check.
        this.tvName.setText("设备名称：" + this.mBleDevice.getName());
        this.tvMac.setText("MAC:" + this.mBleDevice.getMac());
        // getBluetoothGatt returns the GATT for a connected device, or null once it has
        // disconnected, in which case no services are listed; services must also have been
        // discovered, or getServices yields an empty list.
        BluetoothGatt gatt = BleManager.getInstance().getBluetoothGatt(this.mBleDevice);
        if (gatt == null) {
            return;
        }
        // Holds whatever services the gatt has discovered; the adapter shows them in list order
        // with their index as the title.
        List<BluetoothGattService> serviceList = gatt.getServices();
        Log.i("devlog", "-服务数量---services.size()-----" + serviceList.size());
        adapter.update(serviceList);
    }

    /**
     * Holds no selection; each row's click handler captures its own service.
     */
    class ServiceAdapter extends RecyclerView.Adapter<ServiceAdapter.ServiceViewHolder> {
        List<BluetoothGattService> services;

        ServiceAdapter() {
        }

        /**
         * Keeps the list reference as given and redraws every row.
         */
        public void update(List<BluetoothGattService> serviceList) {
            this.services = serviceList;
            notifyDataSetChanged();
        }

        @Override
        public ServiceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_check_adapter_service, parent, false);
            return new ServiceViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ServiceViewHolder holder, int position) {
            // Null entries are skipped, so a recycled row keeps its old content and listener.
            final BluetoothGattService service = this.services.get(position);
            if (service != null) {
                holder.tvTitle.setText("服务（" + position + "）");
                holder.tvUUID.setText(service.getUuid().toString());
                // The type label is fixed text; the service's own type is not read.
                holder.tvType.setText("服务类型(主服务)");
                holder.tvUuidValue.setText(Utils.getUuid(service.getUuid().toString()));
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.i("devlog", "-选择的服务的UUID---service.getUuid()----" + service.getUuid());
                        // The activity itself is the Context, and the service object is passed on
                        // as a Parcelable extra.
                        CheckCharacteristicActivity.start(CheckServiceActivity.this, CheckServiceActivity.this.mBleDevice, service);
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            List<BluetoothGattService> list = this.services;
            // Returns 0 while no gatt was found, because update was never called.
            return list == null ? 0 : list.size();
        }

        /**
         * Uses the same item layout as the characteristic list but binds no arrow image.
         */
        class ServiceViewHolder extends RecyclerView.ViewHolder {
            TextView tvTitle;
            TextView tvType;
            TextView tvUUID;
            TextView tvUuidValue;

            public ServiceViewHolder(View itemView) {
                super(itemView);
                this.tvTitle = (TextView) itemView.findViewById(R.id.txt_title);
                this.tvUUID = (TextView) itemView.findViewById(R.id.txt_uuid);
                this.tvType = (TextView) itemView.findViewById(R.id.txt_type);
                this.tvUuidValue = (TextView) itemView.findViewById(R.id.txt_uuid_value);
            }
        }
    }
}
