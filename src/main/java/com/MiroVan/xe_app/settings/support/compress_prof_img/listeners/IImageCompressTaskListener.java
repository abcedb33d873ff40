/*
 * Callbacks for a compression run: the compressed files on success, or the error that stopped it.
 */
package com.MiroVan.xe_app.settings.support.compress_prof_img.listeners;

import java.io.File;
import java.util.List;

public interface IImageCompressTaskListener {

    void onComplete(List<File> compressed);

    void onError(Throwable error);
}
