/*
 * Turns a list of denied Android permission strings into RecyclerView rows, each showing a
 * readable permission name and a reason text. Two static lookup maps, filled from string resources
 * in init, translate the permission strings. The constructor calls init and then copies the given
 * list, keeping only the first location permission it meets. onBindViewHolder looks the row's
 * permission up in both maps and writes the combined text into the holder's single TextView.
 */
package com.solvevio.permission;

import android.app.Application;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solvevio.common.base.BaseApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PermissionListAdapter extends RecyclerView.Adapter<PermissionListAdapter.PermissionHolder> {

    /**
     * Shared by every instance, this map holds a short display name for each permission. Only five
     * permissions have an entry, so location and media permissions are shown without a name
     * prefix.
     */
    private static HashMap<String,String> permissionMap = new HashMap<>();
    /**
     * Shared by every instance, this map holds the reason text for each permission. Both storage
     * permissions use the same storage text, and so do the two media permissions on API 33 and
     * above.
     */
    private static HashMap<String,String> permissionIssueMap = new HashMap<>();


    /**
     * The adapter's own list of rows, filled by the constructor, so later changes to the caller's
     * list do not reach the adapter.
     */
    private final List<String> deniedPermissions = new ArrayList<>();

    /**
     * Refills both static maps from the application's string resources on every call. put
     * overwrites existing keys, so building many adapters still leaves one entry per permission.
     * The application returned by BaseApplication must be available before any adapter is built.
     */
    public void init(){
        Application application = BaseApplication.__getApplication();
        permissionMap.put("android.permission.READ_PHONE_STATE", application.getString(R.string.permission_read_phone_state));
        permissionMap.put("android.permission.WRITE_EXTERNAL_STORAGE", application.getString(R.string.permission_name_storage));
        permissionMap.put("android.permission.READ_EXTERNAL_STORAGE", application.getString(R.string.permission_name_storage));
        permissionMap.put("android.permission.RECORD_AUDIO", application.getString(R.string.permission_record_audio));
        permissionMap.put("android.permission.CAMERA", application.getString(R.string.permission_camera));

        String str_storage = application.getString(R.string.permission_issue_write_external_storage);
        String str_record_audio = application.getString(R.string.permission_issue_record_audio);
        String str_camera = application.getString(R.string.permission_issue_camera);
        String str_read_phone_state = application.getString(R.string.After_opening_the_recommended_content_will_be_more_accurate);
        String str_access_fine_location = application.getString(R.string.Please_grant_us_Position_access);
        String str_access_access_coarse_location = application.getString(R.string.permission_issue_access_fine_location);
        permissionIssueMap.put("android.permission.READ_PHONE_STATE", str_read_phone_state);
        permissionIssueMap.put("android.permission.ACCESS_FINE_LOCATION", str_access_fine_location);
        permissionIssueMap.put("android.permission.ACCESS_COARSE_LOCATION", str_access_access_coarse_location);
        permissionIssueMap.put("android.permission.WRITE_EXTERNAL_STORAGE", str_storage);
        permissionIssueMap.put("android.permission.READ_EXTERNAL_STORAGE", str_storage);
        // The READ_MEDIA_IMAGES and READ_MEDIA_VIDEO permissions exist from API 33 onward. Below
        // that level they get no reason text.
        if (Build.VERSION.SDK_INT >= 33){
            permissionIssueMap.put("android.permission.READ_MEDIA_IMAGES",str_storage);
            permissionIssueMap.put("android.permission.READ_MEDIA_VIDEO",str_storage);
        }
        permissionIssueMap.put("android.permission.RECORD_AUDIO", str_record_audio);
        permissionIssueMap.put("android.permission.CAMERA", str_camera);
    }

    public PermissionListAdapter(List<String> deniedPermissions){

        // Runs before the list is copied, so the maps are filled before any row can bind.
        init();
        // 从List<String>里剔除相同元素，例如：保留开启Location后剔除重复的 [ACCESS_FINE_LOCATION, Access_COARSE_LOCATION]
        this.deniedPermissions.clear();
        for (String deniedPermission : deniedPermissions) {
            boolean isLocation = "android.permission.ACCESS_FINE_LOCATION".equals(deniedPermission)
                    || "android.permission.ACCESS_COARSE_LOCATION".equals(deniedPermission);
            // A non-location entry always passes. A location entry passes only while neither fine
            // nor coarse location is already in the list. For example, [CAMERA,
            // ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION] becomes [CAMERA,
            // ACCESS_FINE_LOCATION]. Repeats of other permissions are kept.
            if (!isLocation || (!this.deniedPermissions.contains("android.permission.ACCESS_FINE_LOCATION") && !this.deniedPermissions.contains("android.permission.ACCESS_COARSE_LOCATION"))) {
                this.deniedPermissions.add(deniedPermission);
            }
        }
    }

    @Override
    public PermissionHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.permission_item, parent, false);
        return new PermissionHolder(v);
    }

    @Override
    public void onBindViewHolder(PermissionHolder holder, int position) {
        // This guard keeps get from throwing for a position outside the list. A holder bound with
        // such a position keeps its earlier text.
        if (position < deniedPermissions.size() && position >= 0) {
            String deniedPermission = deniedPermissions.get(position);
            String permissionName = permissionMap.get(deniedPermission);
            String permissionIssue = permissionIssueMap.get(deniedPermission);
            // When a name exists, the text is the name, a full-width colon and the reason, as for
            // CAMERA. When it does not, as for ACCESS_FINE_LOCATION, only the reason is shown.
            String issue = !TextUtils.isEmpty(permissionName)? permissionName + "：" + permissionIssue : permissionIssue;
            holder.permissionText.setText(issue);
        }
    }

    @Override
    public int getItemCount() {
        return deniedPermissions.size();
    }

    /**
     * Looks up the row's TextView once when the holder is created, so binding does not repeat
     * findViewById.
     */
    public static class PermissionHolder extends RecyclerView.ViewHolder {
        TextView permissionText;
        public PermissionHolder(View itemView) {
            super(itemView);
            permissionText = (TextView) itemView.findViewById(R.id.tv_permission);
        }
    }

}
