/*
 * Runs an Android runtime permission request through the AndPermission library and shows this
 * module's permission dialog around it. Callers get an instance from with, set the title, custom
 * text, permissions and flags through chained setters, then call start. start reports onGranted at
 * once if every permission is already held; otherwise it hands the request to AndPermission, with
 * RuntimeRationale as the rationale. On denial, when needGoSetting is on and the library reports
 * permanently denied permissions, buildDialog offers a jump to the system settings page, and the
 * return from it is reported as onSettingBack. The static close flag carries the rationale
 * dialog's close choice into the denial callback, which passes it on and then clears it.
 */
package com.solvevio.permission;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solvevio.common.ContextCompatExt;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RequestExecutor;
import com.yanzhenjie.permission.Setting;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class PermissionProxy {

    private String title;
    private String customTxtStr;
    private String[] permissions;
    private PermissionProxyListener listener;
    private boolean needGoSetting = true;
    private boolean showClose = false;
    private Activity activity;
    /**
     * Static, so every request shares it. It is set when the user closes the rationale dialog,
     * read as the second onDenied argument, and reset to false after each denial callback.
     */
    private static boolean close;

    public static PermissionProxy with(Activity activity, PermissionProxyListener listener) {
        return new PermissionProxy(activity, listener);
    }

    /**
     * Works through the fragment's host activity, so dialogs and requests use that activity.
     */
    public static PermissionProxy with(Fragment fragment, PermissionProxyListener listener) {
        return new PermissionProxy(fragment.getActivity(), listener);
    }

    /**
     * Passes no custom text, so the dialog shows the permission list rather than a message.
     */
    @SuppressLint("InflateParams")
    public static void buildDialog(Context context, String title, String goText, List<String> permissions, final OnPermissionDialogListener listener, boolean showClose) {
        buildDialog(context, title, null, goText, permissions, listener, showClose);
    }

    /**
     * The go button dismisses the dialog and calls onGo. The close view dismisses it and calls
     * onClose. With showClose, a cancel button appears, and the back key or cancel button also end
     * in onClose.
     */
    @SuppressLint("InflateParams")
    public static void buildDialog(Context context, String title,String customTxtStr, String goText, List<String> permissions, final OnPermissionDialogListener listener, boolean showClose) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        // Created non-cancelable, so the back key cannot dismiss the dialog unless the showClose
        // branch below turns cancelling on.
        final AlertDialog dialog = builder.setCancelable(false).create();
        LayoutInflater li = LayoutInflater.from(context);
        View view = li.inflate(R.layout.permission_dialog, null);
        TextView dialog_message = view.findViewById(R.id.dialog_message);
        TextView tvCustomMsg = view.findViewById(R.id.tv_custom_message);

        RecyclerView dialog_items = view.findViewById(R.id.dialog_items);
        TextView btn_ok = view.findViewById(R.id.btn_ok);
        TextView btn_cancel = view.findViewById(R.id.dialog_cancel);
        View dialog_close = view.findViewById(R.id.dialog_close);
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                listener.onGo();
            }
        });
        dialog_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                listener.onClose();
            }
        });

        if (showClose) {
            btn_cancel.setVisibility(View.VISIBLE);
            dialog.setCancelable(true);
            // A cancel through the back key reports onClose, just as the buttons do.
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface d) {
                    listener.onClose();
                }
            });
            btn_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    listener.onClose();
                }
            });
        } else {
            btn_cancel.setVisibility(View.GONE);
        }


        dialog_message.setText(title);

        // A non-empty custom text replaces the permission list, so permissions is not read in this
        // branch.
        if (!TextUtils.isEmpty(customTxtStr)){
            tvCustomMsg.setVisibility(View.VISIBLE);
            tvCustomMsg.setText(customTxtStr);
            dialog_items.setVisibility(View.GONE);
        }else{
            tvCustomMsg.setVisibility(View.GONE);
            dialog_items.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
            // 过滤掉READ_EXTERNAL_STORAGE
            List<String> tempList = new ArrayList<>();
            // Drops every READ_EXTERNAL_STORAGE entry, so a request for both storage permissions
            // shows a single WRITE_EXTERNAL_STORAGE row.
            for (int i =0; i < permissions.size(); i++) {
                if (!TextUtils.equals(permissions.get(i).toString(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    tempList.add(permissions.get(i));
                }
            }

            // 去除重复的权限
            List<String> destList =new ArrayList<>();
            // Keeps the first occurrence of each permission in order. For example, [CAMERA,
            // CAMERA, RECORD_AUDIO] becomes [CAMERA, RECORD_AUDIO].
            for (String str: tempList){
                if (!destList.contains(str)){
                    destList.add(str);
                }
            }
            if(destList.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE) && destList.contains(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                destList.remove(Manifest.permission.READ_EXTERNAL_STORAGE);
            }

            dialog_items.setAdapter(new PermissionListAdapter(destList));
            dialog_items.setVisibility(View.VISIBLE);
        }


        // Zero spacing lets the inflated layout fill the dialog window edge to edge.
        dialog.setView(view, 0, 0, 0, 0);
        //只有上下文环境（context）为Activity，且持有并且为未finish时，才能弹出Dialog，否则执行onClose
        Activity activity = ContextCompatExt.covertContext2Activity(context);
        // The dialog is shown only for a live, unfinished activity. Otherwise the listener still
        // gets an answer through onClose.
        if (activity != null && !activity.isFinishing() ) {
            dialog.show();
            DisplayMetrics dm = new DisplayMetrics();
            Object object = context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
            if (object instanceof WindowManager) {
                WindowManager windowManager = (WindowManager) object;
                windowManager.getDefaultDisplay().getMetrics(dm);
                // The dialog is sized to 78.667% of the screen width. A 1080 px screen gives (int)
                // 849.6, which is 849 px.
                int width = (int) (dm.widthPixels * 0.78667f);
                if (dialog.getWindow() != null) {
                    WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
                    attributes.width = width;
                    attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    attributes.gravity = Gravity.CENTER;
                    attributes.alpha = 1f;
                    dialog.getWindow().setAttributes(attributes);
                    // The transparent window background lets the inflated layout's own background
                    // be the visible dialog shape.
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                }
            }

        } else {
            if (listener!=null){
                listener.onClose();
            }
        }


    }

    /**
     * Passes installation of the given APK file to AndPermission's install request.
     */
    public static void installAPk(Context context, File file) {
        AndPermission.with(context)
                .install()
                .file(file)
                .start();
    }

    private PermissionProxy(Activity activity, PermissionProxyListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public PermissionProxy title(String title) {
        this.title = title;
        return this;
    }

    public PermissionProxy customTxtMsg(String txtMsg) {
        this.customTxtStr = txtMsg;
        return this;
    }

    /**
     * On API 33 and above, each storage permission expands into READ_MEDIA_IMAGES and
     * READ_MEDIA_VIDEO, and other entries are copied in order. For example, [CAMERA,
     * WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE] becomes [CAMERA, READ_MEDIA_IMAGES,
     * READ_MEDIA_VIDEO, READ_MEDIA_IMAGES, READ_MEDIA_VIDEO], repeats included. Below API 33 the
     * array is stored as given.
     */
    public PermissionProxy permissions(String... permissions) {
        if (Build.VERSION.SDK_INT >= 33) {
            List<String> list = new ArrayList<>();
            for (int i=0;i<permissions.length;i++) {
                //将READ_EXTERNAL_STORAGE和WRITE_EXTERNAL_STORAGE权限替换为READ_MEDIA_IMAGES和READ_MEDIA_VIDEO
                if(permissions[i].equals("android.permission.WRITE_EXTERNAL_STORAGE") || permissions[i].equals("android.permission.READ_EXTERNAL_STORAGE")){
                    list.add("android.permission.READ_MEDIA_IMAGES");
                    list.add("android.permission.READ_MEDIA_VIDEO");

                }else{
                    list.add(permissions[i]);
                }
            }
            String[] permissionList = new String[list.size()];
            for (int i = 0, size = list.size(); i < size; i++) {
                permissionList[i] = list.get(i);
            }
            this.permissions = permissionList;
        }else{
            this.permissions = permissions;
        }
        return this;
    }

    public PermissionProxy needGoSetting(boolean needGoSetting) {
        this.needGoSetting = needGoSetting;
        return this;
    }

    public PermissionProxy showClose(boolean showClose) {
        this.showClose = showClose;
        return this;
    }

    public static boolean hasPermissions(Activity activity, String... permissions) {
        return AndPermission.hasPermissions(activity, permissions);
    }

    public static boolean hasAlwaysDeniedPermission(Activity activity, String... permissions) {
        return AndPermission.hasAlwaysDeniedPermission(activity, permissions);
    }

    /**
     * Expects permissions, and usually title, to be set first. Granting in either path ends in
     * listener.onGranted.
     */
    public void start() {
        if (hasPermissions(activity, permissions)) {
            listener.onGranted();
        } else {
            AndPermission.with(activity)
                    .runtime()
                    .permission(permissions)
                    .rationale(new RuntimeRationale(title, customTxtStr,showClose))
                    .onGranted(new Action<List<String>>() {
                        @Override
                        public void onAction(List<String> data) {
                            listener.onGranted();
                        }
                    })
                    .onDenied(new Action<List<String>>() {
                        @Override
                        public void onAction(List<String> permissions) {
                            // The settings dialog appears only when needGoSetting is on and the
                            // library reports the denied permissions as always denied. In any
                            // other case the caller gets the denied list together with the current
                            // close flag.
                            if (needGoSetting && AndPermission.hasAlwaysDeniedPermission(activity, permissions)) {
                                // Reuses the rationale's title and custom text, with the go button
                                // labelled from the go_open resource.
                                buildDialog(activity, title,customTxtStr, activity.getString(R.string.go_open), permissions, new OnPermissionDialogListener() {
                                    @Override
                                    public void onGo() {
                                        AndPermission
                                                .with(activity)
                                                .runtime()
                                                .setting()
                                                .onComeback(new Setting.Action() {
                                                    @Override
                                                    public void onAction() {
                                                        listener.onSettingBack();
                                                    }
                                                })
                                                .start();
                                    }

                                    @Override
                                    public void onClose() {
                                        // Closing the settings dialog always reports the denial
                                        // with true, whatever close holds.
                                        listener.onDenied(permissions, true);
                                    }
                                }, showClose);
                            } else {
                                listener.onDenied(permissions, close);
                            }
                            // Clears the flag after each denial, so a later request does not
                            // inherit an earlier close.
                            close = false;
                        }
                    })
                    .start();
        }
    }


    /**
     * The rationale AndPermission calls before asking again. With showClose it skips its own
     * dialog and resumes the request at once. Otherwise it shows buildDialog, where go resumes the
     * request and close sets the shared close flag and cancels the request.
     */
    public static final class RuntimeRationale implements Rationale<List<String>> {
        private final String title;
        private final String customTxtStr;
        private boolean showClose = false;

        RuntimeRationale(String title, String customTxtStr, boolean showClose) {
            this.title = title;
            this.customTxtStr = customTxtStr;
            this.showClose = showClose;
        }

        @Override
        public void showRationale(Context context, List<String> permissions, final RequestExecutor executor) {
            if (showClose) {
                executor.execute();
                return;
            }
            // Passes showClose, which is false at this point, so this dialog never shows a cancel
            // button and cannot be dismissed with the back key.
            buildDialog(context, title, customTxtStr,"允许", permissions, new OnPermissionDialogListener() {
                @Override
                public void onGo() {
                    executor.execute();
                }

                @Override
                public void onClose() {
                    // The flag is set before cancel, so it is already true when the denial
                    // callback reads it.
                    close = true;
                    executor.cancel();
                }
            }, showClose);
        }
    }

    /**
     * Returns true when either the GPS or the network provider is enabled. Any Throwable, such as
     * one from a missing location manager, is printed and gives false.
     */
    public static boolean isLocServiceEnable(Context context) {
        try {
            LocationManager locationManager = (LocationManager)
                    context.getSystemService(Context.LOCATION_SERVICE); //获取地理位置管理器
            boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER); //GPS定位是否开启
            boolean network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER); //网络定位是否开启
            if (gps || network) { //任一定位方式开启即可
                return true;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

}
