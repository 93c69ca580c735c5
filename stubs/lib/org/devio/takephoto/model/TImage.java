package org.devio.takephoto.model;

import java.io.Serializable;

/**
 * Stand-in for takephoto's TImage, which no registry serves: one photo that SimpleActivity returns
 * in its "images" extra, with the path of its (compressed) JPEG file.
 */
public class TImage implements Serializable {

    private final String compressPath;

    public TImage(String compressPath) {
        this.compressPath = compressPath;
    }

    public String getCompressPath() {
        return compressPath;
    }
}
