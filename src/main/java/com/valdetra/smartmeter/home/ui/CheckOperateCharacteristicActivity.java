/*
 * Runs one operation on a single GATT characteristic, chosen by the integer code passed to start:
 * read, write, notify or indicate. Each result is logged in a scrolling text view. initView
 * restores the device, the service UUID string, the characteristic and the code from the Intent.
 * initData then calls one builder, which inflates a button row into layout_add. Each button calls
 * BleManager with the device, service UUID and characteristic UUID. Every callback moves to the UI
 * thread through runOnUiThread before it touches views, and addText appends each line and scrolls
 * to it. Reads and notifications also show a decoded text in tvZn.
 */
package com.valdetra.smartmeter.home.ui;

import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleIndicateCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleReadCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.utils.HexUtil;
import com.valdetra.smartmeter.R;
import com.valdetra.smartmeter.base.BaseActivity;
import com.valdetra.smartmeter.utils.ByteHexUtil;
import com.valdetra.smartmeter.utils.LogUtil;
import com.valdetra.smartmeter.utils.StringUtils;

public class CheckOperateCharacteristicActivity extends BaseActivity {
    /**
     * These codes match the values CheckCharacteristicActivity passes to start and the cases of
     * the switch in initData.
     */
    public static final int PROPERTY_INDICATE = 5;
    public static final int PROPERTY_NOTIFY = 4;
    public static final int PROPERTY_READ = 1;
    public static final int PROPERTY_WRITE = 2;
    public static final int PROPERTY_WRITE_NO_RESPONSE = 3;
    /**
     * -1 when the "CharaProp" extra is absent; that falls to the default case, so no button is
     * added.
     */
    int charaProp;
    BluetoothGattCharacteristic characteristic;
    LinearLayout layout_container;
    BleDevice mBleDevice;
    /**
     * The service UUID in string form, as the BleManager calls below take it.
     */
    String servierUUID;
    /**
     * Shows the decoded text of the latest read or notification; indicate and write leave it
     * unchanged.
     */
    TextView tvZn;

