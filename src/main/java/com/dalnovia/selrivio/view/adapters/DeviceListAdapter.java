package com.dalnovia.selrivio.view.adapters;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalnovia.selrivio.R;

import java.util.List;

/** The bonded devices to join; a tap hands the device to the listener. */
public class DeviceListAdapter extends RecyclerView.Adapter<DeviceListAdapter.Holder> {

    public interface OnDeviceClickListener {
        void onDeviceClick(BluetoothDevice device);
    }

    private final Context context;
    private final List<BluetoothDevice> devices;
    private final OnDeviceClickListener listener;

    public DeviceListAdapter(Context context, List<BluetoothDevice> devices, OnDeviceClickListener listener) {
        this.context = context;
        this.devices = devices;
        this.listener = listener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_device, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        BluetoothDevice device = devices.get(position);
        String name = null;
        try {
            name = device.getName();
        } catch (SecurityException ignored) {
            // without the connect permission the name is unknown; the address still shows
        }
        holder.name.setText(name != null ? name : context.getString(R.string.unknown_device));
        holder.address.setText(device.getAddress());
        holder.itemView.setOnClickListener(v -> listener.onDeviceClick(device));
    }

    @Override
    public int getItemCount() {
        return devices.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView address;

        Holder(View view) {
            super(view);
            name = view.findViewById(R.id.device_name);
            address = view.findViewById(R.id.device_address);
        }
    }
}
