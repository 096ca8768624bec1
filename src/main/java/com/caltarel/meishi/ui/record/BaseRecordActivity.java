/*
 * Base activity for the recording screens that keeps one reusable spinner progress dialog and
 * offers static helpers to read a project from a JSON file with Gson, lay out its clip offsets and
 * write it back. The dialog is built lazily on the first showProgress, reused with a new message
 * afterwards, and dropped in onStop so the next call builds a fresh one. loadProject recomputes
 * the offsets after parsing, so they come from the clip lengths rather than from the values stored
 * in the file.
 */
package com.caltarel.meishi.ui.record;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.Window;

import com.caltarel.meishi.ui.BaseActivity;
import com.caltarel.meishi.util.LogUtils;
import com.google.gson.Gson;
import com.yixia.a.b.b_2;
import com.yixia.a.b.c_2;
import com.yixia.a.b.d;

import java.io.File;
import java.io.FileOutputStream;

public class BaseRecordActivity extends BaseActivity {
    protected ProgressDialog progressDialog;

    public ProgressDialog showProgress(String title, String message) {
        // -1 is not positive, so the three-argument overload falls back to the default dialog
        // theme.
        return showProgress(title, message, -1);
    }

    public ProgressDialog showProgress(String title, String message, int theme) {
        // Only the first call builds and configures the dialog; later calls just change the title
        // and message of the same instance, so a theme passed after creation has no effect.
        if (progressDialog == null) {
            if (theme > 0) {
                progressDialog = new ProgressDialog(this, theme);
            } else {
                progressDialog = new ProgressDialog(this);
            }

            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setIndeterminate(true);
        }

        if (!d.b(title)) {
            progressDialog.setTitle(title);
        }

        progressDialog.setMessage(message);
        progressDialog.show();

        return progressDialog;
    }

    public void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSwipeBackEnable(false);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Dismissing and then clearing the field makes the next showProgress create a new dialog
        // instead of reusing one tied to a stopped window.
        dismissProgress();
        progressDialog = null;
    }

    public static com.yixia.a.a.a_2 loadProject(String path) {
        com.yixia.a.a.a_2 project = null;
        String jsonString = null;
        try {
            // Any failure here, such as a missing file, bad JSON, or Gson returning null for empty
            // input so that the next call throws, ends in the catch and the method returns null,
            // so callers must null-check.
            jsonString = b_2.f(new File(path));
            Gson parser = new Gson();
            project = parser.fromJson(jsonString.toString(), com.yixia.a.a.a_2.class);
            project.n();
            // Offsets are recomputed right after parsing, so they follow the parsed k values.
            updateClipOffsets(project);
        } catch (Exception e) {
            if (e != null)
                c_2.c("VCamera", "readFile", e);
            project = null;
        }

        return project;
    }

    // Lays the parts out one after another: each starts where the previous one ended.
    public static void updateClipOffsets(com.yixia.a.a.a_2 project) {
        // Worked example: k values 3 and 5 give r=0, s=3 for the first entry and r=3, s=8 for the
        // second; a null project or a null q() leaves everything unchanged.
        if (project != null && project.q() != null) {
            int offset = 0;
            for (com.yixia.a.a.a_2.a_3 videoInfo : project.q()) {
                videoInfo.r = offset;
                videoInfo.s = videoInfo.r + videoInfo.k;
                offset += videoInfo.k;
            }
        }
    }

    public static boolean saveProject(com.yixia.a.a.a_2 project) {
        boolean result = false;
        try {
            // Nothing is written and false is returned when the project is null or the d.c check
            // on f() fails.
            if (project != null && d.c(project.f())) {
                Gson parser = new Gson();
                String json = parser.toJson(project);
                FileOutputStream fileOutputStream;
                // The file at f() is overwritten with the whole Gson JSON, encoded with the
                // platform default charset by getBytes().
                fileOutputStream = new FileOutputStream(project.f());
                fileOutputStream.write(json.getBytes());
                fileOutputStream.flush();
                fileOutputStream.close();
                result = true;
            }
        } catch (Exception e) {
            LogUtils.logException(e);
            // Any I/O or serialization error is logged and reported as false.
            result = false;
        }

        return result;
    }

}