    /**
     * The extra keys here must match those initView reads; the code travels as a plain int extra
     * beside the Parcelable bundle.
     */
    public static void start(Context context, BleDevice bleDevice, String serviceUUID, BluetoothGattCharacteristic characteristic, int charaProp) {
        Intent intent = new Intent(context, CheckOperateCharacteristicActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("BluetoothGattCharacteristic", characteristic);
        bundle.putParcelable("BleDevice", bleDevice);
        intent.putExtras(bundle);
        intent.putExtra("CharaProp", charaProp);
        intent.putExtra("ServierUUID", serviceUUID);
        context.startActivity(intent);
    }

    @Override
    public int contentViewId() {
        return R.layout.activity_check_operate_characteristic;
    }

    @Override
    public void initView() {
        this.layout_container = (LinearLayout) findViewById(R.id.layout_container);
        this.mBleDevice = (BleDevice) getIntent().getParcelableExtra("BleDevice");
        this.servierUUID = getIntent().getStringExtra("ServierUUID");
        this.characteristic = (BluetoothGattCharacteristic) getIntent().getParcelableExtra("BluetoothGattCharacteristic");
        this.charaProp = getIntent().getIntExtra("CharaProp", -1);
        // Must run after the fields above are set, because initData dereferences characteristic
        // and switches on charaProp.
        initData();
    }

    private void initData() {
        LinearLayout add = (LinearLayout) findViewById(R.id.layout_add);
        TextView txtTitle = (TextView) findViewById(R.id.txt_title);
        // The characteristic extra must be present; a null here fails before any button is built.
        txtTitle.setText(this.characteristic.getUuid().toString() + "数据变化");
        TextView txt = (TextView) findViewById(R.id.txt);
        // Lets the log view scroll inside itself, which addText relies on when it calls scrollTo.
        txt.setMovementMethod(ScrollingMovementMethod.getInstance());
        this.tvZn = (TextView) findViewById(R.id.txt_zn);
        switch (this.charaProp) {
            case 1:
                read(add, txt);
                return;
            // Codes 2 and 3 share one write UI and the same BleManager.write call.
            case 2:
            case 3:
                write(add, txt);
                return;
            case 4:
                notify(add, txt);
                return;
            case 5:
                indicate(add, txt);
                return;
            default:
                return;
        }
    }

    private void read(LinearLayout add, final TextView txt) {
        // Inflated with no parent, so the row's root layout params from XML are not applied before
        // add.addView.
        View view = LayoutInflater.from(this.mContext).inflate(R.layout.item_check_adapter_characteristic, (ViewGroup) null);
        Button btn = (Button) view.findViewById(R.id.btn);
        btn.setText("读");
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BleManager.getInstance().read(CheckOperateCharacteristicActivity.this.mBleDevice, CheckOperateCharacteristicActivity.this.servierUUID, CheckOperateCharacteristicActivity.this.characteristic.getUuid().toString(), new BleReadCallback() {
                    @Override
                    public void onReadSuccess(final byte[] data) {
                        CheckOperateCharacteristicActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The tvZn text is decoded from the unspaced hex string, while the
                                // log gets the spaced hex form of the same bytes.
                                String resultStr = HexUtil.deUnicode(HexUtil.formatHexString(data));
                                LogUtil.e("===========读取特征内容=====" + resultStr);
                                CheckOperateCharacteristicActivity.this.addText(txt, HexUtil.formatHexString(data, true));
                                CheckOperateCharacteristicActivity.this.tvZn.setText(resultStr);
                            }
                        });
                    }

                    @Override
                    public void onReadFailure(final BleException exception) {
                        CheckOperateCharacteristicActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A failed read only logs the exception; tvZn keeps its previous
                                // value.
                                CheckOperateCharacteristicActivity.this.addText(txt, exception.toString());
                            }
                        });
                    }
                });
            }
        });
        add.addView(view);
    }

    private void write(LinearLayout add, final TextView txt) {
        // This row adds an EditText where the user types the payload as hex text.
        View view = LayoutInflater.from(this).inflate(R.layout.item_check_characteric_et, (ViewGroup) null);
        final EditText et = (EditText) view.findViewById(R.id.et);
        Button btn = (Button) view.findViewById(R.id.btn);
        btn.setText("写");
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = et.getText().toString();
                // Empty input sends nothing and logs nothing.
                if (StringUtils.isEmpty(content)) {
                    return;
                }
                // The typed text is parsed as hex, so "0A1B" is sent as the two bytes 0x0A and
                // 0x1B.
                BleManager.getInstance().write(CheckOperateCharacteristicActivity.this.mBleDevice, CheckOperateCharacteristicActivity.this.servierUUID, CheckOperateCharacteristicActivity.this.characteristic.getUuid().toString(), HexUtil.hexStringToBytes(content), new BleWriteCallback() {
                    @Override
                    public void onWriteSuccess(final int current, final int total, final byte[] justWrite) {
                        CheckOperateCharacteristicActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The success callback gives progress as current of total along
                                // with the bytes just sent, and each call logs one line.
                                CheckOperateCharacteristicActivity.this.addText(txt, "write success, current: " + current + " total: " + total + " justWrite: " + HexUtil.formatHexString(justWrite, true));
                            }
                        });
                    }

                    @Override
                    public void onWriteFailure(final BleException exception) {
                        CheckOperateCharacteristicActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                CheckOperateCharacteristicActivity.this.addText(txt, exception.toString());
                            }
                        });
                    }
                });
            }
        });
        add.addView(view);
    }

    /**
     * Toggles a notification subscription; the button label is the only record of whether it is
     * on.
     */
    private void notify(LinearLayout add, final TextView txt) {
        View view = LayoutInflater.from(this.mContext).inflate(R.layout.item_check_adapter_characteristic, (ViewGroup) null);
        final Button btn = (Button) view.findViewById(R.id.btn);
        btn.setText("打开通知");
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button label doubles as the on/off state of the subscription
                if ("打开通知".equals(btn.getText().toString())) {
                    // The label flips before the result is known, so the next tap calls stopNotify
                    // whether or not the subscription succeeded.
                    btn.setText("关闭通知");
                    BleManager.getInstance().notify(CheckOperateCharacteristicActivity.this.mBleDevice, CheckOperateCharacteristicActivity.this.servierUUID, CheckOperateCharacteristicActivity.this.characteristic.getUuid().toString(), new BleNotifyCallback() {
                        @Override
                        public void onNotifySuccess() {
                            CheckOperateCharacteristicActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    CheckOperateCharacteristicActivity.this.addText(txt, "notify success");
                                }
                            });
                        }

                        @Override
                        public void onNotifyFailure(final BleException exception) {
                            CheckOperateCharacteristicActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    CheckOperateCharacteristicActivity.this.addText(txt, exception.toString());
                                }
                            });
                        }

                        @Override
                        public void onCharacteristicChanged(final byte[] data) {
                            CheckOperateCharacteristicActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Notifications use ByteHexUtil for both the logged hex and
                                    // the tvZn text, unlike read, which uses HexUtil.
                                    CheckOperateCharacteristicActivity.this.addText(txt, ByteHexUtil.bytes2HexStr(data));
                                    String resultStr = ByteHexUtil.convertHexToAsCall(ByteHexUtil.bytes2HexStr(data));
                                    LogUtil.e("===========收到特征通知的内容=====" + resultStr);
                                    CheckOperateCharacteristicActivity.this.tvZn.setText(resultStr);
                                }
                            });
                        }
                    });
                    // Returning here keeps the stop path below for the second tap.
                    return;
                }
                btn.setText("打开通知");
                // The label is reset first, so a later tap subscribes again through the branch
                // above.
                BleManager.getInstance().stopNotify(CheckOperateCharacteristicActivity.this.mBleDevice, CheckOperateCharacteristicActivity.this.servierUUID, CheckOperateCharacteristicActivity.this.characteristic.getUuid().toString());
            }
        });
        add.addView(view);
    }

    /**
     * Works like notify but uses BleManager's indicate calls and logs only hex, leaving tvZn
     * unchanged.
     */
    private void indicate(LinearLayout add, final TextView txt) {
        View view = LayoutInflater.from(this.mContext).inflate(R.layout.item_check_adapter_characteristic, (ViewGroup) null);
        final Button btn = (Button) view.findViewById(R.id.btn);
        btn.setText("打开通知");
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same label-as-state toggle as notify, with the same button texts.
                if ("打开通知".equals(btn.getText().toString())) {
                    btn.setText("关闭通知");
                    BleManager.getInstance().indicate(CheckOperateCharacteristicActivity.this.mBleDevice, CheckOperateCharacteristicActivity.this.servierUUID, CheckOperateCharacteristicActivity.this.characteristic.getUuid().toString(), new BleIndicateCallback() {
                        @Override
                        public void onIndicateSuccess() {
                            CheckOperateCharacteristicActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    CheckOperateCharacteristicActivity.this.addText(txt, "indicate success");
                                }
                            });
                        }

                        @Override
                        public void onIndicateFailure(final BleException exception) {
                            CheckOperateCharacteristicActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    CheckOperateCharacteristicActivity.this.addText(txt, exception.toString());
                                }
                            });
                        }

                        @Override
                        public void onCharacteristicChanged(final byte[] data) {
                            CheckOperateCharacteristicActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    CheckOperateCharacteristicActivity.this.addText(txt, HexUtil.formatHexString(data, true));
                                }
                            });
                        }
                    });
                    return;
                }
                btn.setText("打开通知");
                // Turns off indications for this characteristic; no callback reports the result.
                BleManager.getInstance().stopIndicate(CheckOperateCharacteristicActivity.this.mBleDevice, CheckOperateCharacteristicActivity.this.servierUUID, CheckOperateCharacteristicActivity.this.characteristic.getUuid().toString());
            }
        });
        add.addView(view);
    }

    /**
     * Every log line goes through here on the UI thread, so the text view only ever grows.
     */
    private void addText(TextView txt, String content) {
        txt.append(content);
        txt.append("\n");
        // Keep the newest line visible once the text outgrows the view
        int offset = txt.getLineCount() * txt.getLineHeight();
        // For example, 20 lines of height 30 give an offset of 600; in a 400-pixel view it scrolls
        // to 200, and while the text fits no scroll happens.
        if (offset > txt.getHeight()) {
            txt.scrollTo(0, offset - txt.getHeight());
        }
    }
}
