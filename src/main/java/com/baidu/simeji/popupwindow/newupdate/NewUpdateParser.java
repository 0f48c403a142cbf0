/*
 * Turns a server JSON object into a list of NewUpdateInfoBean, one per title. It also fixes the
 * directory for update assets.
 */
package com.baidu.simeji.popupwindow.newupdate;

import com.baidu.simeji.App;
import com.baidu.alredor.common.util.ExternalStrageUtil;
import com.baidu.alredor.debug.ServerEnvironment;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class NewUpdateParser {
    /**
     * Computed once when the class loads. In the test environment the external files dir for
     * "message_new_update" is used, otherwise internal files storage. In both cases
     * "/message_new_update" is appended.
     */
    public static String updateDir = (ServerEnvironment.isTestEnvironment() ? ExternalStrageUtil.getExternalFilesDir(App.getInstance(),
            "message_new_update") : App.getInstance().getFilesDir().getAbsolutePath()) + "/message_new_update";

    /**
     * Reads three parallel arrays ("title", "summary", "imagedir") and copies the scalar
     * "versioncode" and "versionname" into every bean. The raw ArrayList holds NewUpdateInfoBean.
     */
    public static ArrayList parseUpdateInfos(JSONObject jsonObject) {
        ArrayList list = new ArrayList();
        try {
            JSONArray title = jsonObject.optJSONArray("title");
            JSONArray summary = jsonObject.optJSONArray("summary");
            int versionCode = jsonObject.optInt("versioncode");
            String versionName = jsonObject.optString("versionname");
            JSONArray imagePath = jsonObject.optJSONArray("imagedir");
            // If any of the three arrays is absent, the result is an empty list, not null.
            if (title == null || summary == null || imagePath == null) {
                return list;
            }
            // The loop length follows "title". If summary or imagedir is shorter, getString throws
            // JSONException. The catch then returns the beans added so far.
            for (int i = 0; i < title.length(); i++) {
                NewUpdateInfoBean bean = new NewUpdateInfoBean(versionCode, title.getString(i), summary.getString(i), imagePath.getString(i), versionName);
                list.add(bean);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }
}
