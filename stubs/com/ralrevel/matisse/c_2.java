// Stand-in for the Matisse image picker's obfuscated MIME type helper (b() = the image types).
package com.ralrevel.matisse;

import java.util.Set;

public final class c_2 {
    public static Set<MimeType> b() {
        return MimeType.ofImage();
    }
}
