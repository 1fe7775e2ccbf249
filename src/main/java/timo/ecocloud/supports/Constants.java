/*
 * Package-private constants: an album name and a fixed-size list of lowercase image file
 * extensions.
 */
package timo.ecocloud.supports;

import java.util.Arrays;
import java.util.List;

class Constants {
    static final String PHOTO_ALBUM = "SoftScanner";
    static final List<String> FILE_EXTN = Arrays.asList("jpg", "jpeg", "png");
}
