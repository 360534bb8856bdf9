/*
 * Dialog that lists storage volumes, each row showing its name, free space and total space;
 * tapping a row passes that volume's name to the OnItemSelected listener. Free and total space
 * come in as text such as "1.5GB", and parseSize turns them into bytes for ConvertUtil to format.
 * initView is overridden so the window wraps its content after the base setup.
 */
package com.ixtavex.hidisk.ui.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dm.NetWork.airdevice.WebSetting.datastructures.StorageSection;
import com.dm.hidisk.R;
import com.ixtavex.hidisk.downloadprovider.commonutil.ConvertUtil;

import java.util.List;

public class SelectItemDialog extends UDiskBaseDialog {
    public interface OnItemSelected {
        void onSelect(String item);
    }
    /**
     * The same infos list backs both the adapter and the click handler, so a clicked position
     * indexes the matching StorageSection.
     */
    public SelectItemDialog(Context context,final  List<StorageSection> infos) {
        super(context);
        initView(1,R.layout.dialog_selectitem);
        ListView listView = (ListView)getCustomView().findViewById(R.id.list);
        StorageAdapter adapter = new StorageAdapter(context, infos);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The listener is normally set after the constructor has run; taps that happen
                // while it is null are ignored.
                if(listener != null){
                    listener.onSelect(infos.get(position).volume);
                }
            }
        });

    }
    private OnItemSelected listener;
    public void setOnSelectListener(OnItemSelected listener) {
        this.listener = listener;
    }


    /**
     * Also runs from the constructor, after the base class has inflated the layout, so the window
     * is then sized to its content.
     */
    @Override
    public void initView(int type, int custom_view) {
        super.initView(type, custom_view);
        Window dialogWindow = this.getWindow();
        dialogWindow.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Adapter over the storage sections that reuses row views; a recycled row's ViewHolder is
     * found through the view's tag.
     */
    private class StorageAdapter extends BaseAdapter {
        Context mContext;
        LayoutInflater mInflater;
        List<StorageSection> mDatas;

        public StorageAdapter(Context mContext, List<StorageSection> mDatas) {
            this.mContext = mContext;
            this.mDatas = mDatas;
            this.mInflater = LayoutInflater.from(mContext);
        }

        @Override
        public int getCount() {
            return mDatas.size();
        }

        @Override
        public Object getItem(int position) {
            return mDatas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            StorageSection info = mDatas.get(position);
            ViewHolder viewHolder;
            // A new row is inflated only when there is no view to recycle, and its holder is
            // stored in the tag for later reuse.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.udisk_storage_select_list_item, null);
                viewHolder = new ViewHolder();
                viewHolder.mFileName = (TextView) convertView.findViewById(R.id.list_item_name);
                viewHolder.mFileSize = (TextView) convertView.findViewById(R.id.list_item_size);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.mFileName.setText(info.volume);
            // Row text is the free-space label and free size, two spaces, then the total label, a
            // colon and the total size, with each size formatted to two decimals by ConvertUtil.
            String size = mContext.getResources().getString(R.string.DM_Main_Capacity_Free2) +
                    ConvertUtil.convertFileSize(parseSize(info.free), 2) + "  "
                    + mContext.getResources().getString(R.string.DM_Capacity_Sum_Size)+":"
                    + ConvertUtil.convertFileSize(parseSize(info.total), 2);
            viewHolder.mFileSize.setText(size);
            return convertView;
        }
    }

    /**
     * Caches the two text views of a row so that getView does not search for them on every bind.
     */
    public final class ViewHolder {
        TextView mFileName;
        TextView mFileSize;
    }

    /**
     * Upper-cases the text and checks suffixes in order: K, MB, GB, otherwise bytes with any B
     * removed. Examples: "512k" gives 524288, "300MB" gives 314572800 and "1.5GB" gives
     * 1610612736. Text that does not parse as a number after the suffix is removed makes
     * Double.parseDouble throw NumberFormatException.
     */
    private long parseSize(String size){
        size=size.toUpperCase();
        long ret=0;
        if(size.endsWith("K")){
            ret = (long) (Double.parseDouble(size.replace("K",""))*1024);
        }else if(size.endsWith("MB")){
            ret = (long) (Double.parseDouble(size.replace("MB",""))*1024*1024);
        }else if(size.endsWith("GB")){
            ret = (long) (Double.parseDouble(size.replace("GB",""))*1024*1024*1024);
        }else{
            ret = (long) (Double.parseDouble(size.replace("B","")));
        }
        return ret;
    }
}
