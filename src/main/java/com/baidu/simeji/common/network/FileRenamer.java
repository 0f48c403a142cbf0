/*
 * Abstract strategy for moving a file to a destination path and file name.
 */
package com.baidu.simeji.common.network;

public abstract class FileRenamer {
    public abstract void rename(String srcFullName, String destPath, String destFileName);
}
