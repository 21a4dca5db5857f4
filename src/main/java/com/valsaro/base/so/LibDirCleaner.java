/*
 * Runnable that deletes the mylib/lib directory under the data dir resolved by the given
 * LibraryManager.
 */
package com.valsaro.base.so;

import com.valsaro.base.utils.FileUtils;

import java.io.File;

class LibDirCleaner implements Runnable {

    final LibraryManager mm;

    LibDirCleaner(final LibraryManager mm) {
        this.mm = mm;
    }

    @Override
    public void run() {
        FileUtils.delete(new File(mm.resolveDataPath(LibraryManager.libDir)));
    }
}
