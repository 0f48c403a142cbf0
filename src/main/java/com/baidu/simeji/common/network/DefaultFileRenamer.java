/*
 * Renames by passing the source name and destination path to FileUtils.renameFile.
 */
package com.baidu.simeji.common.network;

import com.baidu.alredor.common.util.FileUtils;

public final class DefaultFileRenamer extends FileRenamer {

    @Override
    public void rename(String srcFullName, String destPath, String destFileName) {
        FileUtils.renameFile(srcFullName, destPath);
    }
}
