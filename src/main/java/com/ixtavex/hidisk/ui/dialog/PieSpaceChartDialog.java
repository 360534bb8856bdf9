/*
 * Shows how used space on the phone (location 0) or on the U disk is split among music, video,
 * images, documents, archives and other files, as a doughnut chart. Two results feed the chart:
 * the per-type sizes from getTypedFileSpaceInfo, and the used and total space from UDiskConfig.
 * Each result sets its own ready flag, and whichever arrives second computes "other" as used minus
 * the five typed sizes and then draws the text and the chart. While the file scanner is running,
 * the typed query waits for the scanner's onStop for the same location, and the listener is
 * unregistered on cancel or dismiss.
 */
package com.ixtavex.hidisk.ui.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dm.hidisk.R;
import com.ixtavex.hidisk.UDiskConfig;
import com.ixtavex.hidisk.downloadprovider.androidutil.DipPixelUtil;
import com.ixtavex.hidisk.downloadprovider.androidutil.XLLog;
import com.ixtavex.hidisk.downloadprovider.commonview.dialog.XLBaseDialog;
import com.ixtavex.hidisk.downloadprovider.filemanager.XLFileTypeUtil;
import com.ixtavex.hidisk.downloadprovider.filemanager.model.FileDB;
import com.ixtavex.hidisk.downloadprovider.filemanager.model.FileManagerFace;
import com.ixtavex.hidisk.downloadprovider.filemanager.model.FileTypeGroup;
import com.ixtavex.hidisk.downloadprovider.filemanager.model.XLFile;
import com.ixtavex.hidisk.ui.PieSpaceChart;

import java.util.List;

