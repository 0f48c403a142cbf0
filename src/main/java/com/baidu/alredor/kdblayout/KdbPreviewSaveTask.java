/*
 * Runs after a capture task, saving its bitmap as a preview file and then recording the
 * combination in the database. A null result ends the step with no file written and no database
 * change.
 */
package com.baidu.alredor.kdblayout;

import android.graphics.Bitmap;

import bolts.Continuation;
import bolts.Task;
import com.baidu.alredor.common.util.FileUtils;
import com.baidu.alredor.common.util.ImageUtil;
import com.baidu.simeji.kdblayout.KdbPreviewImgVo;

public final class KdbPreviewSaveTask implements Continuation {
    final KdbPreviewImgVo vo;
    final boolean external;

    public KdbPreviewSaveTask(KdbPreviewImgVo vo, boolean external) {
        this.vo = vo;
        this.external = external;
    }

    @Override
    public final Object then(Task task) {
        Bitmap bitmap = (Bitmap) task.getResult();
        if (bitmap == null) {
            return null;
        } else {
            String fileName = KdbPreviewImgUtils.getImageFileName(this.vo);
            String dirName;
            // Each branch passes the subtype_layout directory to FileUtils.delete before saving
            // the new image into it.
            if (this.external) {
                dirName = KdbPreviewImgUtils.getExternalDirPath() + KdbPreviewImgUtils.getImageDirName(this.vo);
                FileUtils.delete(dirName);
                ImageUtil.saveBitmap(bitmap, dirName + fileName);
            } else {
                dirName = KdbPreviewImgUtils.getInternalDirPath() + KdbPreviewImgUtils.getImageDirName(this.vo);
                FileUtils.delete(dirName);
                ImageUtil.saveBitmapAt(bitmap, dirName + fileName);
            }

            // Rows with the same subtype, theme, flags and height are removed whatever their
            // layout. The following insert's own exact-match check then finds nothing, so the new
            // layout is stored.
            if (KdbLayoutDao.getInstance().existsWithoutLayout(this.vo)) {
                KdbLayoutDao.getInstance().delete(this.vo);
            }

            KdbLayoutDao.getInstance().insert(this.vo);
            return null;
        }
    }
}