public class PieSpaceChartDialog extends XLBaseDialog implements
        View.OnClickListener {
    private final String TAG = getClass().getSimpleName();
    /**
     * Byte sizes for each category, filled in by getTypedFileSpaceInfo; a category with no entry
     * in the result stays at 0.
     */
    private double dbMusic = 0;
    private double dbVideo = 0;
    private double dbImage = 0;
    private double dbDoc = 0;
    private double dbZip = 0;
    private double dbOther = 0;
    /**
     * Set to true once the per-type sizes have arrived (mTypedFileOK) or the space totals have
     * arrived (mOtherFileOK); drawing waits until both are true.
     */
    private boolean mTypedFileOK = false;
    private boolean mOtherFileOK = false;
    /**
     * Total and used bytes of the chosen location, kept here because the typed-size callback may
     * run after the space information has arrived.
     */
    private double total = 0;
    private double used = 0;
    /**
     * Non-null only while the listener is registered with FileManagerFace, so the cancel and
     * dismiss handlers unregister it at most once.
     */
    private FileManagerFace.ScannerStatusChangeListener mScannerListener = null;
    long legth1 = 0;
    private Activity mContext;

    /**
     * location is 0 for the phone and any other value for the U disk; the same value picks the
     * space source, the scanner event to wait for and the label text.
     */
    public PieSpaceChartDialog(Activity context,final int location) {
        super(context, R.style.bt_dialog);
        this.mContext = context;
        View ContentView = getLayoutInflater().inflate(R.layout.space_chart, null);
        ContentView.findViewById(R.id.do_return).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setContentView(ContentView);
        // Back presses and taps outside the dialog do not close it, so the return button is the
        // way out.
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        // With the scanner idle, the sizes can be queried at once; otherwise a query now could
        // return partial results, so it waits for the scan to stop.
        if (!FileManagerFace.getInstance().isRunning()) {
            getTypedFileSpaceInfo(location);
        } else {
            mScannerListener = new FileManagerFace.ScannerStatusChangeListener() {

                @Override
                public void onStop(List<FileTypeGroup> datasource, int filetype) {
                    // The filetype passed to onStop is compared with location, so only the end of
                    // the scan for this dialog's location triggers the query.
                    if (filetype == location)
                        getTypedFileSpaceInfo(location);
                }

                @Override
                public void onStart(int filetype) {
                }

                @Override
                public void onScanning(int filetype) {
                }

                @Override
                public void onCanceled() {
                }

                @Override
                public void onCacheToDB(final int groupPosition, final int childPosition,
                                        final List<XLFile> scanResult) {
                }

                @Override
                public void onFileFound(int filetype, int location) {

                }
            };
            FileManagerFace.getInstance().registerStatusListener(mScannerListener);
            this.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    // Unregistering is done in both the cancel and the dismiss handlers; the null
                    // check turns the second call into a no-op.
                    if (mScannerListener != null) {
                        FileManagerFace.getInstance().unregisterStatusListener(mScannerListener);
                        mScannerListener = null;
                    }

                    XLLog.d(TAG, "onCancel()");
                }

            });
            this.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (mScannerListener != null) {
                        FileManagerFace.getInstance().unregisterStatusListener(mScannerListener);
                        mScannerListener = null;
                    }

                    XLLog.d(TAG, "onDismiss()");
                }

            });
        }
        // location 0 is the phone, anything else the U disk
        if (location == 0) {
            // Phone space is read synchronously, so the chart is drawn here only if the typed
            // sizes are already in; otherwise mOtherFileOK lets the typed callback draw it.
            UDiskConfig.SpaceInfo info = UDiskConfig.getInstance().getPhoneSpace();
            used = info.used;
            total = info.total;
            if (mTypedFileOK) {
                dbOther = (info.used - dbMusic - dbVideo - dbImage - dbDoc - dbZip);
                showPieText(used, total,0);
                setData(dbMusic, dbVideo, dbImage, dbDoc, dbZip, dbOther, info.free);
            }
            mOtherFileOK = true;
        } else {

            // U disk space is fetched asynchronously; if info is null, nothing is marked ready and
            // the chart stays in its loading state.
            UDiskConfig.getInstance().asynGetUdiskSpace(new UDiskConfig.OnGetSpaceInfoListener() {

                @Override
                public void onGetSpace(UDiskConfig.SpaceInfo info) {
                    if (info != null) {
                        // Example: with 10 GB used and 7 GB spread across the five typed
                        // categories, other comes out as 3 GB.
                        dbOther = (info.used - dbMusic - dbVideo - dbImage - dbDoc - dbZip);
                        mOtherFileOK = true;
                        used = info.used;
                        total = info.total;
                        if (mTypedFileOK) {
                            showPieText(used, total,1);
                            setData(dbMusic, dbVideo, dbImage, dbDoc, dbZip, dbOther, info.free);
                        }
                    }
                }
            });

        }
    }

    /**
     * A click on any view other than sett_music_used dismisses the dialog; that one id does
     * nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                dismiss();
                break;
            case R.id.sett_music_used:
                break;
        }
    }

    /**
     * Builds a PieSpaceChart whose seven slice values line up, in order, with the seven colors,
     * with free space as the last slice in gray. It then attaches the chart to sett_chart_layout
     * and hides the loading indicator.
     */
    public void setData(double dbMusic, double dbVideo, double dbImage,
                        double dbDoc, double dbZip, double dbOther, double free) {
        Resources resources = this.getContext().getResources();
        PieSpaceChart pie = new PieSpaceChart(mContext,
                dbMusic,
                dbVideo,
                dbImage,
                dbDoc,
                dbZip,
                dbOther,
                free,
                resources.getColor(R.color.doughnutchart_audio),
                resources.getColor(R.color.doughnutchart_video),
                resources.getColor(R.color.doughnutchart_image),
                resources.getColor(R.color.doughnutchart_document),
                resources.getColor(R.color.doughnutchart_zip),
                resources.getColor(R.color.doughnutchart_other),
                resources.getColor(R.color.setting_gray));
        pie.showAt(((LinearLayout) findViewById(R.id.sett_chart_layout)));
        findViewById(R.id.char_loading).setVisibility(View.GONE);
    }

    /**
     * Asks UDiskConfig for per-category sizes of this location. Types that map to none of the five
     * categories handled here are skipped and end up inside "other".
     */
    private void getTypedFileSpaceInfo(final int location) {
        UDiskConfig.getInstance().asynGetFileSpaceInfo(location,
                new UDiskConfig.OnFileSpaceInfoListener() {

                    @Override
                    public void onInfo(List<FileDB.FileTypeSpaceInfo> infos) {
                        for (final FileDB.FileTypeSpaceInfo info : infos) {
                            switch (XLFileTypeUtil.getFileCategoryTypeByOrdinal(info
                                    .getType())) {
                                case E_VIDEO_CATEGORY:
                                    dbVideo = info.getTotalSize();
                                    break;
                                case E_MUSIC_CATEGORY:
                                    dbMusic = info.getTotalSize();
                                    break;
                                case E_PICTURE_CATEGORY:
                                    dbImage = info.getTotalSize();
                                    break;
                                case E_BOOK_CATEGORY:
                                    dbDoc = info.getTotalSize();
                                    break;
                                case E_ZIP_CATEGORY:
                                    dbZip = info.getTotalSize();
                                    break;
                            }
                        }
                        mTypedFileOK = true;
                        if (mOtherFileOK) {
                            // On this path free space is worked out as total minus used, while the
                            // other two drawing paths use info.free.
                            dbOther = (used - dbMusic - dbVideo - dbImage - dbDoc - dbZip);
                            showPieText(used, total,location);
                            setData(dbMusic,
                                    dbVideo,
                                    dbImage,
                                    dbDoc,
                                    dbZip,
                                    dbOther,
                                    total - used);
                        }
                    }
                });
    }

    /**
     * Converts bytes to gigabytes by dividing three times by 1024 and keeps one decimal; for
     * example 5368709120 used and 34359738368 total shows "5.0GB/32.0GB". String.format uses the
     * default locale, so the decimal separator follows it.
     */
    private void showPieText(final double used, final double total,final int location) {
        String strUsed = String.format("%.1f", 1.0 * used / 1024 / 1024
                / 1024);
        String strTotal = String.format("%.1f", 1.0 * total / 1024 / 1024 / 1024);
        ((TextView) findViewById(R.id.sett_title_space_used)).setText(strUsed + "GB"
                + "/" + strTotal + "GB");
        if(location == 0){
            ((TextView)findViewById(R.id.detail)).setText(mContext.getString(R.string.DM_Locate_Phone));
        }else{
            ((TextView)findViewById(R.id.detail)).setText(mContext.getString(R.string.DM_Locate_Udisk));
        }
    }
    /**
     * The window size is set after super.show(). The dialog is 270 by 385 dp, converted to pixels
     * for the current screen, and centered.
     */
    @Override
    public void show() {
        super.show();
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.width = DipPixelUtil.dip2px(getContext(), 270);
        layoutParams.height = DipPixelUtil.dip2px(getContext(), 385);

        layoutParams.gravity = Gravity.CENTER;
        getWindow().setAttributes(layoutParams);
    }
}
